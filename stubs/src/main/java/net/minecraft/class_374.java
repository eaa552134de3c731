// Stand-in for Minecraft's class_374 (ToastManager): each toast added is reported.
package net.minecraft;

public class class_374 {
    public void method_1999(class_368 toast) {
        class_310.method_1551().report("toast: " + toast);
    }
}
