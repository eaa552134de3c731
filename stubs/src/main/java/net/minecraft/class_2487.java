// Stand-in for Minecraft's class_2487 (NbtCompound): named elements in insertion order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public final class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    @Override
    public String method_10714() {
        StringJoiner string = new StringJoiner(",", "{", "}");
        // Keys stay in insertion order and strings come out bare; Minecraft's compound uses a hash
        // map and quotes strings.
        entries.forEach((key, element) -> string.add(key + ":" + element.method_10714()));
        return string.toString();
    }
}
