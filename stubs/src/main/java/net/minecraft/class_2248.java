// Stand-in for Minecraft's class_2248 (Block): a name, its item and one default state.
package net.minecraft;

public class class_2248 implements class_1935 {
    private final String name;
    private final class_1792 item;
    private final class_2680 defaultState;

    public class_2248(String name, class_1792 item, boolean air, boolean opaqueFullCube) {
        this.name = name;
        this.item = item;
        this.defaultState = new class_2680(this, air, opaqueFullCube);
    }

    public class_5250 method_9518() {
        // A literal name here; Minecraft gives a translatable text built from the block's
        // translation key.
        return class_2561.method_43470(name);
    }

    @Override
    public class_1792 method_8389() {
        return item;
    }

    public class_2680 method_9564() {
        return defaultState;
    }
}
