// Stand-in for Minecraft's class_5348 (StringVisitable): anything with a plain string.
package net.minecraft;

public interface class_5348 {
    String getString();
}
