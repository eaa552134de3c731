/*
 * Builds a centred settings panel with sliders for the highlight hue, distance, rescan interval
 * and particle amount, plus a colour preview, a button to the hex-entry screen and a Fertig
 * button. Each slider maps its 0..1 position to a value through hueToRgb or toValue, writes it
 * into the shared ModConfig from ConfigManager and saves at once. toSliderValue and
 * getHueValueFromConfig map the stored values back to starting positions. method_25426 sets panelX
 * and panelY, and method_25394 reuses them to draw the panel and swatch behind the widgets.
 */
package Melvoza.client.gui;

import Melvoza.client.config.ConfigManager;
import Melvoza.client.config.ModConfig;
import Melvoza.client.util.HighlightColorUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Einstellungen fuer das Highlighting.
 */
@Environment(EnvType.CLIENT)
public class HighlightSettingsScreen extends class_437 {

    /**
     * The sliders sit at panelY+36, +62, +88 and +114 (spacing 26), so the last one ends at +134,
     * above the preview label at +142.
     */
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 240;
    private static final int SLIDER_WIDTH = 200;
    private static final int SLIDER_HEIGHT = 20;

    /**
     * These are the inclusive bounds that toValue and toSliderValue clamp to; a stored distance
     * outside them starts the slider at an end, but the label still shows the raw stored number
     * until the slider moves.
     */
    private static final int MIN_DISTANCE = 8;
    private static final int MAX_DISTANCE = 128;

    private static final int MIN_RESCAN_SECONDS = 5;
    private static final int MAX_RESCAN_SECONDS = 60;

    /**
     * With this range of 4, each quarter of slider travel is one step; position 0.6 gives round(1
     * + 2.4) = 3.
     */
    private static final int MIN_PARTICLE_AMOUNT = 1;
    private static final int MAX_PARTICLE_AMOUNT = 5;

    private final class_437 parent;
    /**
     * The constructor fetches this once and all sliders write into it; method_25394 reads
     * highlightColorHex from it on every frame.
     */
    private final ModConfig config;

    /**
     * These are set in method_25426 and read by method_25394, so drawing relies on method_25426
     * having run first.
     */
    private int panelX;
    private int panelY;

