// Stand-in for Minecraft's class_304 (KeyBinding): counts presses the host makes; method_1436 consumes one.
package net.minecraft;

public class class_304 {
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    // Host hooks
    public void press() {
        timesPressed++;
    }

    public int getBoundKey() {
        return code;
    }
}
