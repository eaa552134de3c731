// Stand-in for Minecraft's class_1661 (PlayerInventory): only passed along to container screens.
package net.minecraft;

public class class_1661 {
    public class_1661(class_746 player) {
    }
}
