// Stand-in for Minecraft's class_490 (InventoryScreen): its entity preview is recorded as a text naming the entity type.
package net.minecraft;

public class class_490 {
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale, float mouseX, float mouseY,
                                   class_1309 entity) {
        context.text(x1, y1, "[entity " + class_7923.field_41177.method_10221(entity.method_5864()) + "]");
    }
}
