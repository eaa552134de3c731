// Stand-in for Minecraft's class_2960 (Identifier): namespace:path, namespace minecraft by default.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    // tryParse: null when the namespace or path has a character that is not allowed
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 1 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]*") ? new class_2960(namespace, path) : null;
    }

    public static class_2960 method_60654(String id) {
        class_2960 identifier = method_12829(id);
        // Throws IllegalArgumentException here; Minecraft throws its own identifier exception.
        if (identifier == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
