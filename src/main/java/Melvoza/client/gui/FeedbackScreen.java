/*
 * Presents one priced item at a time in a centered panel and lets the player mark its price as
 * current or outdated. The constructor builds the item list from the price cache, keeping one best
 * variant per item id and filling two maps keyed by item; it falls back to a fixed demo list when
 * the cache yields nothing. If the cache is empty, the constructor also starts an async fetch
 * whose callback rebuilds the same list and picks a new random index. The setup method reads the
 * item at currentItemIndex, so that index must already be valid when setup runs. A vote sends a
 * payload with the variant key asynchronously and closes the screen on success, while skip just
 * picks another random index.
 */
package Melvoza.client.gui;

import Melvoza.client.FeedbackData;
import Melvoza.client.FeedbackSubmitter;
import Melvoza.client.PriceCache;
import Melvoza.client.PriceData;
import Melvoza.client.PriceFetcher;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5251;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * FeedbackScreen - Shows a random item with its price data and allows voting
 */
@Environment(EnvType.CLIENT)
public class FeedbackScreen extends class_437 {

    /**
     * Refilled in place by the fetch callback, so the reference never changes; empty only if
     * neither the cache nor the demo ids resolve to a registered item.
     */
    private final List<class_1792> availableItems; // Items that can be shown
    /**
     * Demo items never get an entry here, so updateCurrentItem generates prices for them instead.
     */
    private final Map<class_1792, PriceData> itemPriceMap; // Maps items to their price data
    /**
     * submitVote falls back to the plain registry id when an item has no entry here, as for demo
     * items.
     */
    private final Map<class_1792, String> itemKeyMap; // Maps items to their best variant key (minecraft:item@hash)
    /**
     * Always chosen with nextInt(size) and never stepped through in order, so the same item can
     * come up twice in a row.
     */
    private int currentItemIndex; // Index-based item selection
    private class_1792 currentItem;
    /**
     * Both stay null until updateCurrentItem runs with a non-empty list; submitVote does nothing
     * while either is null.
     */
    private PriceData currentPriceData;
    private class_4185 closeButton;

    // Fields for price status confirmation
    private class_4185 currentButton;
    private class_4185 outdatedButton;
    /**
     * updatePriceStatusButtons compares this against the literal Aktuell; any other value colors
     * the outdated button instead.
     */
    private String priceStatus = "Aktuell"; // Default to Aktuell

    public FeedbackScreen() {
        super(class_2561.method_43470("Item Feedback"));
        this.itemPriceMap = new HashMap<>();
        this.itemKeyMap = new HashMap<>();
        // getItemsWithPrices writes into itemPriceMap and itemKeyMap, so both maps must exist
        // before this call.
        this.availableItems = getItemsWithPrices();
        
        // Initialize with random item
        if (!availableItems.isEmpty()) {
            // For example, 20 items give an index from 0 to 19; with no items the index stays 0
            // and setup returns before reading it.
            this.currentItemIndex = new Random().nextInt(availableItems.size());
        } else {
            this.currentItemIndex = 0;
        }

        // If PriceCache is empty, try fetching prices immediately
        if (PriceCache.getAllPrices().isEmpty()) {
            // The success callback reads the new prices back through PriceCache rather than
            // receiving them, then clears and refills the same list. Errors are dropped, so the
            // demo items built above stay in place.
            PriceFetcher.fetchPricesFromApiAsync(() -> {
                // On success, refresh available items and select a new random item
                availableItems.clear();
                availableItems.addAll(getItemsWithPrices());
                // nextInt throws on a zero bound, so a fetch that still yields no items must not
                // pick an index.
                if (!availableItems.isEmpty()) {
                    this.currentItemIndex = new Random().nextInt(availableItems.size());
                    updateCurrentItem();
                }
            }, error -> {
                // ignore errors here
            });
        }
    }

