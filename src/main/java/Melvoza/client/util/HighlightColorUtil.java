/*
 * Validates and normalises six-digit hex colour strings and splits them into red, green and blue
 * fractions. normalizeHex replaces any input that isValidHex rejects with DEFAULT_COLOR. As a
 * result, toNormalizedRgb always parses six valid hex digits.
 */
package Melvoza.client.util;

import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class HighlightColorUtil {

    /**
     * Accepts exactly six hex digits with an optional leading #; three-digit shorthand and
     * eight-digit alpha forms fail.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("^#?[0-9a-fA-F]{6}$");
    public static final String DEFAULT_COLOR = "#FFAA00";

    private HighlightColorUtil() {
    }

    public static boolean isValidHex(String value) {
        if (value == null) {
            return false;
        }
        return HEX_PATTERN.matcher(value.trim()).matches();
    }

    public static String normalizeHex(String value) {
        if (!isValidHex(value)) {
            return DEFAULT_COLOR;
        }

        String trimmed = value.trim();
        if (trimmed.charAt(0) != '#') {
            trimmed = "#" + trimmed;
        }

        return trimmed.toUpperCase(Locale.ROOT);
    }

    public static float[] toNormalizedRgb(String value) {
        String normalized = normalizeHex(value);
        // Example: #FFAA00 parses to 0xFFAA00, giving 1.0, about 0.667 and 0.0.
        int rgb = Integer.parseInt(normalized.substring(1), 16);

        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;

        return new float[] {Math.max(r, 0.0f), Math.max(g, 0.0f), Math.max(b, 0.0f)};
    }
}
