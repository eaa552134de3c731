// Stand-in for Minecraft's class_357 (SliderWidget): a click sets the value from the mouse position, then updates the message and applies it.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - method_46426()) / field_22758));
        method_25346();
        method_25344();
    }
}
