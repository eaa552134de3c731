// Stand-in for Minecraft's class_2520 (NbtElement).
package net.minecraft;

public interface class_2520 {
    // asString
    String method_10714();
}
