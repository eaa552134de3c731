/*
 * Asks the player to confirm that a resolved name matches what they typed, showing their input,
 * the suggested name and, when present, an entry ID on a centred 260x140 panel. Bestätigen runs
 * the supplied callback and then returns to the parent only if the callback left this screen
 * showing. Abbrechen and method_25419 always go straight back to the parent through closeToParent.
 */
package Melvoza.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Bestätigungsfenster für aufgelöste BdT-Namen.
 */
@Environment(EnvType.CLIENT)
public class ResolveBdtConfirmScreen extends class_437 {

    /**
     * This screen is restored on cancel, on escape, or after a confirm whose callback opened
     * nothing else.
     */
    private final class_437 parent;
    private final String originalInput;
    private final String resolvedName;
    private final String resolvedId;
    /**
     * This may be null; the confirm button then only returns to the parent.
     */
    private final Runnable onConfirm;

    public ResolveBdtConfirmScreen(class_437 parent, String originalInput, String resolvedName, String resolvedId, Runnable onConfirm) {
        super(class_2561.method_43470("BdT best\u00e4tigen"));
        this.parent = parent;
        this.originalInput = originalInput;
        this.resolvedName = resolvedName;
        this.resolvedId = resolvedId;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int panelWidth = 260;
        int panelHeight = 140;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;

        // Each button is 110 wide and sits 20 px in from the panel's left or right edge, so the
        // two meet exactly at x = startX + 130, the panel centre.
        int buttonWidth = 110;
        int buttonHeight = 20;

        // field_1755 is checked after the callback runs, so a callback that switches to another
        // screen keeps it, while one that only changes state still leads back to the parent.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Bestätigen"),
                button -> {
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                    // Only return to the parent if the callback did not open another screen
                    if (class_310.method_1551().field_1755 == this) {
                        closeToParent();
                    }
                }
            )
            .method_46434(startX + 20, startY + panelHeight - 30, buttonWidth, buttonHeight)
            .method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Abbrechen"),
                button -> closeToParent()
            )
            .method_46434(startX + panelWidth - buttonWidth - 20, startY + panelHeight - 30, buttonWidth, buttonHeight)
            .method_46431());
    }

    /**
     * This is the single exit path shared by both buttons and method_25419; it does nothing when
     * method_1551 returns null.
     */
    private void closeToParent() {
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.method_1507(parent);
        }
    }

    @Override
    public void method_25419() {
        closeToParent();
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The superclass background is called by name since this class's override is empty, and
        // the panel is drawn over it.
        super.method_25420(context, mouseX, mouseY, delta);
        int panelWidth = 260;
        int panelHeight = 140;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;

        context.method_25294(startX, startY, startX + panelWidth, startY + panelHeight, 0xE0202020);
        context.method_49601(startX, startY, panelWidth, panelHeight, 0xFFFFFFFF);

        // Text rows go at startY+10, +28, +42 and, for the ID, +56, all above the buttons at +110.
        int y = startY + 10;
        class_2561 titleText = class_2561.method_43470("Ist das dein BdT?");
        int titleWidth = this.field_22793.method_27525(titleText);
        context.method_27535(this.field_22793, titleText, startX + (panelWidth - titleWidth) / 2, y, 0xFFFFFF);
        y += 18;

        context.method_27535(this.field_22793, class_2561.method_43470("Deine Eingabe: ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(originalInput).method_27692(class_124.field_1068)), startX + 14, y, 0xFFFFFF);
        y += 14;

        context.method_27535(this.field_22793, class_2561.method_43470("API Vorschlag: ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(resolvedName).method_27692(class_124.field_1065)), startX + 14, y, 0xFFFFFF);
        y += 14;

        // The ID row appears only for a non-null, non-blank ID; originalInput and resolvedName are
        // drawn without such a check.
        if (resolvedId != null && !resolvedId.isBlank()) {
            context.method_27535(this.field_22793, class_2561.method_43470("Eintrag-ID: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(resolvedId).method_27692(class_124.field_1075)), startX + 14, y, 0xFFFFFF);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        // This screen does not pause the game.
        return false;
    }
}
