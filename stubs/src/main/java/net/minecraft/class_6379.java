// Stand-in for Minecraft's class_6379 (Selectable): a marker for elements that can be navigated to.
package net.minecraft;

public interface class_6379 {
}