    /**
     * With an empty list this returns before adding any button, and the draw method then shows
     * only the no-items message.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        // Ensure we have items, otherwise do not add buttons
        if (availableItems.isEmpty()) {
            return;
        }

        // Get first random item
        currentItem = availableItems.get(currentItemIndex);
        // updateCurrentItem reads the index again and fills currentPriceData, so a vote can be
        // cast as soon as the buttons exist.
        updateCurrentItem();

        // Smaller panel and calculated startY so buttons always fit on screen
        int panelWidth = 340;
        int panelHeight = 210;
        // Centering example: a 480-wide screen gives startX = (480 - 340) / 2 = 70.
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;
        // Create Current button (green text when selected)
        this.currentButton = class_4185.method_46430(class_2561.method_43470("✓ Aktuell"), button -> submitVote(true))
            .method_46434(startX + (panelWidth / 2) - 110, startY + panelHeight - 64, 100, 20)
            .method_46431();
        // The vote buttons sit 64 px above the panel bottom, running from 110 px left of center
        // and from 10 px right of center, which leaves a 20 px gap between the two 100 px buttons.
        this.method_37063(currentButton);

        // Create Outdated button (red text when selected)
        this.outdatedButton = class_4185.method_46430(class_2561.method_43470("✗ Veraltet"), button -> submitVote(false))
            .method_46434(startX + (panelWidth / 2) + 10, startY + panelHeight - 64, 100, 20)
            .method_46431();
        this.method_37063(outdatedButton);

        // Skip button centered below the two choices
        class_4185 skipButton = class_4185.method_46430(class_2561.method_43470("Überspringen"), button -> {
            // Skip current item and show a new random one
            if (!availableItems.isEmpty()) {
                // The random pick may land on the current index again; updateCurrentItem also
                // recolors the vote buttons from priceStatus.
                this.currentItemIndex = new Random().nextInt(availableItems.size());
                updateCurrentItem();
            }
        })
        .method_46434(startX + (panelWidth / 2) - 50, startY + panelHeight - 42, 100, 20)
        .method_46431();
        // Centered on the same axis, one row (22 px) below the vote buttons.
        this.method_37063(skipButton);

        // Close button
        this.closeButton = class_4185.method_46430(class_2561.method_43470("X"), button -> this.method_25419())
            .method_46434(startX + panelWidth - 44, startY + 14, 16, 16)
            .method_46431();
        // A 16x16 square whose left edge is 44 px in from the panel's right edge and 14 px below
        // its top.
        this.method_37063(closeButton);
        // Initialize button states
        updatePriceStatusButtons();
    }

    /**
     * Groups cache keys by the part before @, so minecraft:diamond@a and minecraft:diamond@b
     * compete for one slot. An empty slot takes the first key the map iteration yields, and later
     * keys replace it only when isBetterVariant prefers them. Each surviving id is then looked up
     * in the item registry, and ids that parse to null, resolve to class_1802.field_8162 or throw
     * are skipped.
     */
    private List<class_1792> getItemsWithPrices() {
    List<class_1792> items = new ArrayList<>();

        // Get all prices from PriceCache
        Map<String, PriceData> allPrices = PriceCache.getAllPrices();

        if (!allPrices.isEmpty()) {
            // Build map from clean id -> best fullKey (prefer priced variant)
            Map<String, String> bestKeyPerCleanId = new HashMap<>();
            for (Map.Entry<String, PriceData> entry : allPrices.entrySet()) {
                String fullKey = entry.getKey();
                // A key without @ yields itself as the clean id.
                String cleanId = fullKey.split("@")[0];
                PriceData price = entry.getValue();
                String currentBestKey = bestKeyPerCleanId.get(cleanId);
                if (currentBestKey == null) {
                    bestKeyPerCleanId.put(cleanId, fullKey);
                } else {
                    // Ties keep the key already stored, because isBetterVariant returns true only
                    // for a strictly better candidate.
                    PriceData currentBest = allPrices.get(currentBestKey);
                    // Prefer the variant with better price data
                    if (isBetterVariant(price, currentBest)) {
                        bestKeyPerCleanId.put(cleanId, fullKey);
                    }
                }
            }

            // Convert clean ids to Items and store best variant key
            for (var e : bestKeyPerCleanId.entrySet()) {
                String cleanId = e.getKey();
                String fullKey = e.getValue();
                try {
                    // A null identifier or any exception from parsing or lookup silently drops
                    // this id.
                    class_2960 identifier = class_2960.method_12829(cleanId);
                    if (identifier != null) {
                        class_1792 item = class_7923.field_41178.method_63535(identifier);
                        // An item enters the list only together with its entries in both maps,
                        // which keeps all three in step.
                        if (item != null && item != class_1802.field_8162) {
                            items.add(item);
                            // Store the price data for this item (best variant)
                            PriceData price = allPrices.get(fullKey);
                            itemPriceMap.put(item, price);
                            itemKeyMap.put(item, fullKey);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

    // If no items found via PriceCache, add some demo items
    if (items.isEmpty()) {
        items.addAll(getDemoItems());
    }

    return items;
    }

    /**
     * Runs the fixed ids through the same registry checks as the cache path and drops any that
     * fail, so the result can be shorter than the array. These items get no itemPriceMap entry.
     */
    private List<class_1792> getDemoItems() {
        List<class_1792> demoItems = new ArrayList<>();
        String[] demoItemIds = {
            "minecraft:diamond", "minecraft:iron_ingot", "minecraft:gold_ingot",
            "minecraft:emerald", "minecraft:coal", "minecraft:redstone",
            "minecraft:lapis_lazuli", "minecraft:netherite_ingot",
            "minecraft:diamond_sword", "minecraft:iron_pickaxe",
            "minecraft:golden_apple", "minecraft:enchanted_golden_apple",
            "minecraft:ender_pearl", "minecraft:blaze_rod",
            "minecraft:ghast_tear", "minecraft:nether_star",
            "minecraft:beacon", "minecraft:elytra",
            "minecraft:totem_of_undying", "minecraft:netherite_sword"
        };

        for (String itemId : demoItemIds) {
            try {
                class_2960 identifier = class_2960.method_12829(itemId);
                if (identifier != null) {
                    class_1792 item = class_7923.field_41178.method_63535(identifier);
                    if (item != null && item != class_1802.field_8162) {
                        demoItems.add(item);
                    }
                }
            } catch (Exception ignored) {
                // Ignore invalid items
            }
        }

        return demoItems;
    }

    /**
     * Storing the status alone would leave the button colors stale, so they are repainted right
     * away.
     */
    private void setPriceStatus(String status) {
        this.priceStatus = status;
        updatePriceStatusButtons();
    }

    private void updatePriceStatusButtons() {
        // Both buttons are null until setup has run with items, and updateCurrentItem can reach
        // this earlier through the fetch callback.
        if (currentButton == null || outdatedButton == null) return;
        // Button text colors: the selected status is colored, the other one is gray
        if ("Aktuell".equals(priceStatus)) {
            // Current is selected: green text for current, gray text for outdated
            currentButton.method_25355(class_2561.method_43470("✓ Aktuell").method_27692(class_124.field_1060));
            outdatedButton.method_25355(class_2561.method_43470("✗ Veraltet").method_27692(class_124.field_1080));
        } else {
            // Outdated is selected: gray text for current, red text for outdated
            currentButton.method_25355(class_2561.method_43470("✓ Aktuell").method_27692(class_124.field_1080));
            outdatedButton.method_25355(class_2561.method_43470("✗ Veraltet").method_27692(class_124.field_1061));
        }
    }

    private void updateCurrentItem() {
        // Precondition: currentItemIndex is within availableItems; every caller sets it with
        // nextInt(size) just before.
        currentItem = availableItems.get(currentItemIndex);
        // Get price data for current item
        currentPriceData = itemPriceMap.get(currentItem);

        // Null for demo items, which never got a map entry.
        if (currentPriceData == null) {
            // Create some demo price data for items that don't have real data
            currentPriceData = createDemoPriceData(currentItem);
        }
        
        updatePriceStatusButtons();
    }

    /**
     * Ranks variants in a fixed order: having a positive piece price wins first, then a higher
     * stack price, then a strictly higher DK price, with a null side counted as all zeros. For
     * example, a candidate (0, 6400, 0) against a best (10, 100, 0) loses at the first step,
     * because only the best has a piece price.
     */
    private boolean isBetterVariant(PriceData candidate, PriceData currentBest) {
        boolean candidateHasPiece = candidate != null && candidate.stueckpreis > 0;
        boolean bestHasPiece = currentBest != null && currentBest.stueckpreis > 0;
        if (candidateHasPiece != bestHasPiece) return candidateHasPiece;

        int candStack = candidate != null ? candidate.stackpreis : 0;
        int bestStack = currentBest != null ? currentBest.stackpreis : 0;
        if (candStack != bestStack) return candStack > bestStack;

        int candDk = candidate != null ? candidate.dkpreis : 0;
        int bestDk = currentBest != null ? currentBest.dkpreis : 0;
        return candDk > bestDk;
    }

    /**
     * Picks a fixed price triple by substring of the registry id, testing in the order shown, so
     * the first matching word wins: minecraft:diamond_sword gets the diamond prices and
     * minecraft:enchanted_golden_apple the gold ones. Every triple keeps stack = 64 x piece and DK
     * = 16 x stack, for example 100, 6400, 102400.
     */
    private PriceData createDemoPriceData(class_1792 item) {
        PriceData demoPrice = new PriceData();
        String itemId = class_7923.field_41178.method_10221(item).toString();

        // Create different price ranges based on item type
        if (itemId.contains("diamond")) {
            demoPrice.stueckpreis = 100;
            demoPrice.stackpreis = 6400;
            demoPrice.dkpreis = 102400;
        } else if (itemId.contains("iron")) {
            demoPrice.stueckpreis = 25;
            demoPrice.stackpreis = 1600;
            demoPrice.dkpreis = 25600;
        } else if (itemId.contains("gold")) {
            demoPrice.stueckpreis = 50;
            demoPrice.stackpreis = 3200;
            demoPrice.dkpreis = 51200;
        } else if (itemId.contains("emerald")) {
            demoPrice.stueckpreis = 75;
            demoPrice.stackpreis = 4800;
            demoPrice.dkpreis = 76800;
        } else if (itemId.contains("netherite")) {
            demoPrice.stueckpreis = 500;
            demoPrice.stackpreis = 32000;
            demoPrice.dkpreis = 512000;
        } else if (itemId.contains("coal")) {
            demoPrice.stueckpreis = 5;
            demoPrice.stackpreis = 320;
            demoPrice.dkpreis = 5120;
        } else if (itemId.contains("redstone")) {
            demoPrice.stueckpreis = 8;
            demoPrice.stackpreis = 512;
            demoPrice.dkpreis = 8192;
        } else if (itemId.contains("lapis")) {
            demoPrice.stueckpreis = 6;
            demoPrice.stackpreis = 384;
            demoPrice.dkpreis = 6144;
        } else {
            // Default price
            demoPrice.stueckpreis = 15;
            demoPrice.stackpreis = 960;
            demoPrice.dkpreis = 15360;
        }

        return demoPrice;
    }

    /**
     * Groups thousands with the default-locale %,d and then turns every comma into a dot; under a
     * comma-grouping locale, 102400 becomes 102,400 and then 102.400.
     */
    private String formatPrice(int price) {
        return String.format("%,d", price).replace(",", ".");
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Draws the backdrop through the superclass background method directly, then the panel, item
     * and prices, and then the widgets through super so the buttons sit above the panel. The close
     * hint comes last, so it is drawn over everything. With no items, the method returns after the
     * message, before any widget is drawn.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        // Background panel — smaller and vertically centered
        int panelWidth = 300;
        int panelHeight = 200;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;
        // The fill is dark and mostly opaque; the outline is opaque white.
        context.method_25294(startX, startY, startX + panelWidth, startY + panelHeight, 0xE0202020);
        context.method_49601(startX, startY, panelWidth, panelHeight, 0xFFFFFFFF);

        if (availableItems.isEmpty()) {
            class_2561 noItemsText = class_2561.method_43470("Keine Items mit Preisen verfügbar").method_27692(class_124.field_1061);
            context.method_27534(this.field_22793, noItemsText, startX + panelWidth / 2, startY + 50, 0xFFFFFF);
            return;
        }

        // Render item with slight zoom
        renderItemDisplay(context, startX, startY, panelWidth);

        // Render price breakdown
        renderPriceDisplay(context, startX, startY, panelWidth);

        super.method_25394(context, mouseX, mouseY, delta);

        // Show a hint next to the cursor while hovering the close button
        if (closeButton != null && closeButton.method_49606()) {
            class_2561 tip = class_2561.method_43470("Schließen");
            context.method_27535(this.field_22793, tip, mouseX + 8, mouseY, 0xFFFFFF);
        }
    }

    /**
     * The icon is translated to its top-left corner and scaled by 1.5 between method_22903 and
     * method_22909, so it can be drawn at 0,0 without the transform reaching later draws. iconSize
     * = 16 x 1.5 = 24 centers it: in a 300-wide panel, itemX = startX + (300 - 24) / 2 = startX +
     * 138.
     */
    private void renderItemDisplay(class_332 context, int startX, int startY, int panelWidth) {
        float iconScale = 1.5f;
        int iconSize = (int)(16 * iconScale); // base item size is 16px
        int itemX = startX + (panelWidth - iconSize) / 2;
        int itemY = startY + 16;

        // Draw item icon scaled
        context.method_51448().method_22903();
        context.method_51448().method_46416(itemX, itemY, 0);
        context.method_51448().method_22905(iconScale, iconScale, 1.0f);
        context.method_51427(currentItem.method_7854(), 0, 0);
        context.method_51448().method_22909();

        // Item name below the icon
        class_2561 itemName = currentItem.method_63680();
        float nameScale = 1.0f;
        int nameWidth = this.field_22793.method_27525(itemName);
        int nameX = startX + panelWidth / 2 - Math.round(nameWidth * nameScale) / 2;
        // Places the name 4 px below the scaled icon; with nameScale 1 the centering above is just
        // half the text width.
        int nameY = itemY + iconSize + 4;
        context.method_51448().method_22903();
        context.method_51448().method_46416(nameX, nameY, 0);
        context.method_51448().method_22905(nameScale, nameScale, 1.0f);
        context.method_27535(this.field_22793, itemName, 0, 0, 0xFFFFFF);
        context.method_51448().method_22909();
    }

    /**
     * Each row is measured unscaled, and its scaled total width is used to center it. The row is
     * then drawn at 0,0 after translate and scale, so label and value scale together. Example: a
     * 30 px label and 40 px value give 30 + 6 + 40 = 76, scaled to 91.2, rounded to 91, so sx =
     * center - 45.
     */
    private void renderPriceDisplay(class_332 context, int startX, int startY, int panelWidth) {
        int priceCenterX = startX + panelWidth / 2;
        // 68 px below the panel top.
        int priceY = startY + 16 + 24 + 28; // approximate below name
        float textScale = 1.2f;

        if (currentPriceData == null) {
            class_2561 noPriceText = class_2561.method_43470("Keine Preisdaten verfügbar").method_27692(class_124.field_1061);
            int noPriceWidth = this.field_22793.method_27525(noPriceText);
            context.method_27535(this.field_22793, noPriceText, priceCenterX - noPriceWidth / 2, priceY, 0xFFFFFF);
            return;
        }

        // Line 1: Stück price (label + value)
        int gap = 6;
        class_2561 label1 = class_2561.method_43470("Stück:").method_27692(class_124.field_1080);
        class_2561 value1 = class_2561.method_43470(formatPrice(currentPriceData.stueckpreis) + " $").method_27692(class_124.field_1060);
        int lw1 = this.field_22793.method_27525(label1);
        int vw1 = this.field_22793.method_27525(value1);
        int total1 = lw1 + gap + vw1;
        int sx1 = priceCenterX - Math.round(total1 * textScale) / 2;
        context.method_51448().method_22903();
        context.method_51448().method_46416(sx1, priceY, 0);
        context.method_51448().method_22905(textScale, textScale, 1.0f);
        context.method_27535(this.field_22793, label1, 0, 0, 0xFFFFFF);
        context.method_27535(this.field_22793, value1, lw1 + gap, 0, 0xFFFFFF);
        context.method_51448().method_22909();

        // Line 2: Stack price (label + value)
        class_2561 label2 = class_2561.method_43470("Stack:").method_27692(class_124.field_1080);
        
        // Check if price is older than 2 weeks (use last_updated field)
        long now = Instant.now().getEpochSecond();
        // 1,209,600 seconds, which fits in the int product before widening to long.
        long twoWeeksSeconds = 60 * 60 * 24 * 14; // 2 weeks in seconds
        // A last_updated of 0 or less is never treated as stale; the comparison is in epoch
        // seconds.
        boolean isStale = currentPriceData.last_updated > 0 && currentPriceData.last_updated < (now - twoWeeksSeconds);
        
        // Use a light red for stale stack price (#FF8A8A) and aqua for normal stack price
        class_2561 value2;
        if (isStale) {
            int lightRed = 0xFF8A8A;
            value2 = class_2561.method_43470(formatPrice(currentPriceData.stackpreis) + " $").method_27694(s -> s.method_27703(class_5251.method_27717(lightRed)));
        } else {
            value2 = class_2561.method_43470(formatPrice(currentPriceData.stackpreis) + " $").method_27692(class_124.field_1075);
        }
        
        int lw2 = this.field_22793.method_27525(label2);
        int vw2 = this.field_22793.method_27525(value2);
        int total2 = lw2 + gap + vw2;
        int sx2 = priceCenterX - Math.round(total2 * textScale) / 2;
        // Rows are 18 unscaled px apart: round(21.6) = 22 px for this row and round(43.2) = 43 px
        // for the next, both below the first.
        int y2 = priceY + Math.round(18 * textScale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(sx2, y2, 0);
        context.method_51448().method_22905(textScale, textScale, 1.0f);
        context.method_27535(this.field_22793, label2, 0, 0, 0xFFFFFF);
        context.method_27535(this.field_22793, value2, lw2 + gap, 0, 0xFFFFFF);
        context.method_51448().method_22909();

        // Line 3: DK price (label + value)
        class_2561 label3 = class_2561.method_43470("DK:").method_27692(class_124.field_1080);
        class_2561 value3 = class_2561.method_43470(formatPrice(currentPriceData.dkpreis) + " $").method_27692(class_124.field_1054);
        int lw3 = this.field_22793.method_27525(label3);
        int vw3 = this.field_22793.method_27525(value3);
        int total3 = lw3 + gap + vw3;
        int sx3 = priceCenterX - Math.round(total3 * textScale) / 2;
        int y3 = priceY + Math.round(36 * textScale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(sx3, y3, 0);
        context.method_51448().method_22905(textScale, textScale, 1.0f);
        context.method_27535(this.field_22793, label3, 0, 0, 0xFFFFFF);
        context.method_27535(this.field_22793, value3, lw3 + gap, 0, 0xFFFFFF);
        context.method_51448().method_22909();
    }

    /**
     * Sends AKTUELL or VERALTET together with the shown price data, so a demo item carries its
     * generated prices. The key is replaced with the variant key so the vote targets the exact
     * cached entry, falling back to the registry id when there is none. Success runs
     * method_1507(null); failures are dropped and the screen stays open.
     */
    private void submitVote(boolean isCurrent) {
        if (currentItem == null || currentPriceData == null) return;

        FeedbackData payload = new FeedbackData(currentItem, isCurrent ? "AKTUELL" : "VERALTET", currentPriceData);
        // Ensure itemKey is the full variant key (with @hash) if present
        String fullKey = itemKeyMap.get(currentItem);
        if (fullKey == null) fullKey = class_7923.field_41178.method_10221(currentItem).toString();
        payload.itemKey = fullKey;
        // Send async: on success close immediately; on error ignore (fire-and-forget)
        FeedbackSubmitter.submitFeedbackAsync(payload, () -> class_310.method_1551().method_1507(null), errorMsg -> {
            // Ignored — fire-and-forget
        });
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape goes through method_25419 and returns true, so super never sees the key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
