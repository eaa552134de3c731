/*
 * Shows a picker panel that lists registry entries: blocks, items, or mobs shown with their egg
 * item. It filters the list by search text, lets the user pick one or several rows, and passes the
 * picks to a callback. method_25426 lays out the search field, list and button, then fills the
 * list; every search edit rebuilds the list through populateList, which also clears the selection.
 * Clicks reach toggleSelection through method_25402, which keeps selectedEntries and selectedEntry
 * in step and refreshes the button. method_25394 reads that same selection to draw the preview
 * above the list.
 */
package Melvoza.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_3730;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_6379;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * The screen owns the selection state, and the inner row widget reads selectedEntries directly to
 * colour rows, so both must be updated together.
 */
@Environment(EnvType.CLIENT)
public class BlockSelectScreen extends class_437 {
   private final class_437 parent;
   /**
    * Receives picks in the order they were made, since selectedEntries is a LinkedHashSet; this
    * class never calls it with an empty list.
    */
   private final Consumer<List<Selection>> onSelect;
   private final SelectionMode selectionMode;
   private final EntrySource entrySource;
   private static final int ROW_HEIGHT = 20;
   private static final int ICON_SIZE = 16;
   private static final int PANEL_MARGIN = 15;
   /**
    * Colours are ARGB ints with alpha in the high byte, so HOVER_BG and SELECT_BG are translucent
    * white overlays on the dark panel.
    */
   private static final int BG_COLOR = 0xD0101010;
   private static final int BORDER_COLOR = 0xFFFFFFFF;
   private static final int HOVER_BG = 0x30FFFFFF;  
   private static final int SELECT_BG = 0x40FFFFFF;  
   private static final int PREVIEW_SPACING = 10;
   private static final int MOB_PREVIEW_SIZE = 32;
   private class_342 searchField;
   private BlockListWidget listWidget;
   private class_4185 selectButton;
   /**
    * Panel and list bounds are computed in method_25426 and reused for drawing and for the hit
    * tests below.
    */
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;
   private int previewY;
   private int listX;
   private int listY;
   private int listWidth;
   private int listHeight;
   /**
    * In MULTI mode this falls back to the oldest remaining pick when the current one is removed;
    * it is null whenever selectedEntries is empty.
    */
   @Nullable
   private BlockListWidget.Entry selectedEntry;

   /**
    * Adapts the list callback to a single (blockId, displayName) pair taken from the first
    * Selection and ignores an empty list.
    */
   public BlockSelectScreen(class_437 parent, BiConsumer<String, String> onSelect) {
      this(parent, BlockSelectScreen.SelectionMode.SINGLE, selections -> {
         if (selections.isEmpty()) {
            return;
         }
         Selection selection = selections.get(0);
         onSelect.accept(selection.blockId, selection.displayName);
      });
   }

   /**
    * MULTI lists items; any other mode, null included, lists blocks.
    */
   public BlockSelectScreen(class_437 parent, SelectionMode selectionMode, Consumer<List<Selection>> onSelect) {
      this(parent, selectionMode, selectionMode == BlockSelectScreen.SelectionMode.MULTI ? BlockSelectScreen.EntrySource.ITEMS : BlockSelectScreen.EntrySource.BLOCKS, onSelect);
   }

   public BlockSelectScreen(class_437 parent, SelectionMode selectionMode, EntrySource entrySource, Consumer<List<Selection>> onSelect) {
      this(parent, selectionMode, entrySource, false, onSelect);
   }

   /**
    * A null mode becomes SINGLE and a null source becomes BLOCKS. The title is computed from the
    * raw entrySource, but getTitleFor also maps null to the block title.
    */
   public BlockSelectScreen(class_437 parent, SelectionMode selectionMode, EntrySource entrySource, boolean useMobPreview3d, Consumer<List<Selection>> onSelect) {
      super(class_2561.method_43470(getTitleFor(entrySource)));
      this.selectedEntries = new LinkedHashSet<>();
      this.parent = parent;
      this.selectionMode = selectionMode == null ? BlockSelectScreen.SelectionMode.SINGLE : selectionMode;
      this.entrySource = entrySource == null ? BlockSelectScreen.EntrySource.BLOCKS : entrySource;
      this.onSelect = onSelect;
      this.useMobPreview3d = useMobPreview3d;
   }

