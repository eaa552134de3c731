// Stand-in for Minecraft's class_338 (ChatHud): messages are reported as chat lines.
package net.minecraft;

public class class_338 {
    public void method_1812(class_2561 message) {
        class_310.method_1551().report("chat: " + message.getString());
    }
}
