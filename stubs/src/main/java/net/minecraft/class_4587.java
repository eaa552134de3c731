// Stand-in for Minecraft's class_4587 (MatrixStack): a 2D translate/scale stack applied to recorded draw positions.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] matrix = {1, 0, 1, 0}; // scaleX, translateX, scaleY, translateY

    public void method_22903() {
        stack.push(matrix.clone());
    }

    public void method_22909() {
        matrix = stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        matrix[1] += matrix[0] * x;
        matrix[3] += matrix[2] * y;
    }

    public void method_22905(float x, float y, float z) {
        matrix[0] *= x;
        matrix[2] *= y;
    }

    String point(int x, int y) {
        return "(" + Math.round(matrix[0] * x + matrix[1]) + "," + Math.round(matrix[2] * y + matrix[3]) + ")";
    }
}
