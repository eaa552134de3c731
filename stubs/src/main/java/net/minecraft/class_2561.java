// Stand-in for Minecraft's class_2561 (Text): a string with a style and appended siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    // getStyle
    class_2583 method_10866();

    // getSiblings
    List<class_2561> method_10855();

    default class_5481 method_30937() {
        return new class_5481(this);
    }
}