   @Override
   protected void method_25426() {
      super.method_25426();
      // Width is the screen width minus 30, capped at 420 and raised to at least 280. A 1000 wide
      // screen gives 420 and panelX 290; a 300 wide screen gives 270, raised to 280, so panelX is
      // 10.
      this.panelWidth = Math.min(this.field_22789 - 30, 420);
      this.panelWidth = Math.max(this.panelWidth, 280);
      this.panelX = (this.field_22789 - this.panelWidth) / 2;
      this.panelY = 18;
      // Leaves 18 pixels above the panel and 36 below it.
      this.panelHeight = this.field_22790 - this.panelY - 36;
      int searchWidth = this.panelWidth - 40;
      int searchX = this.panelX + (this.panelWidth - searchWidth) / 2;
      int searchY = this.panelY + 18;
      this.previewY = searchY + 32;
      this.searchField = new class_342(this.field_22793, searchX, searchY, searchWidth, 20, class_2561.method_43470(this.getSearchPlaceholder()));
      // Each text change rebuilds the whole list from the registries, which also drops the current
      // selection.
      this.searchField.method_1863((s) -> {
         this.refreshList();
      });
      this.method_37063(this.searchField);
      this.method_48265(this.searchField);
      // previewY is panelY + 50 = 68. The separator that method_25394 draws sits 44 below it,
      // and the list starts 10 further down, at 122.
      int listTop = this.previewY + 44 + PREVIEW_SPACING;
      // The button sits 30 above the panel bottom, and the list ends 24 above the button. On a 480
      // high screen, panelHeight is 426, selectY is 414 and listHeight is 414 - 122 - 24 = 268.
      int selectY = this.panelY + this.panelHeight - 30;
      int listHeight = selectY - listTop - 24;
      // The list keeps at least 40 pixels, which is two rows of ROW_HEIGHT.
      if (listHeight < 40) {
         listHeight = 40;
      }

      // These mirror the widget's construction values so isInsideList and isInsideEntryContent can
      // test against them.
      this.listX = this.panelX;
      this.listY = listTop;
      this.listWidth = this.panelWidth;
      this.listHeight = listHeight;
      this.listWidget = new BlockListWidget(this.field_22787, this.panelWidth, listHeight, listTop, ROW_HEIGHT);
      this.listWidget.method_46421(this.panelX);
      this.method_37063(this.listWidget);
      // With nothing picked, confirming does nothing. Otherwise the selections go to the callback,
      // and the screen returns to the parent only if it is still the current screen, so a callback
      // that opens another screen is not overridden.
      this.selectButton = class_4185.method_46430(this.getSelectButtonText(), (button) -> {
         List<Selection> selections = this.getSelections();
         if (selections.isEmpty()) {
            return;
         }
         this.onSelect.accept(selections);
         if (class_310.method_1551().field_1755 != this) {
            return;
         }
         this.method_25419();
      }).method_46434(this.panelX + (this.panelWidth - 140) / 2, selectY, 140, 20).method_46431();
      // Sets the button's enabled flag and label from the still empty selection before the button
      // is added.
      this.updateSelectionState();
      this.method_37063(this.selectButton);
      this.populateList("");
   }

   private void refreshList() {
      this.populateList(this.searchField.method_1882());
   }

