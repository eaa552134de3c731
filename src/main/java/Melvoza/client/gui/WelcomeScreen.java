/*
 * Shows an introduction panel with three wrapped text cards and one button, and records in
 * ModConfig that it has been shown. method_25426 wraps the paragraph texts to the card's inner
 * width and stores them in paragraphs; method_25394 stacks one card per paragraph below the
 * header, sizing each card from its line count. Closing, by the button or any other call of
 * method_25419, saves welcomeShown and switches to the parent screen given to the constructor.
 */
package Melvoza.client.gui;

import Melvoza.client.config.ConfigManager;
import Melvoza.client.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class WelcomeScreen extends class_437 {
        /**
         * Layout constants shared by method_25426 and method_25394: the text width computed in one
         * must match the card geometry drawn in the other.
         */
        private static final int PANEL_WIDTH = 380;
        private static final int PANEL_HEIGHT = 250;
        private static final int PANEL_PADDING = 18;
        private static final int HEADER_HEIGHT = 28;
        private static final int CONTENT_INSET = 8;
        private static final int CARD_PADDING = 6;
        private static final int CARD_GAP = 8;
        private static final int CARD_ACCENT_WIDTH = 2;

        private static final int COLOR_SHADOW = 0x80000000;
        private static final int COLOR_PANEL = 0xE0181818;
        private static final int COLOR_PANEL_TOP = 0xE0242424;
        private static final int COLOR_HEADER = 0xFFB17820;
        private static final int COLOR_HEADER_DARK = 0xFF6A3A0C;
        private static final int COLOR_CARD = 0x60202020;
        private static final int COLOR_CARD_BORDER = 0x30FFFFFF;
        private static final int COLOR_CARD_ACCENT = 0xFFB17820;

        /**
         * Static, so one stack serves every instance as the header icon.
         */
        private static final class_1799 ICON_STACK = new class_1799(class_1802.field_8529);

        /**
         * Screen switched to on close; it is passed to method_1507 as is, without a null check.
         */
        private final class_437 parent;
        /**
         * Filled by method_25426 and read by method_25394; one inner list per card.
         */
        private final List<List<class_5481>> paragraphs = new ArrayList<>();

        public WelcomeScreen(class_437 parent) {
                super(class_2561.method_43470("Willkommen bei Tradecore"));
                this.parent = parent;
        }

        @Override
        protected void method_25426() {
                super.method_25426();
                int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
                int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
                // The button sits 32 above the panel bottom; its x offset of 130 centres a
                // 120-wide button in the 380-wide panel, (380 - 120) / 2 = 130.
                int buttonY = panelY + PANEL_HEIGHT - 32;

                class_4185 continueButton = class_4185.method_46430(
                                class_2561.method_43470("Verstanden"),
                                button -> this.method_25419())
                                .method_46434(panelX + 130, buttonY, 120, 20)
                                .method_46431();
                this.method_37063(continueButton);

                // cardWidth = 380 - 36 = 344 and textWidth = 344 - 8 - 6 = 330; text starts
                // CONTENT_INSET in from the card's left edge, and CARD_PADDING keeps it off the
                // right edge.
                int cardWidth = PANEL_WIDTH - PANEL_PADDING * 2;
                int textWidth = cardWidth - CONTENT_INSET - CARD_PADDING;

                // Cleared first because method_25426 may run more than once on the same instance
                // and would otherwise append a second set of cards.
                this.paragraphs.clear();
                // Each paragraph is passed with textWidth to method_1728, and the returned list of
                // lines becomes one card.
                this.paragraphs.add(this.field_22793.method_1728(class_2561.method_43470(
                                "Tradecore ist eine Plattform, mit der die Community Preise und den Block des Tages (BdT) " +
                                "live im Spiel verfolgen und eintragen kann."), textWidth));
                this.paragraphs.add(this.field_22793.method_1728(class_2561.method_43470(
                                "Hinweis: Wir sind keine eigenst\u00e4ndige Preisauskunft. " +
                                "Alle Preise entstehen ausschliesslich durch Community-Eintragungen."), textWidth));
                this.paragraphs.add(this.field_22793.method_1728(class_2561.method_43470(
                                "Die Aktivit\u00e4ts-API kann bis zu 1 Stunde ben\u00f6tigen, um Aktivitaet auf berechtigten Netzwerken festzustellen. " +
                                "Wir behalten diesen Schutz bei, um Standards in unseren Angaben zu wahren."), textWidth));
        }

        // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
        // again over the panel.
        @Override
        public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
                super.method_25420(context, mouseX, mouseY, delta);

                int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
                int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;

                // Draw order matters: shadow offset by 2, panel, lighter top strip, outline, then
                // the header bar and its 1-pixel bottom line over them.
                context.method_25294(panelX + 2, panelY + 2, panelX + PANEL_WIDTH + 2, panelY + PANEL_HEIGHT + 2, COLOR_SHADOW);
                context.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, COLOR_PANEL);
                context.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + HEADER_HEIGHT + CARD_PADDING, COLOR_PANEL_TOP);
                context.method_49601(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xFFFFFFFF);

                context.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + HEADER_HEIGHT, COLOR_HEADER);
                context.method_25294(panelX, panelY + HEADER_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + HEADER_HEIGHT, COLOR_HEADER_DARK);

                int iconX = panelX + 10;
                int iconY = panelY + 6;
                // Icon at 10 in and 6 down; the title starts 22 to its right.
                context.method_51427(ICON_STACK, iconX, iconY);

                class_2561 title = this.method_25440();
                // Centres the title vertically in the 28-pixel header from the font's field_2000;
                // integer division drops any odd pixel.
                int titleY = panelY + (HEADER_HEIGHT - this.field_22793.field_2000) / 2;
                context.method_27535(this.field_22793, title, iconX + 22, titleY, 0xFFFFFF);

                // Two pixels of extra spacing per line; card heights below are built from this
                // value.
                int lineHeight = this.field_22793.field_2000 + 2;
                int cardX = panelX + PANEL_PADDING;
                int cardWidth = PANEL_WIDTH - PANEL_PADDING * 2;
                int textX = cardX + CONTENT_INSET;
                // Text starts HEADER_HEIGHT + 2 * CARD_PADDING = 40 below the panel top, so the
                // first card begins at 34, CARD_PADDING above its text.
                int textY = panelY + HEADER_HEIGHT + CARD_PADDING * 2;

                // Each card's height follows its line count: with 3 lines of height L the card is
                // 3L + 12 tall. Cards are not clipped to the panel, so long wrapped text can run
                // past its bottom.
                for (int i = 0; i < this.paragraphs.size(); i++) {
                        List<class_5481> lines = this.paragraphs.get(i);
                        int linesHeight = lines.size() * lineHeight;
                        int cardY = textY - CARD_PADDING;
                        int cardHeight = linesHeight + CARD_PADDING * 2;

                        context.method_25294(cardX, cardY, cardX + cardWidth, cardY + cardHeight, COLOR_CARD);
                        context.method_49601(cardX, cardY, cardWidth, cardHeight, COLOR_CARD_BORDER);
                        // The accent bar is drawn after the border, so it covers the border's left
                        // edge.
                        context.method_25294(cardX, cardY, cardX + CARD_ACCENT_WIDTH, cardY + cardHeight, COLOR_CARD_ACCENT);

                        for (class_5481 line : lines) {
                                context.method_35720(this.field_22793, line, textX, textY, 0xFFFFFF);
                                textY += lineHeight;
                        }

                        // The next card starts at textY - CARD_PADDING, so the visible gap between
                        // cards is CARD_GAP - CARD_PADDING = 2 pixels, not CARD_GAP.
                        textY = cardY + cardHeight + CARD_GAP;
                }

                // Called last so the button is drawn over the cards.
                super.method_25394(context, mouseX, mouseY, delta);
        }

        @Override
        public void method_25419() {
                // Marked before the switch, so the flag is saved on every route that reaches
                // method_25419.
                markWelcomeShown();
                // Falls back to method_1551 when field_22787 is null; the base implementation is
                // not called.
                class_310 client = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
                if (client != null) {
                        client.method_1507(this.parent);
                }
        }

        @Override
        public boolean method_25421() {
                // Returns false unconditionally, like the other screens in this package.
                return false;
        }

        private void markWelcomeShown() {
                ModConfig config = ConfigManager.getConfig();
                // Saves only when the flag changes, so later closes do not write the config again.
                if (!config.welcomeShown) {
                        config.welcomeShown = true;
                        ConfigManager.saveConfig();
                }
        }
}
