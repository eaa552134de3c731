// Stand-in for Minecraft's class_370 (SystemToast): a title and a description.
package net.minecraft;

public class class_370 implements class_368 {
    private final class_2561 title;
    private final class_2561 description;

    /**
     * The toast type is dropped here, and toString exists only in this stub.
     */
    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.title = title;
        this.description = description;
    }

    public static void method_1990(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        manager.method_1999(new class_370(type, title, description));
    }

    @Override
    public String toString() {
        return title.getString() + " | " + description.getString();
    }

    public enum class_9037 {
        field_47588
    }
}