    public HighlightSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("BdT Highlight"));
        this.parent = parent;
        this.config = ConfigManager.getConfig();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // For example, a 480x270 screen gives panelX = 110 and panelY = 15.
        panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        panelY = (this.field_22790 - PANEL_HEIGHT) / 2;

        int centerX = panelX + PANEL_WIDTH / 2;
        int sliderX = centerX - SLIDER_WIDTH / 2;
        int startY = panelY + 36;
        int spacing = 26;

        // The position is hue/360, so both ends map to red through the modulo in hueToRgb, and
        // this slider can only pick fully saturated, full-brightness colours.
        class_357 colorSlider = new class_357(
            sliderX, startY,
            SLIDER_WIDTH, SLIDER_HEIGHT,
            class_2561.method_43470(""),
            getHueValueFromConfig()
        ) {
            @Override
            protected void method_25346() {
                // Position 0.5 gives hue 180, which hueToRgb turns into 0x00FFFF and the label
                // shows as #00FFFF.
                int rgb = hueToRgb(this.field_22753 * 360.0);
                String hex = formatHex(rgb);
                this.method_25355(class_2561.method_43470("Highlight-Farbe: " + hex));
            }

            @Override
            protected void method_25344() {
                int rgb = hueToRgb(this.field_22753 * 360.0);
                // A pale or dark colour typed in HighlightColorScreen is replaced here by the
                // saturated colour of the chosen hue as soon as the slider moves.
                config.highlightColorHex = HighlightColorUtil.normalizeHex(formatHex(rgb));
                ConfigManager.saveConfig();
            }
        };
        // The label shows the stored hex as it is, not the hue-only colour derived from the
        // position, so a grey or pale stored colour appears unchanged.
        colorSlider.method_25355(class_2561.method_43470("Highlight-Farbe: " + config.highlightColorHex));
        this.method_37063(colorSlider);

        class_357 distanceSlider = new class_357(
            sliderX, startY + spacing,
            SLIDER_WIDTH, SLIDER_HEIGHT,
            class_2561.method_43470(""),
            toSliderValue(config.highlightDistance, MIN_DISTANCE, MAX_DISTANCE)
        ) {
            @Override
            protected void method_25346() {
                int distance = toValue(this.field_22753, MIN_DISTANCE, MAX_DISTANCE);
                this.method_25355(class_2561.method_43470("Distanz: " + distance + " Bl\u00f6cke"));
            }

            @Override
            protected void method_25344() {
                // Position 0.5 stores 8 + 0.5 * 120 = 68 blocks.
                config.highlightDistance = toValue(this.field_22753, MIN_DISTANCE, MAX_DISTANCE);
                ConfigManager.saveConfig();
            }
        };
        distanceSlider.method_25355(class_2561.method_43470("Distanz: " + config.highlightDistance + " Bl\u00f6cke"));
        this.method_37063(distanceSlider);

        class_357 rescanSlider = new class_357(
            sliderX, startY + spacing * 2,
            SLIDER_WIDTH, SLIDER_HEIGHT,
            class_2561.method_43470(""),
            toSliderValue(config.highlightRescanSeconds, MIN_RESCAN_SECONDS, MAX_RESCAN_SECONDS)
        ) {
            @Override
            protected void method_25346() {
                int seconds = toValue(this.field_22753, MIN_RESCAN_SECONDS, MAX_RESCAN_SECONDS);
                this.method_25355(class_2561.method_43470("Aktualisierung: " + seconds + "s"));
            }

            @Override
            protected void method_25344() {
                // Position 0.5 gives 5 + 0.5 * 55 = 32.5, which Math.round turns into 33 seconds.
                config.highlightRescanSeconds = toValue(this.field_22753, MIN_RESCAN_SECONDS, MAX_RESCAN_SECONDS);
                ConfigManager.saveConfig();
            }
        };
        rescanSlider.method_25355(class_2561.method_43470("Aktualisierung: " + config.highlightRescanSeconds + "s"));
        this.method_37063(rescanSlider);

        class_357 particleSlider = new class_357(
            sliderX, startY + spacing * 3,
            SLIDER_WIDTH, SLIDER_HEIGHT,
            class_2561.method_43470(""),
            toSliderValue(config.highlightParticleAmount, MIN_PARTICLE_AMOUNT, MAX_PARTICLE_AMOUNT)
        ) {
            @Override
            protected void method_25346() {
                int amount = toValue(this.field_22753, MIN_PARTICLE_AMOUNT, MAX_PARTICLE_AMOUNT);
                this.method_25355(class_2561.method_43470("Partikel: " + amount + "x"));
            }

            @Override
            protected void method_25344() {
                config.highlightParticleAmount = toValue(this.field_22753, MIN_PARTICLE_AMOUNT, MAX_PARTICLE_AMOUNT);
                ConfigManager.saveConfig();
            }
        };
        particleSlider.method_25355(class_2561.method_43470("Partikel: " + config.highlightParticleAmount + "x"));
        this.method_37063(particleSlider);

        // Free row between the preview swatch (ends at +168) and Fertig (+212)
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Hex-Farbe eingeben"),
                button -> this.field_22787.method_1507(new HighlightColorScreen(this))
            )
            .method_46434(centerX - 60, panelY + 182, 120, 20)
            .method_46431());

        // Fertig goes through method_25419 and returns to the parent; the sliders have already
        // saved every change.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Fertig"),
                button -> this.method_25419()
            )
            .method_46434(centerX - 50, panelY + PANEL_HEIGHT - 28, 100, 20)
            .method_46431());
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The superclass version is called by name because this class's own method_25420 draws
        // nothing; it runs before the panel so the panel sits on top.
        super.method_25420(context, mouseX, mouseY, delta);

        context.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xE0202020);
        context.method_49601(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xFFFFFFFF);

        int titleX = panelX + (PANEL_WIDTH - this.field_22793.method_27525(this.field_22785)) / 2;
        context.method_27535(this.field_22793, this.field_22785, titleX, panelY + 10, 0xFFFFFF);

        // The colour is parsed again on every frame, so the swatch follows slider moves and any
        // change made in HighlightColorScreen.
        int previewColor = parseHexColor(config.highlightColorHex);
        int swatchSize = 120;
        int swatchHeight = 14;
        int swatchX = panelX + (PANEL_WIDTH - swatchSize) / 2;
        int swatchY = panelY + 154;
        context.method_27534(this.field_22793, class_2561.method_43470("Vorschau"), panelX + PANEL_WIDTH / 2, swatchY - 12, 0xFFFFFF);
        // parseHexColor returns only 24 RGB bits, so a full alpha byte is ORed in; without it the
        // fill's alpha would be zero.
        context.method_25294(swatchX, swatchY, swatchX + swatchSize, swatchY + swatchHeight, 0xFF000000 | previewColor);
        context.method_49601(swatchX, swatchY, swatchSize, swatchHeight, 0xFFFFFFFF);

        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // Returning false means this screen does not pause the game.
        return false;
    }

    /**
     * The stored RGB is split into channels scaled to 0..1 and the hue is returned as a fraction
     * of 360; #FF8000 gives about 30 degrees, a position of about 0.084.
     */
    private double getHueValueFromConfig() {
        int rgb = parseHexColor(config.highlightColorHex);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        double hue = rgbToHue(r / 255.0, g / 255.0, b / 255.0);
        return hue / 360.0;
    }

    /**
     * The result is in degrees within [0, 360); greys, where max equals min, return 0 (red), so a
     * grey colour starts the slider at its left end.
     */
    private static double rgbToHue(double r, double g, double b) {
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double delta = max - min;
        if (delta == 0.0) return 0.0;

        double hue;
        if (max == r) {
            // Java's % keeps the sign, so (1, 0, 0.5) gives -0.5 and then -30 degrees, which the
            // final check lifts to 330.
            hue = (g - b) / delta % 6.0;
        } else if (max == g) {
            hue = (b - r) / delta + 2.0;
        } else {
            hue = (r - g) / delta + 4.0;
        }
        hue *= 60.0;
        if (hue < 0.0) hue += 360.0;
        return hue;
    }

    /**
     * Saturation and value are fixed at 1, so m is 0 and each result has one channel at 255 and
     * one at 0; hue 30 gives x = 0.5, so (255, 128, 0) once 127.5 is rounded up.
     */
    private static int hueToRgb(double hue) {
        double h = hue % 360.0;
        double s = 1.0;
        double v = 1.0;

        double c = v * s;
        double x = c * (1.0 - Math.abs((h / 60.0) % 2 - 1.0));
        double m = v - c;

        double r = 0.0, g = 0.0, b = 0.0;
        if (h < 60) {
            r = c; g = x; b = 0.0;
        } else if (h < 120) {
            r = x; g = c; b = 0.0;
        } else if (h < 180) {
            r = 0.0; g = c; b = x;
        } else if (h < 240) {
            r = 0.0; g = x; b = c;
        } else if (h < 300) {
            r = x; g = 0.0; b = c;
        } else {
            r = c; g = 0.0; b = x;
        }

        int ri = (int) Math.round((r + m) * 255.0);
        int gi = (int) Math.round((g + m) * 255.0);
        int bi = (int) Math.round((b + m) * 255.0);
        // The channels are packed as 0xRRGGBB with no alpha byte.
        return (ri << 16) | (gi << 8) | bi;
    }

    /**
     * The first character of the normalized string is dropped and the rest is parsed as base 16; a
     * remainder that is not valid hex makes Integer.parseInt throw NumberFormatException.
     */
    private static int parseHexColor(String hex) {
        String normalized = HighlightColorUtil.normalizeHex(hex);
        return Integer.parseInt(normalized.substring(1), 16);
    }

    private static String formatHex(int rgb) {
        // The output is six upper-case hex digits with leading zeros, e.g. 0x00FFFF becomes
        // #00FFFF.
        return String.format("#%06X", rgb);
    }

    /**
     * The 0..1 position is mapped onto the inclusive range with rounding and then clamped; when
     * max is not above min, min is returned.
     */
    private static int toValue(double value, int min, int max) {
        if (max <= min) return min;
        int result = (int) Math.round(min + value * (max - min));
        if (result < min) return min;
        if (result > max) return max;
        return result;
    }

    /**
     * This is the inverse of toValue: distance 32 gives (32 - 8) / 120 = 0.2, out-of-range values
     * snap to 0 or 1, and an empty range gives 0.
     */
    private static double toSliderValue(int value, int min, int max) {
        if (max <= min) return 0.0;
        if (value < min) return 0.0;
        if (value > max) return 1.0;
        return (double) (value - min) / (max - min);
    }
}
