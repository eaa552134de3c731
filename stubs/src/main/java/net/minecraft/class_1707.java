// Stand-in for Minecraft's class_1707 (GenericContainerScreenHandler): the chest inventory behind a container screen.
package net.minecraft;

public class class_1707 {
    private final class_1263 inventory;

    public class_1707(class_1263 inventory) {
        this.inventory = inventory;
    }

    public class_1263 method_7629() {
        return inventory;
    }
}
