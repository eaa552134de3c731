// Stand-in for Minecraft's class_124 (Formatting): the colours the mod uses, and bold.
package net.minecraft;

public enum class_124 {
    field_1063(0x555555), // DARK_GRAY
    field_1065(0xFFAA00), // GOLD
    field_1080(0xAAAAAA), // GRAY
    field_1060(0x55FF55), // GREEN
    field_1075(0x55FFFF), // AQUA
    field_1061(0xFF5555), // RED
    field_1054(0xFFFF55), // YELLOW
    field_1068(0xFFFFFF), // WHITE
    field_1067(null); // BOLD

    private final Integer colorValue;

    class_124(Integer colorValue) {
        this.colorValue = colorValue;
    }

    // getColorValue (null for bold)
    public Integer method_532() {
        return colorValue;
    }
}
