// Stand-in for Minecraft's class_437 (Screen): children, drawables and focus; mouse and key input go to the child under the mouse or the focused one.
// Rendering draws the screen background, then the drawables.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    // Host hook: whether Shift is held, read by method_25442.
    public static boolean shiftDown;
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T drawableElement) {
        drawables.add(drawableElement);
        return method_25429(drawableElement);
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    // The background is nearly opaque: what was drawn before it is hidden, so the record starts again.
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.drawn.clear();
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    // The topmost (last added) child under the mouse gets the focus and the click.
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The real screen asks children in added order and focuses only the one whose own click
        // returns true; here focus moves before the child's click, even if it then declines.
        for (int i = children.size() - 1; i >= 0; i--) {
            class_364 child = children.get(i);
            if (child.method_25405(mouseX, mouseY)) {
                method_25395(child);
                return child.method_25402(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // No dragging flag or button check is kept; the real screen forwards only left-button
        // drags that began with a handled click.
        return focused != null && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The real screen sends a release to the element under the mouse, not to the focused one.
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Tab and arrow keys do not move focus here as they do on the real screen.
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public void method_25432() {
    }

    public static boolean method_25442() {
        return shiftDown;
    }
}
