// Stand-in for Minecraft's class_156 (Util): the operating system's URL opener reports the address instead of starting a browser.
package net.minecraft;

public final class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    private class_156() {
    }

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    public static class class_158 {
        public void method_670(String url) {
            class_310.method_1551().report("opened URL: " + url);
        }
    }
}
