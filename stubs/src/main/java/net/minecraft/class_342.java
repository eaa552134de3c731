// Stand-in for Minecraft's class_342 (TextFieldWidget): text with a max length; typing and backspace edit it while focused and editable.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> changedListener;
    private BiFunction<String, Integer, class_5481> renderTextProvider = (string, firstCharacterIndex) -> class_2561.method_43470(string).method_30937();

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.font = font;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onChanged();
    }

    public String method_1882() {
        return text;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1854(BiFunction<String, Integer, class_5481> renderTextProvider) {
        this.renderTextProvider = renderTextProvider;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25365(true);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive()) return false;
        if (text.length() < maxLength) {
            // Text only grows at its end, and any char is accepted; the real field inserts at a
            // cursor, replaces a selection and rejects invalid characters.
            text += chr;
            onChanged();
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only Backspace edits here; the real field also handles Delete, arrows, Home/End and
        // clipboard keys.
        if (!isActive() || keyCode != 259) return false;
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            onChanged();
        }
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // The whole text goes to the provider with start index 0, not the visible slice.
        context.method_35720(font, renderTextProvider.apply(text, 0), method_46426() + 4, method_46427() + (field_22759 - 8) / 2,
                editable ? 0xE0E0E0 : 0x707070);
    }

    private boolean isActive() {
        return field_22764 && method_25370() && editable;
    }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }
}
