// Stand-in for Minecraft's class_327 (TextRenderer): 9 px lines, 6 px per character, word wrapping.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public int method_1727(String string) {
        // Every character counts 6 px here; Minecraft's real renderer adds up each glyph's own
        // width instead.
        return string.length() * 6;
    }

    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && method_1727(line + " " + word) > width) {
                lines.add(class_2561.method_43470(line.toString()).method_30937());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(class_2561.method_43470(line.toString()).method_30937());
        return lines;
    }
}
