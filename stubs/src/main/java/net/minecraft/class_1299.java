// Stand-in for Minecraft's class_1299 (EntityType): a name and a factory for its entities.
package net.minecraft;

import java.util.function.Function;

public class class_1299<T extends class_1297> {
    private final String name;
    private final Function<class_1299<T>, T> factory;

    public class_1299(String name, Function<class_1299<T>, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    public class_2561 method_5897() {
        return class_2561.method_43470(name);
    }

    public T method_5883(class_1937 world, class_3730 reason) {
        return factory.apply(this);
    }
}
