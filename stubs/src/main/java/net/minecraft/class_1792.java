// Stand-in for Minecraft's class_1792 (Item): a name and a max stack size.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final String name;
    final int maxCount;

    public class_1792(String name, int maxCount) {
        this.name = name;
        this.maxCount = maxCount;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    public class_2561 method_63680() {
        return class_2561.method_43470(name);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    // Stand-in for TooltipContext: the registry lookup a tooltip is built with, or null.
    public interface class_9635 {
        class_9635 field_51353 = () -> null;

        class_7225.class_7874 method_59527();

        static class_9635 method_59528(class_7225.class_7874 registryLookup) {
            return () -> registryLookup;
        }
    }
}
