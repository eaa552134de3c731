// Stand-in for Minecraft's class_6903 (RegistryOps): registry-aware ops that pass every call on to the wrapped ops.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.Map;

public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    class_6903(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createMap(Map<T, T> map) {
        return delegate.createMap(map);
    }
}
