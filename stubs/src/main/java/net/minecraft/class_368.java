// Stand-in for Minecraft's class_368 (Toast).
package net.minecraft;

public interface class_368 {
}
