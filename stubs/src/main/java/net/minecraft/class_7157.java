// Stand-in for Minecraft's class_7157 (CommandRegistryAccess); the host may pass null or an empty implementation.
package net.minecraft;

public interface class_7157 {
}
