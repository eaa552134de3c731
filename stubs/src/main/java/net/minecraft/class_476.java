// Stand-in for Minecraft's class_476 (GenericContainerScreen): a chest screen with rows of 9 slots.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
    public class_476(class_1707 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        field_2779 = 114 + handler.method_7629().method_5439() / 9 * 18;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(field_22793, field_22785, field_2776 + 8, field_2800 + 6, 0x404040, false);
        class_1263 inventory = field_2797.method_7629();
        // Only the chest's own slots are recorded; the real screen also draws its texture and the
        // player's inventory.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) context.method_51427(stack, field_2776 + 8 + slot % 9 * 18, field_2800 + 18 + slot / 9 * 18);
        }
    }
}
