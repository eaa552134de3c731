// Stand-in for Minecraft's class_1802 (Items): the item constants the mod names.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = class_7923.field_41178.method_63535(class_2960.method_60654("air"));
    public static final class_1792 field_8529 = class_7923.field_41178.method_63535(class_2960.method_60654("written_book"));

    private class_1802() {
    }
}
