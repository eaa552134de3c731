// Stand-in for Minecraft's class_1799 (ItemStack): item and count; its component changes are always empty.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private final int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return count;
    }

    public int method_7914() {
        return item.maxCount;
    }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count);
    }

    /**
     * Gives only the item's name; Minecraft's stack name takes a custom name component first.
     */
    public class_2561 method_7964() {
        return item.method_63680();
    }

    public class_9326 method_57380() {
        return class_9326.field_49588;
    }
}