   /**
    * Returns early before the list exists. The filter is trimmed and lowercased with Locale.ROOT,
    * then matched as a substring of the lowercased display name or the registry id, so typing "OAK
    * " matches any id containing "oak".
    */
   private void populateList(String filter) {
      if (this.listWidget == null) {
         return;
      }
      String needle = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
      List<BlockListWidget.Entry> entries = new ArrayList<>();
      // Each add method sorts its own registry, so merging blocks and mobs requires one
      // case-insensitive re-sort of the combined list.
      if (this.entrySource == BlockSelectScreen.EntrySource.ITEMS) {
         addItemEntries(entries, needle);
      } else if (this.entrySource == BlockSelectScreen.EntrySource.MOBS) {
         addMobEntries(entries, needle);
      } else if (this.entrySource == BlockSelectScreen.EntrySource.BLOCKS_AND_MOBS) {
         addBlockEntries(entries, needle);
         addMobEntries(entries, needle);
         entries.sort(Comparator.comparing((entry) -> entry.displayName, String.CASE_INSENSITIVE_ORDER));
      } else {
         addBlockEntries(entries, needle);
      }

      // The old Entry objects are replaced by new ones, so the scroll resets to 0 and the
      // selection and preview entity are cleared to match.
      this.listWidget.method_25314(entries);
      this.listWidget.method_44382(0.0D);
      this.selectedEntry = null;
      this.selectedEntries.clear();
      this.clearPreviewEntity();
      this.updateSelectionState();
   }

   /**
    * Walks the item registry, skips the one item compared against class_1802.field_8162, sorts by
    * display name in case-sensitive String order, and keeps the items whose name or id contains
    * the needle.
    */
   private void addItemEntries(List<BlockListWidget.Entry> entries, String needle) {
      class_7923.field_41178.method_10220().filter((item) -> {
         return item != class_1802.field_8162;
      }).sorted(Comparator.comparing((item) -> {
         return item.method_63680().getString();
      })).forEach((item) -> {
         class_2960 id = class_7923.field_41178.method_10221(item);
         String displayName = item.method_63680().getString();
         String idStr = id.toString();
         String displayLower = displayName.toLowerCase(Locale.ROOT);
         String idLower = idStr.toLowerCase(Locale.ROOT);
         if (needle.isEmpty() || displayLower.contains(needle) || idLower.contains(needle)) {
            entries.add(this.listWidget.new Entry(item, idStr, displayName));
         }

      });
   }

   /**
    * The row stores the block's registry id but uses the item from method_8389 as its icon, so
    * blockId and the icon item can come from different registries.
    */
   private void addBlockEntries(List<BlockListWidget.Entry> entries, String needle) {
      class_7923.field_41175.method_10220().sorted(Comparator.comparing((block) -> {
         return block.method_9518().getString();
      })).forEach((block) -> {
         class_2960 id = class_7923.field_41175.method_10221(block);
         String displayName = block.method_9518().getString();
         String idStr = id.toString();
         String displayLower = displayName.toLowerCase(Locale.ROOT);
         String idLower = idStr.toLowerCase(Locale.ROOT);
         if (needle.isEmpty() || displayLower.contains(needle) || idLower.contains(needle)) {
            // A block may yield an item whose stack is empty. The row is still listed and only its
            // icon is skipped in the row renderer.
            class_1792 item = block.method_8389();
            entries.add(this.listWidget.new Entry(item, idStr, displayName));
         }

      });
   }

   /**
    * Entity types for which class_1826.method_8019 returns null are skipped entirely, so only
    * types with an egg item are listed; that egg item becomes the row icon.
    */
   private void addMobEntries(List<BlockListWidget.Entry> entries, String needle) {
      class_7923.field_41177.method_10220().sorted(Comparator.comparing((entityType) -> {
         return entityType.method_5897().getString();
      })).forEach((entityType) -> {
         class_1826 eggItem = class_1826.method_8019(entityType);
         if (eggItem == null) {
            return;
         }
         class_2960 id = class_7923.field_41177.method_10221(entityType);
         String displayName = entityType.method_5897().getString();
         String idStr = id.toString();
         String displayLower = displayName.toLowerCase(Locale.ROOT);
         String idLower = idStr.toLowerCase(Locale.ROOT);
         if (needle.isEmpty() || displayLower.contains(needle) || idLower.contains(needle)) {
            entries.add(this.listWidget.new Entry(eggItem, idStr, displayName));
         }

      });
   }

   // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
   // again over the panel.
   @Override
   public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
   }

   @Override
   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      // Drawing order is the background, panel fill, border, title, preview and separator;
      // super.method_25394 then draws the widgets added in method_25426 on top.
      super.method_25420(context, mouseX, mouseY, delta);
      context.method_25294(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, BG_COLOR);
      context.method_49601(this.panelX, this.panelY, this.panelWidth, this.panelHeight, BORDER_COLOR);
      int titleY = this.panelY + 6;
      context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, titleY, 0xFFFFFF);
      int selectionCount = this.selectedEntries.size();
      // The preview has three states by selection count: one pick draws an icon or a mob with its
      // name, several picks draw a count line, and none draws a hint.
      if (selectionCount == 1) {
         // With exactly one pick, selectedEntry is that entry; the set's first element covers the
         // case where it is null.
         BlockListWidget.Entry previewEntry = this.selectedEntry != null ? this.selectedEntry : this.selectedEntries.iterator().next();
         int previewCenter = this.panelX + this.panelWidth / 2;
         boolean renderedMob = false;
         // The 3D path runs only when it was enabled at construction and the id names a registered
         // entity type; if no living entity can be created, the icon path below is used instead.
         if (this.useMobPreview3d && this.isMobEntry(previewEntry)) {
            class_1309 entity = this.getOrCreatePreviewEntity(previewEntry.blockId);
            if (entity != null) {
               // The box is 32 pixels wide, centred on the panel, and starts 2 above previewY.
               // With panelX 290, width 420 and previewY 68, it spans x 484 to 516 and y 66 to 98,
               // and the name is drawn at y 100.
               int boxTop = this.previewY - 2;
               int boxLeft = previewCenter - MOB_PREVIEW_SIZE / 2;
               int boxRight = boxLeft + MOB_PREVIEW_SIZE;
               int boxBottom = boxTop + MOB_PREVIEW_SIZE;
               class_490.method_2486(context, boxLeft, boxTop, boxRight, boxBottom, MOB_PREVIEW_SIZE, 0.0625F, mouseX, mouseY, entity);
               context.method_27534(this.field_22793, class_2561.method_43470(previewEntry.displayName), previewCenter, boxBottom + 2, 0xFFFFFF);
               renderedMob = true;
            }
         }

         if (!renderedMob) {
            // The 16 pixel icon is centred by shifting it 8 left, and the name goes 20 below
            // previewY; an empty stack draws only the name.
            class_1799 stack = previewEntry.item.method_7854();
            if (!stack.method_7960()) {
               context.method_51427(stack, previewCenter - 8, this.previewY);
            }

            context.method_27534(this.field_22793, class_2561.method_43470(previewEntry.displayName), previewCenter, this.previewY + 20, 0xFFFFFF);
         }
      } else if (selectionCount > 1) {
         int previewCenter = this.panelX + this.panelWidth / 2;
         // Uses the plural label, so three picks from the item source read "3 Items ausgewählt".
         context.method_27534(this.field_22793, class_2561.method_43470(selectionCount + " " + this.getPluralLabel() + " ausgewählt").method_27692(class_124.field_1054), previewCenter, this.previewY + 12, 0xFFFFFF);
      } else {
         int previewCenter = this.panelX + this.panelWidth / 2;
         context.method_27534(this.field_22793, class_2561.method_43470("Kein " + this.getSingularLabel() + " ausgewählt").method_27692(class_124.field_1080), previewCenter, this.previewY + 8, 0xFFFFFF);
      }

      context.method_25294(this.panelX + 8, this.previewY + 44, this.panelX + this.panelWidth - 8, this.previewY + 45, 0x50FFFFFF);
      super.method_25394(context, mouseX, mouseY, delta);
   }

   /**
    * Routes a click by priority: select button, search field, list, rest of the panel, then the
    * default handling. The button is hit-tested by hand, so a click on it while it is disabled
    * (field_22763 false) is still consumed. Clicks inside the panel that hit nothing are consumed
    * too, so only clicks outside the panel reach super.
    */
   @Override
   public boolean method_25402(double mouseX, double mouseY, int button) {
      if (this.selectButton != null && this.selectButton.method_25405(mouseX, mouseY)) {
         if (this.selectButton.field_22763) {
            return this.selectButton.method_25402(mouseX, mouseY, button);
         }
         return true;
      }

      if (this.searchField != null && this.searchField.method_25405(mouseX, mouseY)) {
         return super.method_25402(mouseX, mouseY, button);
      }
      if (this.listWidget != null && this.isInsideList(mouseX, mouseY)) {
         // Only clicks on the icon and name of a row select it, not the empty row space or the scrollbar
         boolean allowSelect = true;
         // Anything right of getScrollbarPositionX counts as the scrollbar and never selects; to
         // the left, a row must be under the pointer and the click must fall within its icon and
         // name.
         if (mouseX < this.listWidget.getScrollbarPositionX()) {
            BlockListWidget.Entry hit = this.listWidget.entryAt(mouseX, mouseY);
            if (hit == null || !this.isInsideEntryContent(mouseX, hit)) {
               allowSelect = false;
            }
         } else {
            allowSelect = false;
         }

         // The list receives every click inside its bounds, even clicks that will not select.
         // Selection is applied only when the list reports the click handled, and only for button
         // 0.
         if (this.listWidget.method_25402(mouseX, mouseY, button)) {
            this.method_25395(this.listWidget);
            BlockListWidget.Entry entry = this.listWidget.entryAt(mouseX, mouseY);
            if (allowSelect && entry != null && button == 0) {
               // In single mode, clicking the already selected entry again confirms it
               boolean doubleClick = this.selectedEntry == entry && this.selectionMode == BlockSelectScreen.SelectionMode.SINGLE;
               // doubleClick is computed before this call because toggleSelection rewrites
               // selectedEntry. In SINGLE mode the toggle re-adds the same entry, so the
               // confirmation below still sees exactly one pick.
               this.toggleSelection(entry);
               if (doubleClick) {
                  List<Selection> selections = this.getSelections();
                  if (!selections.isEmpty()) {
                     this.onSelect.accept(selections);
                     if (class_310.method_1551().field_1755 != this) {
                        return true;
                     }

                     this.method_25419();
                  }
               }
            }

            return true;
         }

         // Clicks inside the list that the list did not handle are still consumed here.
         return true;
      }

      if (this.isInsidePanel(mouseX, mouseY)) {
         return true;
      } else {
         return super.method_25402(mouseX, mouseY, button);
      }
   }

   /**
    * Drags are forwarded to the list wherever the pointer is, and fall back to the default
    * handling only when the list declines; releases below follow the same rule.
    */
   @Override
   public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
      if (this.listWidget != null && this.listWidget.method_25403(mouseX, mouseY, button, deltaX, deltaY)) {
         return true;
      } else {
         return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
      }
   }

   @Override
   public boolean method_25406(double mouseX, double mouseY, int button) {
      if (this.listWidget != null && this.listWidget.method_25406(mouseX, mouseY, button)) {
         return true;
      } else {
         return super.method_25406(mouseX, mouseY, button);
      }
   }

   /**
    * Both confirm paths and any close request return to the parent screen given to the
    * constructor.
    */
   @Override
   public void method_25419() {
      class_310.method_1551().method_1507(this.parent);
   }

   /**
    * Bounds are inclusive on every edge, so the border line itself counts as inside.
    */
   private boolean isInsidePanel(double mouseX, double mouseY) {
      return mouseX >= this.panelX && mouseX <= this.panelX + this.panelWidth && mouseY >= this.panelY && mouseY <= this.panelY + this.panelHeight;
   }

   private boolean isInsideList(double mouseX, double mouseY) {
      return mouseX >= this.listX && mouseX <= this.listX + this.listWidth && mouseY >= this.listY && mouseY <= this.listY + this.listHeight;
   }

   /**
    * Only the right edge is tested; rowLeft assumes rows are centred in the list width. With listX
    * 290, listWidth 420 and a row width of 408, rowLeft is 296, and a 50 pixel name gives a
    * clickable right edge of 296 + 16 + 6 + 50 + 4 = 372.
    */
   private boolean isInsideEntryContent(double mouseX, BlockListWidget.Entry entry) {
      int rowLeft = this.listX + (this.listWidth - this.listWidget.method_25322()) / 2;
      int textWidth = class_310.method_1551().field_1772.method_1727(entry.displayName);
      int clickableRight = rowLeft + ICON_SIZE + 6 + textWidth + 4;
      return mouseX <= clickableRight;
   }

   /**
    * MULTI flips the entry's membership, and selectedEntry then points at the entry if it is now
    * in the set, else at the oldest remaining pick, else null. SINGLE replaces the set with just
    * this entry, so clicking it again never deselects. The preview entity is dropped whenever the
    * count is not exactly one, since only that case draws it.
    */
   private void toggleSelection(BlockListWidget.Entry entry) {
      if (this.selectionMode == BlockSelectScreen.SelectionMode.MULTI) {
         if (this.selectedEntries.contains(entry)) {
            this.selectedEntries.remove(entry);
         } else {
            this.selectedEntries.add(entry);
         }

         if (this.selectedEntries.contains(entry)) {
            this.selectedEntry = entry;
         } else if (this.selectedEntries.isEmpty()) {
            this.selectedEntry = null;
         } else {
            this.selectedEntry = this.selectedEntries.iterator().next();
         }
      } else {
         this.selectedEntries.clear();
         if (entry != null) {
            this.selectedEntries.add(entry);
            this.selectedEntry = entry;
         } else {
            this.selectedEntry = null;
         }
      }

      if (this.selectedEntries.size() != 1) {
         this.clearPreviewEntity();
      }

      this.updateSelectionState();
   }

   /**
    * Does nothing before method_25426 creates the button; after that, the button is enabled only
    * when at least one entry is picked.
    */
   private void updateSelectionState() {
      int count = this.selectedEntries.size();
      if (this.selectButton != null) {
         this.selectButton.field_22763 = count > 0;
         this.selectButton.method_25355(this.getSelectButtonText());
      }

   }

   /**
    * MULTI shows the count, as in "Auswählen (3)"; SINGLE shows the plain label.
    */
   private class_2561 getSelectButtonText() {
      int count = this.selectedEntries.size();
      if (this.selectionMode == BlockSelectScreen.SelectionMode.MULTI) {
         return class_2561.method_43470("Auswählen (" + count + ")");
      }
      return class_2561.method_43470("Auswählen");
   }

   /**
    * Builds new Selection objects in pick order; an empty selection returns the immutable shared
    * empty list.
    */
   private List<Selection> getSelections() {
      if (this.selectedEntries.isEmpty()) {
         return Collections.emptyList();
      }
      List<Selection> selections = new ArrayList<>();
      for (BlockListWidget.Entry entry : this.selectedEntries) {
         selections.add(new Selection(entry.blockId, entry.displayName));
      }
      return selections;
   }

   /**
    * A row counts as a mob when its id parses and names a registered entity type, whichever
    * registry the row came from.
    */
   private boolean isMobEntry(BlockListWidget.Entry entry) {
      class_2960 id = class_2960.method_12829(entry.blockId);
      return id != null && class_7923.field_41177.method_10250(id);
   }

   /**
    * Caches one living entity keyed by id so each frame reuses it. On a miss, the cache is cleared
    * and the id recorded before creation is tried, and a cache hit needs a non-null entity, so a
    * failed id is attempted again on every frame. Returns null for a null or blank id, when
    * client.field_1687 is null, for an unregistered id, or when the created entity is not a
    * class_1309.
    */
   @Nullable
   private class_1309 getOrCreatePreviewEntity(String id) {
      if (id != null && !id.isBlank()) {
         if (this.previewEntity != null && id.equals(this.previewEntityId)) {
            return this.previewEntity;
         }
         this.previewEntity = null;
         this.previewEntityId = id;
         class_310 client = class_310.method_1551();
         if (client == null || client.field_1687 == null) {
            return null;
         }
         class_2960 identifier = class_2960.method_12829(id);
         if (identifier == null || !class_7923.field_41177.method_10250(identifier)) {
            return null;
         }
         class_1299<?> entityType = class_7923.field_41177.method_63535(identifier);
         class_1297 entity = entityType.method_5883(client.field_1687, class_3730.field_16465);
         if (!(entity instanceof class_1309 living)) {
            return null;
         }
         this.previewEntity = living;
         return this.previewEntity;
      }
      return null;
   }

   /**
    * Called whenever the list is rebuilt or the selection count leaves one.
    */
   private void clearPreviewEntity() {
      this.previewEntity = null;
      this.previewEntityId = null;
   }

   /**
    * The LinkedHashSet keeps pick order for getSelections and for the fallback in toggleSelection.
    * Entry does not override equals, so membership is by identity and entries from an earlier
    * populateList never match new ones.
    */
   private final Set<BlockListWidget.Entry> selectedEntries;
   private final boolean useMobPreview3d;
   @Nullable
   private class_1309 previewEntity;
   /**
    * Holds the id last requested; it can stay set while previewEntity is null after a failed
    * creation.
    */
   private String previewEntityId;

   /**
    * Static because the super(...) call needs the title before any field is assigned; null and
    * BLOCKS both give the block title.
    */
   private static String getTitleFor(EntrySource entrySource) {
      if (entrySource == BlockSelectScreen.EntrySource.ITEMS) {
         return "Item/Block auswählen";
      }
      if (entrySource == BlockSelectScreen.EntrySource.MOBS) {
         return "Mob auswählen";
      }
      if (entrySource == BlockSelectScreen.EntrySource.BLOCKS_AND_MOBS) {
         return "Block/Mob auswählen";
      }
      return "Block auswählen";
   }

   private String getSearchPlaceholder() {
      if (this.entrySource == BlockSelectScreen.EntrySource.ITEMS) {
         return "Suche Item/Block";
      }
      if (this.entrySource == BlockSelectScreen.EntrySource.MOBS) {
         return "Suche Mob";
      }
      if (this.entrySource == BlockSelectScreen.EntrySource.BLOCKS_AND_MOBS) {
         return "Suche Block oder Mob";
      }
      return "Suche Block";
   }

   /**
    * The singular and plural labels feed the empty and multi-pick preview lines in method_25394.
    */
   private String getSingularLabel() {
      if (this.entrySource == BlockSelectScreen.EntrySource.ITEMS) {
         return "Item";
      }
      if (this.entrySource == BlockSelectScreen.EntrySource.MOBS) {
         return "Mob";
      }
      if (this.entrySource == BlockSelectScreen.EntrySource.BLOCKS_AND_MOBS) {
         return "Block/Mob";
      }
      return "Block";
   }

   private String getPluralLabel() {
      if (this.entrySource == BlockSelectScreen.EntrySource.ITEMS) {
         return "Items";
      }
      if (this.entrySource == BlockSelectScreen.EntrySource.MOBS) {
         return "Mobs";
      }
      if (this.entrySource == BlockSelectScreen.EntrySource.BLOCKS_AND_MOBS) {
         return "Blöcke/Mobs";
      }
      return "Blöcke";
   }

   /**
    * SINGLE keeps at most one pick and confirms when that pick is clicked again; MULTI toggles
    * each clicked row.
    */
   @Environment(EnvType.CLIENT)
   public static enum SelectionMode {
      SINGLE,
      MULTI;
   }

   /**
    * Chooses which registries populateList reads; BLOCKS_AND_MOBS reads two and merges them.
    */
   @Environment(EnvType.CLIENT)
   public static enum EntrySource {
      BLOCKS,
      ITEMS,
      MOBS,
      BLOCKS_AND_MOBS;
   }

   /**
    * An immutable copy of a row's id and name handed to callers; the private constructor means
    * only this screen creates them.
    */
   @Environment(EnvType.CLIENT)
   public static final class Selection {
      public final String blockId;
      public final String displayName;

      private Selection(String blockId, String displayName) {
         this.blockId = blockId;
         this.displayName = displayName;
      }
   }

   /**
    * An inner class, so each row's renderer can read the screen's selectedEntries.
    */
   @Environment(EnvType.CLIENT)
   class BlockListWidget extends class_4265<BlockListWidget.Entry> {
      public BlockListWidget(class_310 client, int width, int height, int top, int itemHeight) {
         super(client, width, height, top, itemHeight);
      }

      /**
       * Rows are 12 narrower than the widget; isInsideEntryContent assumes this leaves 6 on each
       * side.
       */
      public int method_25322() {
         return this.field_22758 - 12;
      }

      /**
       * The scrollbar boundary lies 6 pixels inside the widget's right edge; method_25402 treats
       * everything right of it as the scrollbar.
       */
      protected int getScrollbarPositionX() {
         return this.method_46426() + this.field_22758 - 6;
      }

      /**
       * Exposes method_25308 so the screen can find the row under the pointer; returns null
       * between or past the rows.
       */
      @Nullable
      public Entry entryAt(double mouseX, double mouseY) {
         return this.method_25308(mouseX, mouseY);
      }

      @Nullable
      public class_364 method_25399() {
         return super.method_25336();
      }

      /**
       * A row holds an icon item, blockId with the registry id from whichever registry it came
       * from, and the display name that search and sorting use.
       */
      @Environment(EnvType.CLIENT)
      class Entry extends class_4265.class_4266<Entry> {
         private final class_1792 item;
         private final String blockId;
         private final String displayName;

         Entry(class_1792 item, String blockId, String displayName) {
            this.item = item;
            this.blockId = blockId;
            this.displayName = displayName;
         }

         /**
          * Selected takes precedence over hovered for both the text colour and the overlay. The
          * overlay reaches 2 past each side and stops 2 short of the row bottom. With entryHeight
          * 20, the icon top is at y + 2, level with the text line.
          */
         public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            boolean selected = BlockSelectScreen.this.selectedEntries.contains(this);
            int color = selected ? 0xFFFFC000 : (hovered ? 0xFFFFA000 : 0xFFFFFFFF);
            if (hovered || selected) {
               int bg = selected ? SELECT_BG : HOVER_BG;
               context.method_25294(x - 2, y, x + entryWidth + 2, y + entryHeight - 2, bg);
            }
            class_1799 stack = this.item.method_7854();
            int iconY = y + (entryHeight - ICON_SIZE) / 2;
            int textX = x + ICON_SIZE + 6;
            int firstLineY = y + 2;
            if (!stack.method_7960()) {
               context.method_51427(stack, x + 2, iconY);
            }
            context.method_51433(class_310.method_1551().field_1772, this.displayName, textX, firstLineY, color, false);
         }

         /**
          * Always returns true; the selection itself is applied by the screen's method_25402, not
          * here.
          */
         public boolean method_25402(double mouseX, double mouseY, int button) {
            return true;
         }

         /**
          * Rows have no child or narratable elements, so the screen handles all interaction
          * itself.
          */
         public List<? extends class_364> method_25396() {
            return Collections.emptyList();
         }

         public List<? extends class_6379> method_37025() {
            return Collections.emptyList();
         }
      }
   }
}
