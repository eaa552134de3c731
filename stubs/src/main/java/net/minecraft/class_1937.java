// Stand-in for Minecraft's class_1937 (World): block states and the registry manager.
package net.minecraft;

public abstract class class_1937 {
    private final class_5455 registryManager = new class_5455() {
    };

    public abstract class_2680 method_8320(class_2338 pos);

    public class_5455 method_30349() {
        return registryManager;
    }
}
