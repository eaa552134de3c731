/*
 * Shows a small centred menu with three stacked buttons: one opens a multi-select item picker
 * whose result becomes a price-report screen, one opens FeedbackScreen and one closes the menu
 * through method_25419. method_25426 and method_25394 each compute the same 220x140 panel on their
 * own, so both sets of numbers must stay equal or the buttons drift off the drawn box.
 */
package Melvoza.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Kleines Tradecore-Menü.
 */
@Environment(EnvType.CLIENT)
public class LeftMenuScreen extends class_437 {

    private final class_1799 heldStack;

    public LeftMenuScreen(class_1799 heldStack) {
        super(class_2561.method_43470("Tradecore Menü"));
        this.heldStack = heldStack;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int panelWidth = 220;
        int panelHeight = 140;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;

        // The buttons are 180 wide and centred in the panel, stacked at startY+28, +54 and +80,
        // since each row is 20 high plus a 6 px gap.
        int btnW = 180;
        int btnH = 20;
        int gap = 6;

        // Preis melden
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Preis melden"), b -> openPriceSelection())
            .method_46434(startX + (panelWidth - btnW) / 2, startY + 28, btnW, btnH)
            .method_46431());

        // Feedback geben
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Feedback geben"), b -> class_310.method_1551().method_1507(new FeedbackScreen()))
            .method_46434(startX + (panelWidth - btnW) / 2, startY + 28 + (btnH + gap), btnW, btnH)
            .method_46431());

        // Schließen
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Schließen"), b -> this.method_25419())
            .method_46434(startX + (panelWidth - btnW) / 2, startY + 28 + 2 * (btnH + gap), btnW, btnH)
            .method_46431());
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The superclass background is called by name because this class's override is empty; the
        // panel and title are then drawn before the buttons.
        super.method_25420(context, mouseX, mouseY, delta);
        int panelWidth = 220;
        int panelHeight = 140;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;
        context.method_25294(startX, startY, startX + panelWidth, startY + panelHeight, 0xE0202020);
        context.method_49601(startX, startY, panelWidth, panelHeight, 0xFFFFFFFF);

        class_2561 title = class_2561.method_43470("Tradecore").method_27692(class_124.field_1065);
        int tw = this.field_22793.method_27525(title);
        context.method_27535(this.field_22793, title, startX + (panelWidth - tw) / 2, startY + 8, 0xFFFFFF);

        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        // Opening the menu does not pause the game.
        return false;
    }

    /**
     * Opens BlockSelectScreen in multi-select item mode with this menu as parent; its callback
     * turns the selections into PriceTarget entries.
     */
    private void openPriceSelection() {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        client.method_1507(new BlockSelectScreen(
            this,
            BlockSelectScreen.SelectionMode.MULTI,
            BlockSelectScreen.EntrySource.ITEMS,
            selections -> {
                try {
                    List<SubmitPriceScreen.PriceTarget> targets = new ArrayList<>();
                    for (BlockSelectScreen.Selection selection : selections) {
                        // A selection whose blockId does not parse, or that resolves to null or to
                        // class_1802.field_8162, is skipped, so one bad entry does not drop the
                        // rest.
                        class_2960 identifier = class_2960.method_12829(selection.blockId);
                        if (identifier == null) continue;
                        class_1792 item = class_7923.field_41178.method_63535(identifier);
                        if (item == null || item == class_1802.field_8162) continue;
                        // Each target gets a new stack built from the item, along with the
                        // identifier string and the selection's display name.
                        class_1799 stack = item.method_7854();
                        targets.add(new SubmitPriceScreen.PriceTarget(identifier.toString(), selection.displayName, stack));
                    }
                    // SubmitPriceScreen opens only when at least one selection survives; any
                    // exception during the conversion is swallowed, so no error leaves this
                    // callback.
                    if (!targets.isEmpty()) {
                        client.method_1507(new SubmitPriceScreen(targets));
                    }
                } catch (Exception ignored) {}
            }
        ));
    }
}
