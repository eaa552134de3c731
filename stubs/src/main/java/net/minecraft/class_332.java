// Stand-in for Minecraft's class_332 (DrawContext): records every draw as a line of text instead of drawing pixels.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    // Host hook: "text (x,y): ...", "item (x,y): <item id>", "fill (x1,y1,x2,y2) #AARRGGBB", "border (x,y,w,h) #AARRGGBB".
    public final List<String> drawn = new ArrayList<>();
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() {
        return matrices;
    }

    /**
     * Fill and border corners are recorded without the matrix stack, while text and items go
     * through it; the real draw context transforms all of them.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill (%d,%d,%d,%d) #%08X", x1, y1, x2, y2, color));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        drawn.add(String.format("border (%d,%d,%d,%d) #%08X", x, y, width, height, color));
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        text(x, y, text.getString());
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        text(centerX - font.method_27525(text) / 2, y, text.getString());
    }

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        text(x, y, text);
    }

    /**
     * Color and the shadow flag are ignored here, unlike the real method, which draws in that
     * color and adds a shadow when asked.
     */
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        text(x, y, text.getString());
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        text(x, y, text);
    }

    public void method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        text(x, y, text.text().getString());
    }

    public void method_51427(class_1799 stack, int x, int y) {
        drawn.add("item " + matrices.point(x, y) + ": " + class_7923.field_41178.method_10221(stack.method_7909()));
    }

    void text(int x, int y, String text) {
        drawn.add("text " + matrices.point(x, y) + ": " + text);
    }
}
