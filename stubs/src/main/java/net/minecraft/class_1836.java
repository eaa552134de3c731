// Stand-in for Minecraft's class_1836 (TooltipType).
package net.minecraft;

public enum class_1836 {
    field_41070 // BASIC
}
