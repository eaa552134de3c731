// Stand-in for Minecraft's class_4265 (ElementListWidget): a scrollable column of fixed-height rows; clicks go to the row under the mouse.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class class_4265<E extends class_4265.class_4266<E>> extends class_339 {
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollY;
    private E selected;

    public class_4265(class_310 client, int width, int height, int top, int itemHeight) {
        super(0, top, width, height, class_2561.method_43470(""));
        this.itemHeight = itemHeight;
    }

    public void method_25314(Collection<E> newEntries) {
        entries.clear();
        entries.addAll(newEntries);
        selected = null;
    }

    public void method_44382(double scrollY) {
        this.scrollY = Math.max(0, Math.min(scrollY, entries.size() * itemHeight + 8 - field_22759));
    }

    public int method_25322() {
        return 220;
    }

    public E method_25336() {
        return selected;
    }

    public List<E> method_25396() {
        return entries;
    }

    protected final E method_25308(double x, double y) {
        int rowLeft = rowLeft();
        int offset = (int) Math.floor(y - method_46427()) + (int) scrollY - 4;
        int index = offset / itemHeight;
        boolean inRow = x >= rowLeft && x <= rowLeft + method_25322() && offset >= 0 && index < entries.size();
        return inRow ? entries.get(index) : null;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        E entry = method_25405(mouseX, mouseY) ? method_25308(mouseX, mouseY) : null;
        if (entry == null || !entry.method_25402(mouseX, mouseY, button)) return false;
        // A handled click makes the entry the selected one here; the real list makes it the
        // focused child instead.
        selected = entry;
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        E hovered = method_25405(mouseX, mouseY) ? method_25308(mouseX, mouseY) : null;
        // Only rows are drawn: no scrollbar, no selection outline and no clipping, all of which
        // the real list adds.
        for (int index = 0; index < entries.size(); index++) {
            int rowTop = method_46427() + 4 + index * itemHeight - (int) scrollY;
            if (rowTop + itemHeight < method_46427() || rowTop > method_46427() + field_22759) continue;
            E entry = entries.get(index);
            entry.method_25343(context, index, rowTop, rowLeft(), method_25322(), itemHeight, mouseX, mouseY, entry == hovered, delta);
        }
    }

    private int rowLeft() {
        return method_46426() + field_22758 / 2 - method_25322() / 2;
    }

    public abstract static class class_4266<E extends class_4266<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX,
                                          int mouseY, boolean hovered, float tickDelta);
    }
}
