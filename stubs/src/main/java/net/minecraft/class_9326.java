// Stand-in for Minecraft's class_9326 (ComponentChanges): component id -> value, encoded as a map of strings.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_9326 {
    public static final class_9326 field_49588 = new class_9326(Map.of());
    public static final Codec<class_9326> field_49589 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_9326 input) {
            Map<T, T> map = new LinkedHashMap<>();
            // Writes each value as a plain string, while Minecraft encodes each value with its
            // component type's own codec.
            input.changes.forEach((id, value) -> map.put(ops.createString(id), ops.createString(value)));
            return DataResult.success(ops.createMap(map));
        }
    };
    private final Map<String, String> changes;

    class_9326(Map<String, String> changes) {
        this.changes = changes;
    }
}
