// Stand-in for Minecraft's class_2583 (Style): a colour and a bold flag, queryable by tests.
package net.minecraft;

public final class class_2583 {
    static final class_2583 EMPTY = new class_2583(null, false);
    private final class_5251 color;
    private final boolean bold;

    private class_2583(class_5251 color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    // getColor (null when unset)
    public class_5251 method_10973() {
        return color;
    }

    // isBold
    public boolean method_10984() {
        return bold;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold);
    }

    class_2583 with(class_124 formatting) {
        Integer rgb = formatting.method_532();
        return rgb != null ? new class_2583(class_5251.method_27717(rgb), bold) : new class_2583(color, true);
    }
}
