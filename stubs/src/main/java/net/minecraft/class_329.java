// Stand-in for Minecraft's class_329 (InGameHud): titles are reported, chat goes through class_338.
package net.minecraft;

public class class_329 {
    private final class_338 chatHud = new class_338();

    public void method_34001(int fadeInTicks, int stayTicks, int fadeOutTicks) {
        // Title timing has no effect on the reported lines.
    }

    public void method_34004(class_2561 title) {
        class_310.method_1551().report("title: " + title.getString());
    }

    public void method_34002(class_2561 subtitle) {
        class_310.method_1551().report("subtitle: " + subtitle.getString());
    }

    public class_338 method_1743() {
        return chatHud;
    }
}
