// Stand-in for Minecraft's class_9922 (ObjectAllocator): an empty placeholder passed to the world renderer.
package net.minecraft;

public class class_9922 {
}
