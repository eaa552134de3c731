/*
 * Collects a block or mob selection and a reward text, checks the entry through BdtResolver and,
 * after the user confirms, submits it through BdtCreator. openBlockPicker opens BlockSelectScreen,
 * whose callback fills the selected id, name, item stack and preview entity; method_25394 draws
 * these under the reward field. validateInputs recomputes createButton's field_22763 flag from
 * those fields and isResolving, and must run after any of them change. onCreate starts the
 * asynchronous resolve, and handleResolveResult either shows a toast or opens
 * ResolveBdtConfirmScreen. That screen's confirm callback creates the entry, refetches the list
 * and opens BdtScreen.
 */
package Melvoza.client.gui;

import Melvoza.client.BdtCreator;
import Melvoza.client.BdtFetcher;
import Melvoza.client.BdtResolver;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_370;
import net.minecraft.class_3730;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class CreateBdtScreen extends class_437 {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-BdtCreateScreen");
    private class_342 gewinnField;
    private class_4185 createButton;
    private class_4185 pickBlockButton;
    /**
     * Computed in method_25426 and reused by method_25394 to place the "Gewinn:" label beside the
     * field.
     */
    private int labelX;

    /**
     * True while a resolve request is pending. It keeps createButton's field_22763 false and makes
     * onCreate return early, so only one submit runs at a time.
     */
    private boolean isResolving = false;
    private String statusMessage = "";
    /**
     * Registry id from the picker, empty until a selection is made; selectedStack and
     * previewEntity are derived from it.
     */
    private String selectedBlockId = "";
    private String selectedBlockName = "";
    private class_1799 selectedStack = class_1799.field_8037;
    private class_1309 previewEntity;
    /**
     * The id previewEntity was built for; drawing uses the entity only while this equals
     * selectedBlockId.
     */
    private String previewEntityId;

    public CreateBdtScreen() {
        super(class_2561.method_43470("Neuen BdT-Eintrag erstellen"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int panelWidth = 320;
        int panelHeight = 300;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;

        // Layout
        labelX = startX + 20;
        int fieldX = startX + 110;
        int fieldWidth = 180;
        // Row of the reward field; method_25394 uses the same startY + 74 for its label, so the
        // two must change together.
        int y = startY + 74;
        int buttonWidth = 180; // Breite des Picker-Buttons

        // Felder
        gewinnField = new class_342(this.field_22793, fieldX, y, fieldWidth, 22, class_2561.method_43470("Gewinn Beschreibung"));
        // Revalidates on every edit so the text formatting and the create button follow the reward
        // text.
        gewinnField.method_1863(text -> validateInputs());
        method_37063(gewinnField);

        pickBlockButton = class_4185.method_46430(
                class_2561.method_43470("Block/Mob ausw\u00e4hlen"),
                button -> openBlockPicker()
        ).method_46434(startX + (panelWidth - buttonWidth) / 2, startY + 114, buttonWidth, 22).method_46431();
        method_37063(pickBlockButton);

        // Buttons
        int buttonsY = startY + panelHeight - 34;
        int buttonCenter = startX + panelWidth / 2;
        int btnW = 160;

        createButton = class_4185.method_46430(class_2561.method_43470("BdT pr\u00fcfen"), b -> onCreate())
                .method_46434(buttonCenter - btnW / 2, buttonsY, btnW, 22).method_46431();
        method_37063(createButton);

        // Runs only here, after createButton exists, because validateInputs writes to both
        // widgets.
        validateInputs();
    }

    private void validateInputs() {
        boolean hasItem = !selectedBlockId.trim().isEmpty();
        boolean hasReward = !gewinnField.method_1882().trim().isEmpty();

        // The formatter captures hasReward at this call, so the reward text switches between the
        // two formatting codes only when validateInputs runs again.
        gewinnField.method_1854((text, firstCharacterIndex) -> class_2561.method_43470(text).method_27692(hasReward ? class_124.field_1068 : class_124.field_1061).method_30937());
        // Submitting needs a selection, a non-blank reward and no request in flight.
        createButton.field_22763 = hasItem && hasReward && !isResolving;
    }

    private void onCreate() {
        // Repeats the button's own checks, since a second click can arrive before the first
        // resolve returns.
        if (!createButton.field_22763 || isResolving) {
            return;
        }

        if (selectedBlockId.isEmpty()) {
            statusMessage = "Bitte zuerst einen Block oder Mob ausw\u00e4hlen.";
            validateInputs();
            return;
        }

        // Captures the id and the trimmed reward now, so edits made while resolving do not change
        // what is resolved and later created.
        String payloadId = selectedBlockId;
        String gewinn = gewinnField.method_1882().trim();

        LOGGER.info("BdT submit triggered with entry {} and reward '{}'", payloadId, gewinn);
        // Set before the call and followed by validateInputs, so the button goes inactive before
        // the asynchronous request starts.
        isResolving = true;
        statusMessage = "Pruefe Eingabe bei der API...";
        validateInputs();

        BdtResolver.resolveAsync(payloadId, result -> handleResolveResult(result, payloadId, gewinn));
    }

    private void handleResolveResult(BdtResolver.ResolveResult result, String originalInput, String gewinn) {
        // Clears the busy state first so the button is usable again whichever way the result goes.
        isResolving = false;
        statusMessage = "";
        validateInputs();

        // A null result, an unsuccessful one, or one without a non-blank resolved_name counts as
        // failure. The result's own message is shown when non-blank, otherwise a fixed text.
        if (result == null || !result.success || result.resolved_name == null || result.resolved_name.isBlank()) {
            String message = (result != null && result.message != null && !result.message.isBlank())
                    ? result.message
                    : "BdT konnte nicht verifiziert werden.";
            showToast("BdT Eingabe", message);
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) return;

        LOGGER.info("BdT resolve success: name='{}' id='{}'", result.resolved_name, result.resolved_id);
        // Passes this screen as parent; the entry is created only from the confirm callback.
        client.method_1507(new ResolveBdtConfirmScreen(
                this,
                originalInput,
                result.resolved_name,
                result.resolved_id,
                () -> {
                    // Falls back in order: with resolved_id blank and resolved_name "Stone", the
                    // id sent is "Stone"; the picker's id is used only if both are blank.
                    String finalPayloadId = firstNonBlank(result.resolved_id, result.resolved_name, originalInput);
                    String finalPayloadName = firstNonBlank(result.resolved_name, selectedBlockName, finalPayloadId);
                    if (finalPayloadId == null || finalPayloadId.isBlank()) {
                        LOGGER.error("BdT submit aborted: no resolved id/name available");
                        statusMessage = "Kein ID-Ergebnis von der API.";
                        validateInputs();
                        return;
                    }

                    LOGGER.info("BdT creating with id='{}', name='{}', reward='{}'", finalPayloadId, finalPayloadName, gewinn);
                    // createBdtAsync gets no result handler here; the screen switch happens in the
                    // fetch callback or directly below.
                    BdtCreator.createBdtAsync(finalPayloadId, finalPayloadName, gewinn);

                    class_310 finalClient = class_310.method_1551();
                    // With field_1724 present, the list is refetched using its method_5667 value
                    // and BdtScreen opens from the fetch callback; without it, BdtScreen opens at
                    // once.
                    if (finalClient != null && finalClient.field_1724 != null) {
                        BdtFetcher.fetchBdtFromApiAsync(
                                finalClient.field_1724.method_5667().toString(),
                                () -> finalClient.method_1507(new BdtScreen()),
                                true
                        );
                    } else if (finalClient != null) {
                        finalClient.method_1507(new BdtScreen());
                    }
                }
        ));
    }

    private void openBlockPicker() {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        client.method_1507(new BlockSelectScreen(
                this,
                BlockSelectScreen.SelectionMode.SINGLE,
                BlockSelectScreen.EntrySource.BLOCKS_AND_MOBS,
                true,
                selections -> {
                    // An empty list keeps the previous selection unchanged; otherwise only the
                    // first entry is used.
                    if (selections.isEmpty()) {
                        return;
                    }
                    BlockSelectScreen.Selection selection = selections.get(0);
                    selectedBlockId = selection.blockId;
                    selectedBlockName = selection.displayName;
                    selectedStack = createStackFromId(selection.blockId);
                    updatePreviewEntity(selection.blockId);
                    LOGGER.info("BdT selection set to {} ({})", selectedBlockName, selectedBlockId);
                    // Focus reward input so user can type immediately
                    method_25395(gewinnField);
                    gewinnField.method_25365(true);
                    statusMessage = "";
                    // Clears any old status text and revalidates, because the selection feeds
                    // hasItem.
                    validateInputs();
                }
        ));
    }

    private class_1799 createStackFromId(String id) {
        try {
            // Looks up the id in field_41175 first, then field_41178, so an id found in both
            // yields the stack from the first. An id found in field_41177 or nowhere gives the
            // empty stack, and so does any exception while parsing or looking up. In those cases
            // method_25394 draws the preview entity or no icon.
            class_2960 identifier = class_2960.method_60654(id);
            if (class_7923.field_41175.method_10250(identifier)) {
                return class_7923.field_41175.method_63535(identifier).method_8389().method_7854();
            }
            if (class_7923.field_41178.method_10250(identifier)) {
                return class_7923.field_41178.method_63535(identifier).method_7854();
            }
            if (class_7923.field_41177.method_10250(identifier)) {
                return class_1799.field_8037;
            }
            return class_1799.field_8037;
        } catch (Exception ex) {
            return class_1799.field_8037;
        }
    }

    private void updatePreviewEntity(String id) {
        // Clears the old preview first so choosing a non-entity leaves none behind.
        previewEntity = null;
        previewEntityId = null;
        if (id == null || id.isBlank()) {
            return;
        }
        class_310 client = class_310.method_1551();
        // Needs client.field_1687 to create the entity; while it is missing the preview stays null
        // and method_25394 retries later.
        if (client == null || client.field_1687 == null) {
            return;
        }
        // method_12829 returns null for an id it cannot parse rather than throwing, hence the null
        // check.
        class_2960 identifier = class_2960.method_12829(id);
        if (identifier == null || !class_7923.field_41177.method_10250(identifier)) {
            return;
        }
        class_1299<?> entityType = class_7923.field_41177.method_63535(identifier);
        class_1297 entity = entityType.method_5883(client.field_1687, class_3730.field_16465);
        // Only class_1309 instances are kept; any other entity type gets no preview and
        // previewEntityId stays null.
        if (entity instanceof class_1309 living) {
            previewEntity = living;
            previewEntityId = id;
        }
    }

    private void showToast(String title, String desc) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        client.method_1566().method_1999(new class_370(class_370.class_9037.field_47588, class_2561.method_43470(title), class_2561.method_43470(desc)));
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Calls the superclass background directly, because the override above is empty, and then
        // fills and outlines the panel over it.
        super.method_25420(context, mouseX, mouseY, delta);
        int panelWidth = 320;
        int panelHeight = 300;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;

        // Hintergrund
        context.method_25294(startX, startY, startX + panelWidth, startY + panelHeight, 0xE0202020);
        context.method_49601(startX, startY, panelWidth, panelHeight, 0xFFFFFFFF);

        // Titel
        class_2561 title = this.method_25440();
        int titleWidth = this.field_22793.method_27525(title);
        context.method_27535(this.field_22793, title, startX + (panelWidth - titleWidth) / 2, startY + 8, 0xFFFFFF);

        // Labels
        int y = startY + 74;
        int labelYOffset = 4;
        context.method_25303(this.field_22793, "Gewinn:", labelX, y + labelYOffset, 0xA0A0A0);

        int previewX = startX + panelWidth / 2;
        int previewY = startY + 172;
        context.method_27534(this.field_22793, class_2561.method_43470("Ausgew\u00e4hlter Eintrag"), previewX, previewY - 26, 0xA0A0A0);
        if (!selectedBlockId.isEmpty()) {
            // Retries on each frame while an entity id has no preview yet, for example when the
            // selection was made before field_1687 existed.
            if (previewEntity == null && isEntityId(selectedBlockId)) {
                updatePreviewEntity(selectedBlockId);
            }
            boolean renderedEntity = false;
            // Draws the entity in a 32-pixel square centred on previewX, starting 2 pixels above
            // previewY. The id check ignores a preview left over from an earlier selection.
            if (previewEntity != null && selectedBlockId.equals(previewEntityId)) {
                int size = 32;
                int yTop = previewY - 2;
                int yBot = yTop + size;
                int xLeft = previewX - size / 2;
                int xRight = xLeft + size;
                class_490.method_2486(context, xLeft, yTop, xRight, yBot, size, 0.0625f, mouseX, mouseY, previewEntity);
                renderedEntity = true;
            }
            // Falls back to the item stack, shifted left by 8 so its 16-pixel icon is centred.
            if (!renderedEntity && !selectedStack.method_7960()) {
                context.method_51427(selectedStack, previewX - 8, previewY);
            }
            // The name and id lines go under whichever icon was drawn, at previewY + 20 and
            // previewY + 32.
            context.method_27534(this.field_22793, class_2561.method_43470(selectedBlockName), previewX, previewY + 20, 0xFFFFFF);
            context.method_27534(this.field_22793, class_2561.method_43470(selectedBlockId).method_27692(class_124.field_1080), previewX, previewY + 32, 0xFFFFFF);
        } else {
            context.method_27534(this.field_22793, class_2561.method_43470("Kein Eintrag ausgew\u00e4hlt").method_27692(class_124.field_1080), previewX, previewY + 6, 0xFFFFFF);
        }

        if (!statusMessage.isEmpty()) {
            int statusWidth = this.field_22793.method_1727(statusMessage);
            // Centred 50 pixels above the panel bottom, between the preview and the button row at
            // panelHeight - 34.
            context.method_25303(this.field_22793, statusMessage, startX + (panelWidth - statusWidth) / 2, startY + panelHeight - 50, 0xA0A0A0);
        }

        // Runs last so the reward field and buttons draw over the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Returns the first argument that is neither null nor blank, or null if there is none; a null
     * array also gives null.
     */
    private static String firstNonBlank(String... values) {
        if (values == null) return null;
        for (String v : values) {
            if (v != null && !v.isBlank()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Uses the same parse-and-lookup as updatePreviewEntity, without creating an entity.
     */
    private boolean isEntityId(String id) {
        if (id == null || id.isBlank()) {
            return false;
        }
        class_2960 identifier = class_2960.method_12829(id);
        return identifier != null && class_7923.field_41177.method_10250(identifier);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters go to gewinnField first; the default handling runs only when the field does
        // not consume them.
        if (gewinnField.method_25400(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys are offered to gewinnField first in the same way, so any key it consumes never
        // reaches the superclass handling.
        if (gewinnField.method_25404(keyCode, scanCode, modifiers)) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
