// Stand-in for Minecraft's class_9779 (RenderTickCounter): an empty placeholder passed to the world renderer.
package net.minecraft;

public class class_9779 {
}
