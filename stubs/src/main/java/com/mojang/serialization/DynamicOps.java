// Stand-in for DataFixerUpper's DynamicOps: builds values of one format (here NBT).
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    T createMap(Map<T, T> map);
}
