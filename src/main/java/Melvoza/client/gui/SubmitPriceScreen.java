/*
 * Collects a per-piece, stack and DK price for one or more items and sends one asynchronous
 * submission per item through PriceSubmitter. The constructors turn a single stack or a list of
 * PriceTarget into a de-duplicated target list, and the heading text and preview stack are fixed
 * from it once. method_25426 creates three text fields whose change listener reruns
 * validateInputs, which colours each field and enables the submit button only for usable input.
 * onSubmit parses the fields, builds an NBT string for each target with ops obtained from
 * client.field_1687, queues the submissions and closes the screen.
 */
package Melvoza.client.gui;

import Melvoza.client.NbtUtils;
import Melvoza.client.PriceSubmitter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6903;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class SubmitPriceScreen extends class_437 {
        /**
         * Shared by method_25426 and method_25394 so the fields and the drawn panel stay aligned.
         */
        private static final int PANEL_WIDTH = 320;
        private static final int PANEL_HEIGHT = 260;

        /**
         * Never null and, after sanitizeTargets, free of null entries, blank ids and repeated ids;
         * its order decides which stack is previewed.
         */
        private final List<PriceTarget> targets;
        /**
         * The first target's stack, or class_1799.field_8037 when there are no targets; never
         * null, so method_25394 calls method_7960 on it without a check.
         */
        private final class_1799 previewStack;
        private final String itemDisplayName;
        /**
         * The three fields and submitButton are null until method_25426 runs; validateInputs
         * dereferences all of them, so it must not run earlier.
         */
        private class_342 stueckPreisField;
        private class_342 stackPreisField;
        private class_342 dkPreisField;
        private class_4185 submitButton;

        @Environment(EnvType.CLIENT)
        public static class PriceTarget {
                public final String itemId;
                public final String displayName;
                public final class_1799 stack;

                public PriceTarget(String itemId, String displayName, class_1799 stack) {
                        this.itemId = itemId;
                        this.displayName = displayName;
                        // A null stack becomes field_8037; otherwise the result of method_7972 is
                        // stored rather than the caller's object.
                        this.stack = stack == null ? class_1799.field_8037 : stack.method_7972();
                }
        }

        /**
         * The empty string matches, so an empty field counts as valid and is later sent as 0. Only
         * digits are allowed: no sign or separators. A digit string beyond int range still matches
         * here; isFieldContentValid rejects it.
         */
        private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[0-9]*$"); // Nur Zahlen erlauben

        // Konstruktor für ein einzelnes Item
        public SubmitPriceScreen(class_1799 itemStack) {
                // Goes through buildTargetsFromStack, so a null or empty stack yields a screen
                // with no targets and a submit button that stays disabled.
                this(buildTargetsFromStack(itemStack));
        }

        public SubmitPriceScreen(List<PriceTarget> targets) {
                super(class_2561.method_43470("Preis vorschlagen"));
                // Sanitized before anything else reads targets, so the size checks below count
                // distinct ids only.
                this.targets = sanitizeTargets(targets);

                // Only the first target's stack is previewed, even when several are selected.
                PriceTarget first = this.targets.isEmpty() ? null : this.targets.get(0);
                this.previewStack = first != null ? first.stack : class_1799.field_8037;
                // Example: three distinct ids give "3 Blöcke ausgewählt"; two entries sharing one
                // id count once, since the size is taken after de-duplication.
                if (this.targets.isEmpty()) {
                        this.itemDisplayName = "Kein Item ausgew\u00e4hlt";
                } else if (this.targets.size() == 1) {
                        this.itemDisplayName = first.displayName;
                } else {
                        this.itemDisplayName = this.targets.size() + " Bl\u00f6cke ausgew\u00e4hlt";
                }
        }

        @Override
        protected void method_25426() {
                super.method_25426();
                int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
                int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;

                // fieldsBaseY = panelY + 108 is repeated in method_25394 for the labels, which sit
                // 4 pixels lower per row; both use 30 between rows.
                int fieldX = panelX + 95;
                int fieldWidth = 180;
                int fieldsBaseY = panelY + 108;

                // The placeholder string is passed as the field's text argument; the visible
                // labels come from method_25394.
                this.stueckPreisField = createNumericTextField(fieldX, fieldsBaseY, fieldWidth, "St\u00fcckpreis");
                this.stackPreisField = createNumericTextField(fieldX, fieldsBaseY + 30, fieldWidth, "Stackpreis");
                this.dkPreisField = createNumericTextField(fieldX, fieldsBaseY + 60, fieldWidth, "DK-Preis");

                this.method_37063(this.stueckPreisField);
                this.method_37063(this.stackPreisField);
                this.method_37063(this.dkPreisField);

                int buttonWidth = 140;
                int buttonX = panelX + (PANEL_WIDTH - buttonWidth) / 2;
                // Submit sits 100 below the first field, that is 40 below the DK field, and
                // Feedback 24 below submit.
                int actionY = fieldsBaseY + 100;

                this.submitButton = class_4185.method_46430(class_2561.method_43470("Vorschlag Senden"), button -> this.onSubmit())
                                .method_46434(buttonX, actionY, buttonWidth, 20).method_46431();
                this.method_37063(this.submitButton);

                // Opens FeedbackScreen without passing this screen or the entered prices.
                class_4185 feedbackButton = class_4185.method_46430(class_2561.method_43470("Feedback"), button -> {
                        class_310 client = class_310.method_1551();
                        client.method_1507(new FeedbackScreen());
                }).method_46434(buttonX, actionY + 24, buttonWidth, 20).method_46431();
                this.method_37063(feedbackButton);

                // Runs once after all widgets exist, so the submit button starts disabled (all
                // fields empty) and each field gets its colour formatter.
                this.validateInputs();
        }

        private class_342 createNumericTextField(int x, int y, int width, String placeholder) {
                class_342 textField = new class_342(this.field_22793, x, y, width, 20, class_2561.method_43470(placeholder));
                // Every text change reruns the full validation, not just this field's, because the
                // button state depends on all three fields.
                textField.method_1863(text -> this.validateInputs());
                return textField;
        }

        /**
         * Submit is active only when there is a target, every field is digits within int range or
         * empty, and at least one field is filled. Example: "", "64", "" enables it and sends 0, 64, 0.
         */
        private void validateInputs() {
                // All three checks run even when the first one fails, because each also sets that
                // field's colour.
                boolean stueckValid = this.isFieldContentValid(this.stueckPreisField);
                boolean stackValid = this.isFieldContentValid(this.stackPreisField);
                boolean dkValid = this.isFieldContentValid(this.dkPreisField);
                boolean hasItem = !this.targets.isEmpty();

                boolean allFieldsAreOkay = stueckValid && stackValid && dkValid;
                boolean atLeastOneFilled = !this.stueckPreisField.method_1882().isEmpty()
                                || !this.stackPreisField.method_1882().isEmpty()
                                || !this.dkPreisField.method_1882().isEmpty();

                // Example: "", "64", "" with a target enables submit and later sends 0, 64, 0;
                // three empty fields keep it disabled.
                this.submitButton.field_22763 = hasItem && allFieldsAreOkay && atLeastOneFilled;
        }

        private boolean isFieldContentValid(class_342 field) {
                String text = field.method_1882();
                // BigInteger avoids overflow while checking; bitLength below 32 keeps the value at
                // or under Integer.MAX_VALUE, so parsePrice cannot fail. Example: "2147483647" has
                // bitLength 31 and passes; "2147483648" has 32 and is marked invalid. "007" passes
                // and parses to 7.
                if (NUMERIC_PATTERN.matcher(text).matches() && (text.isEmpty() || new BigInteger(text).bitLength() < 32)) {
                        field.method_1854((string, firstCharacterIndex) -> class_2561.method_43470(string)
                                        .method_27692(class_124.field_1068).method_30937());
                        return true;
                } else {
                        field.method_1854((string, firstCharacterIndex) -> class_2561.method_43470(string)
                                        .method_27692(class_124.field_1061).method_30937());
                        return false;
                }
        }

        private int parsePrice(String text) {
                // Relies on validation having accepted the text; an empty field is sent as 0.
                return text.isEmpty() ? 0 : Integer.parseInt(text);
        }

        /**
         * Returns an empty list for a null or empty stack or when the id lookup gives null;
         * otherwise one target with the id string and the name from method_7964.
         */
        private static List<PriceTarget> buildTargetsFromStack(class_1799 itemStack) {
                List<PriceTarget> targets = new ArrayList<>();
                if (itemStack == null || itemStack.method_7960()) {
                        return targets;
                }

                class_2960 id = class_7923.field_41178.method_10221(itemStack.method_7909());
                if (id == null) {
                        return targets;
                }

                String idString = id.toString();
                String displayName = itemStack.method_7964().getString();
                targets.add(new PriceTarget(idString, displayName, itemStack));
                return targets;
        }

        /**
         * Drops null targets and blank ids, uses the id when the name is missing, and keeps only
         * the first target per id while LinkedHashMap preserves input order. Example: [a, null, b,
         * a2 with a's id] gives [a, b]. Each kept target is rebuilt, so its stack goes through the
         * PriceTarget constructor again.
         */
        private static List<PriceTarget> sanitizeTargets(List<PriceTarget> input) {
                LinkedHashMap<String, PriceTarget> unique = new LinkedHashMap<>();
                if (input != null) {
                        for (PriceTarget target : input) {
                                if (target == null || target.itemId == null || target.itemId.isBlank()) {
                                        continue;
                                }
                                String display = target.displayName == null || target.displayName.isBlank()
                                                ? target.itemId
                                                : target.displayName;
                                unique.putIfAbsent(target.itemId, new PriceTarget(target.itemId, display, target.stack));
                        }
                }
                return new ArrayList<>(unique.values());
        }

        private void onSubmit() {
                // Rechecks the button state, since onSubmit runs from the button callback; an
                // inactive button sends nothing.
                if (!this.submitButton.field_22763) {
                        return;
                }
                if (this.targets.isEmpty()) {
                        return;
                }

                // Validation rules out NumberFormatException for the current field text; if one
                // occurs anyway, the message is printed and the screen stays open with nothing
                // sent.
                try {
                        int stueckPreis = this.parsePrice(this.stueckPreisField.method_1882());
                        int stackPreis = this.parsePrice(this.stackPreisField.method_1882());
                        int dkPreis = this.parsePrice(this.dkPreisField.method_1882());

                        class_310 client = class_310.method_1551();
                        // Without field_1687 no ops can be built, so the screen closes and nothing
                        // is sent.
                        if (client == null || client.field_1687 == null) {
                                this.method_25419();
                                return;
                        }

                        class_6903<class_2520> ops = client.field_1687.method_30349()
                                        .method_57093(class_2509.field_11560);

                        // One PriceSubmitter call per target with the same three prices; targets
                        // with an empty stack are skipped silently, and the screen still closes.
                        for (PriceTarget target : this.targets) {
                                if (target == null || target.itemId == null || target.itemId.isBlank()) {
                                        continue;
                                }
                                if (target.stack == null || target.stack.method_7960()) {
                                        continue;
                                }
                                // The NBT string is built per target from its own stack, so
                                // targets sharing an item type but differing in data are sent with
                                // different strings.
                                String nbtString = NbtUtils.getCanonicalNbtString(target.stack, ops);
                                PriceSubmitter.submitPriceAsync(target.itemId, target.displayName, nbtString, stueckPreis, stackPreis,
                                                dkPreis);
                        }

                        // Closes right after queueing, without waiting for any submission to
                        // finish.
                        this.method_25419();
                } catch (NumberFormatException e) {
                        System.err.println("Fehler beim Parsen der Preise trotz Validierung: " + e.getMessage());
                }
        }

        // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
        // again over the panel.
        @Override
        public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
                // The parent's method_25420 is called directly because this class overrides it to
                // do nothing; panel and text are drawn over it.
                super.method_25420(context, mouseX, mouseY, delta);

                int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
                int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;

                // Panel
                context.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xE0101010);
                // Outline drawn after the fill so the fill does not cover it.
                context.method_49601(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xFFFFFFFF);

                // Titel
                class_2561 title = this.method_25440();
                int titleWidth = this.field_22793.method_27525(title);
                // Title centred by measured width, 10 below the panel top.
                context.method_27535(this.field_22793, title, panelX + (PANEL_WIDTH - titleWidth) / 2, panelY + 10, 0xFFFFFF);

                // Item Name
                boolean hasItem = !this.targets.isEmpty();
                // The name uses field_1054 when there are targets and field_1061 for the
                // empty-selection text.
                class_2561 nameText = class_2561.method_43470(this.itemDisplayName)
                                .method_27692(hasItem ? class_124.field_1054 : class_124.field_1061);
                int nameWidth = this.field_22793.method_27525(nameText);
                context.method_27535(this.field_22793, nameText, panelX + (PANEL_WIDTH - nameWidth) / 2, panelY + 32,
                                0xFFFF55);

                // Skipped for an empty preview; the item is placed at PANEL_WIDTH / 2 - 8 = 152
                // from the panel's left edge, 52 below its top.
                if (!this.previewStack.method_7960()) {
                        context.method_51427(this.previewStack, panelX + PANEL_WIDTH / 2 - 8, panelY + 52);
                }

                // Labels
                int labelX = panelX + 24;
                int fieldsBaseY = panelY + 108;
                // Labels sit at rows +4, +34 and +64 from fieldsBaseY, matching the field rows at
                // 0, 30 and 60 set in method_25426.
                context.method_25303(this.field_22793, "St\u00fcck:", labelX, fieldsBaseY + 4, 0xA0A0A0);
                context.method_25303(this.field_22793, "Stack:", labelX, fieldsBaseY + 34, 0xA0A0A0);
                context.method_25303(this.field_22793, "DK:", labelX, fieldsBaseY + 64, 0xA0A0A0);

                // Called last so the text fields and buttons are drawn over the panel.
                super.method_25394(context, mouseX, mouseY, delta);
        }

        @Override
        public boolean method_25421() {
                // Returns false unconditionally, like SettingsScreen and WelcomeScreen.
                return false;
        }
}
