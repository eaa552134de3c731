// Stand-in for Minecraft's class_2509 (NbtOps): builds NBT strings and compounds.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.Map;

public final class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }

    @Override
    public class_2520 createString(String value) {
        return class_2519.method_23256(value);
    }

    @Override
    public class_2520 createMap(Map<class_2520, class_2520> map) {
        class_2487 compound = new class_2487();
        map.forEach((key, value) -> compound.method_10566(key.method_10714(), value));
        return compound;
    }
}
