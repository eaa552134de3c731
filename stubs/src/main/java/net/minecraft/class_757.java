// Stand-in for Minecraft's class_757 (GameRenderer): an empty placeholder passed to the world renderer.
package net.minecraft;

public class class_757 {
}
