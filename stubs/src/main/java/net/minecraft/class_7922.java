// Stand-in for Minecraft's class_7922 (DefaultedRegistry): ids to entries in registration order; unknown ids give the default entry.
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class class_7922<T> implements Iterable<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final class_2960 defaultId;

    class_7922(String defaultId) {
        this.defaultId = defaultId == null ? null : class_2960.method_60654(defaultId);
    }

    <V extends T> V add(String path, V entry) {
        class_2960 id = class_2960.method_60654(path);
        entries.put(id, entry);
        ids.put(entry, id);
        return entry;
    }

    public class_2960 method_10221(T entry) {
        // An entry that was never added gives null in this stub, unlike Minecraft's defaulted
        // registry, which returns the default id.
        return ids.get(entry);
    }

    public T method_63535(class_2960 id) {
        T entry = entries.get(id);
        return entry != null ? entry : entries.get(defaultId);
    }

    public boolean method_10250(class_2960 id) {
        return entries.containsKey(id);
    }

    public Stream<T> method_10220() {
        return entries.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return entries.values().iterator();
    }
}
