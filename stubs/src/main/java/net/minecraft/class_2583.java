// Stand-in for Minecraft's class_2583 (Style): a colour, which the stand-in game shows after each coloured text.
package net.minecraft;

public final class class_2583 {
    static final class_2583 EMPTY = new class_2583(null);
    private final class_5251 color;

    private class_2583(class_5251 color) {
        this.color = color;
    }

    // getColor (null when unset)
    public class_5251 method_10973() {
        return color;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color);
    }

    // Formattings without a colour (bold) keep the style as it is.
    class_2583 with(class_124 formatting) {
        Integer rgb = formatting.method_532();
        return rgb != null ? new class_2583(class_5251.method_27717(rgb)) : this;
    }
}
