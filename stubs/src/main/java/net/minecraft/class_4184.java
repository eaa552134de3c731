// Stand-in for Minecraft's class_4184 (Camera): an empty placeholder passed to the world renderer.
package net.minecraft;

public class class_4184 {
}
