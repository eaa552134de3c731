// Stand-in for Minecraft's class_1826 (SpawnEggItem): the egg item of an entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1826 extends class_1792 {
    private static final Map<class_1299<?>, class_1826> SPAWN_EGGS = new HashMap<>();

    public class_1826(class_1299<?> type, String name) {
        super(name, 64);
        SPAWN_EGGS.put(type, this);
    }

    public static class_1826 method_8019(class_1299<?> type) {
        return SPAWN_EGGS.get(type);
    }
}
