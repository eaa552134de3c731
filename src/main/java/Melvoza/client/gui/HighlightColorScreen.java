/*
 * Lets the player edit the highlight color as a #RRGGBB string and shows a live preview of it.
 * Setup seeds the text field from the config, and any edit clears the error text. Save checks the
 * value with HighlightColorUtil, stores the normalized form, saves the config and returns to the
 * parent screen; an invalid value only sets the error message. Cancel and closing both return to
 * the parent without saving.
 */
package Melvoza.client.gui;

import Melvoza.client.config.ConfigManager;
import Melvoza.client.config.ModConfig;
import Melvoza.client.util.HighlightColorUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class HighlightColorScreen extends class_437 {
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 220;

    private final class_437 parent;
    private class_342 hexField;
    private String errorMessage;
    /**
     * Computed in setup and reused by the draw methods, which therefore depend on setup having
     * run.
     */
    private int panelX;
    private int panelY;

    public HighlightColorScreen(class_437 parent) {
        super(class_2561.method_43470("Highlight-Farbe"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        ModConfig config = ConfigManager.getConfig();
        this.panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        this.panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
        int centerX = this.panelX + PANEL_WIDTH / 2;

        this.hexField = new class_342(
            this.field_22793,
            centerX - 80,
            this.panelY + 64,
            160,
            20,
            class_2561.method_43470("Hex-Farbe")
        );
        this.hexField.method_1852(config.highlightColorHex);
        this.hexField.method_1863(value -> this.errorMessage = null);
        // Seven characters fit # plus six hex digits.
        this.hexField.method_1880(7);
        // Added with method_25429 rather than method_37063 like the buttons, and drawn explicitly
        // in the draw method.
        this.method_25429(this.hexField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Speichern"), button -> {
            if (HighlightColorUtil.isValidHex(this.hexField.method_1882())) {
                // Mutates the config object fetched at setup, then writes it out before leaving.
                config.highlightColorHex = HighlightColorUtil.normalizeHex(this.hexField.method_1882());
                ConfigManager.saveConfig();
                this.field_22787.method_1507(this.parent);
            } else {
                this.errorMessage = "Bitte einen Hexwert im Format #RRGGBB eingeben.";
            }
        }).method_46434(centerX - 102, this.panelY + 168, 90, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Abbrechen"), button -> {
            this.field_22787.method_1507(this.parent);
        }).method_46434(centerX + 12, this.panelY + 168, 90, 20).method_46431());
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25294(this.panelX, this.panelY, this.panelX + PANEL_WIDTH, this.panelY + PANEL_HEIGHT, 0xE0202020);
        context.method_49601(this.panelX, this.panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.panelX + PANEL_WIDTH / 2;
        context.method_27534(this.field_22793, this.field_22785, centerX, this.panelY + 16, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Hex-Farbe (z.B. #FFAA00)").method_27692(class_124.field_1080), centerX, this.panelY + 40, 0xFFFFFF);

        this.hexField.method_25394(context, mouseX, mouseY, delta);
        // Redrawn every frame from the unsaved text; drawPreview relies on normalizeHex returning
        // # followed by hex digits for whatever the field holds, since parseInt would otherwise
        // throw.
        drawPreview(context, this.hexField.method_1882(), this.panelY + 110);

        if (this.errorMessage != null) {
            context.method_27534(this.field_22793, class_2561.method_43470(this.errorMessage).method_27692(class_124.field_1061), centerX, this.panelY + 150, 0xFFFFFF);
        }
    }

    private void drawPreview(class_332 context, String input, int y) {
        String normalized = HighlightColorUtil.normalizeHex(input);
        int rgb = Integer.parseInt(normalized.substring(1), 16);
        // Forces full alpha; for example, #FFAA00 gives 0xFFFFAA00.
        int argb = 0xFF000000 | rgb;
        int previewWidth = 120;
        int previewHeight = 24;
        int previewX = this.panelX + (PANEL_WIDTH - previewWidth) / 2;

        context.method_27534(this.field_22793, class_2561.method_43470("Vorschau:"), this.panelX + PANEL_WIDTH / 2, y - 14, 0xFFFFFF);
        context.method_25294(previewX, y, previewX + previewWidth, y + previewHeight, argb);
        context.method_49601(previewX, y, previewWidth, previewHeight, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470(normalized), this.panelX + PANEL_WIDTH / 2, y + previewHeight + 6, 0xFFFFFF);
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen instead of leaving no screen open.
        class_310.method_1551().method_1507(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
