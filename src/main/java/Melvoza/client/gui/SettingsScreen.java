/*
 * Builds a settings panel whose buttons change fields of ModConfig, switch the API version, start
 * a price download, open a Discord invite and show the activity status. method_25426 lays out a
 * fixed 220x280 panel centred from field_22789 and field_22790 and stacks the buttons by advancing
 * a row counter. It then starts the activity status request. Each toggle flips a config field,
 * calls ConfigManager.saveConfig and hands the button new text from one of the get...Text helpers,
 * so the label and the stored value stay in step. The download and status requests finish later
 * through callbacks given to PriceFetcher and ActivityStatusChecker; these callbacks restore or
 * relabel the button, or close the screen.
 */
package Melvoza.client.gui;

import Melvoza.client.ActivityStatusChecker;
import Melvoza.client.DiscordOpener;
import Melvoza.client.PriceCache;
import Melvoza.client.PriceFetcher;
import Melvoza.client.config.ApiEndpointManager;
import Melvoza.client.config.ConfigManager;
import Melvoza.client.config.ModConfig;
import Melvoza.client.util.ActivityStatusManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_370;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class SettingsScreen extends class_437 {
        /**
         * Fetched once in the constructor; the button callbacks change its fields directly and
         * then call ConfigManager.saveConfig, which takes no argument.
         */
        private final ModConfig config;
        /**
         * Kept as a field, unlike the other buttons, because requestActivityStatus and its later
         * callback change its text after method_25426 has returned; it is null until method_25426
         * assigns it, and both places check for that.
         */
        private class_4185 activityStatusButton;

        public SettingsScreen() {
                super(class_2561.method_43470("Tradecore Einstellungen"));
                this.config = ConfigManager.getConfig();
        }

        @Override
        protected void method_25426() {
                super.method_25426();
                // The same 220x280 size and centring are repeated in method_25394, so change both
                // together or the buttons drift off the drawn panel. Example: with field_22789 =
                // 420 and field_22790 = 480 the panel starts at (100, 100).
                int panelWidth = 220;
                int panelHeight = 280;
                int panelX = (this.field_22789 - panelWidth) / 2;
                int panelY = (this.field_22790 - panelHeight) / 2;
                int buttonWidth = 200;
                int buttonHeight = 20;
                int spacing = 24;
                // Buttons start 50 below the panel top, leaving room for the title at +8 and the
                // price count at +28 drawn in method_25394. With seven rows 24 apart, the last row
                // starts at +194, above the Fertig button at 280 - 28 = +252.
                int buttonStartY = panelY + 50;
                // Centres the 200-wide buttons in the 220-wide panel: (220 - 200) / 2 = 10 in from
                // the left edge.
                int buttonX = panelX + (panelWidth - buttonWidth) / 2;
                // row is post-incremented inside each method_46434 call, so the order of the
                // statements below is the top-to-bottom order of the buttons.
                int row = 0;

                this.method_37063(class_4185.method_46430(
                                getModEnabledText(),
                                button -> {
                                        // Flip, save, then relabel: the label is rebuilt from
                                        // config after the change, so it shows the new value.
                                        config.modEnabled = !config.modEnabled;
                                        ConfigManager.saveConfig();
                                        button.method_25355(getModEnabledText());
                                }).method_46434(buttonX, buttonStartY + spacing * row++, buttonWidth, buttonHeight).method_46431());

                this.method_37063(class_4185.method_46430(
                                getShowOnShiftText(),
                                button -> {
                                        // Same flip, save and relabel order as the enable toggle,
                                        // applied to showOnShiftOnly.
                                        config.showOnShiftOnly = !config.showOnShiftOnly;
                                        ConfigManager.saveConfig();
                                        button.method_25355(getShowOnShiftText());
                                }).method_46434(buttonX, buttonStartY + spacing * row++, buttonWidth, buttonHeight).method_46431());

                this.method_37063(class_4185.method_46430(
                                class_2561.method_43470("BdT Highlight-Menu"),
                                button -> {
                                        // field_22787 is checked for null before use, and this
                                        // screen is handed to HighlightSettingsScreen as its
                                        // constructor argument.
                                        if (this.field_22787 != null) {
                                                this.field_22787.method_1507(new HighlightSettingsScreen(this));
                                        }
                                }).method_46434(buttonX, buttonStartY + spacing * row++, buttonWidth, buttonHeight).method_46431());

                class_4185 apiVersionButton = class_4185.method_46430(
                                getApiVersionText(),
                                button -> {
                                        // Only acts while the version is not yet V1_8. Once set,
                                        // the button is disabled, so a repeated click has no
                                        // effect; nothing in this screen sets another version.
                                        if (ApiEndpointManager.getCurrentApiVersion() != ApiEndpointManager.ApiVersion.V1_8) {
                                                ApiEndpointManager.setApiVersion(ApiEndpointManager.ApiVersion.V1_8);
                                                button.method_25355(getApiVersionText());
                                                // Button deaktivieren und anzeigen, dass 1.8 nicht verfügbar ist
                                                button.field_22763 = false;
                                                // The hint goes out in the same click that selected
                                                // V1_8, right after the label switches to the
                                                // unavailable text.
                                                showToast("API Hinweis", "API Version 1.8 ist derzeit noch nicht verfuegbar.");
                                        }
                                }).method_46434(buttonX, buttonStartY + spacing * row++, buttonWidth, buttonHeight).method_46431();

                // Button deaktivieren, wenn bereits 1.8 gewählt ist
                apiVersionButton.field_22763 = ApiEndpointManager.getCurrentApiVersion() != ApiEndpointManager.ApiVersion.V1_8;
                // field_22763 is set before the button is added, so a screen reopened while V1_8
                // is already selected shows it inactive from the start.
                this.method_37063(apiVersionButton);

                // Preisliste neu herunterladen
                this.method_37063(class_4185.method_46430(
                                class_2561.method_43470("Preisliste neu herunterladen"),
                                button -> {
                                        // Disabled and relabelled first so a second download
                                        // cannot be started while one is running; only the error
                                        // callback turns it back on, because the success callback
                                        // closes the screen.
                                        button.field_22763 = false;
                                        button.method_25355(class_2561.method_43470("Lade herunter...").method_27692(class_124.field_1054));
                                        // Receives a success callback and an error callback that
                                        // takes a message string; this click handler returns
                                        // without waiting for either.
                                        PriceFetcher.fetchPricesFromApiAsync(
                                                        () -> {
                                                                showToast("Erfolg", "Die Preisliste wurde erfolgreich aktualisiert.");
                                                                // On success the screen closes, so the disabled
                                                                // button is never restored here.
                                                                this.method_25419();
                                                        },
                                                        (errorMsg) -> {
                                                                showToast("Fehler", errorMsg);
                                                                // On failure the button is enabled again and gets
                                                                // its original label back, so the user can retry
                                                                // from the same screen.
                                                                button.field_22763 = true;
                                                                button.method_25355(class_2561.method_43470("Preisliste neu herunterladen"));
                                                        });
                                }).method_46434(buttonX, buttonStartY + spacing * row++, buttonWidth, buttonHeight).method_46431());

                // A plain action button; its row still advances the layout by one.
                this.method_37063(class_4185.method_46430(
                                class_2561.method_43470("Discord beitreten"),
                                button -> DiscordOpener.openDiscordInvite()).method_46434(buttonX, buttonStartY + spacing * row++, buttonWidth, buttonHeight).method_46431());

                // Clicking only shows a toast about the update delay; the label is refreshed by
                // requestActivityStatus, not by the click.
                this.activityStatusButton = class_4185.method_46430(
                                getActivityStatusText(),
                                button -> showToast(
                                        "Aktivit\u00e4tsstatus",
                                        "Der Status kann bis zu 1h dauern, um sich zu aktualisieren."
                                )).method_46434(buttonX, buttonStartY + spacing * row++, buttonWidth, buttonHeight).method_46431();
                this.method_37063(this.activityStatusButton);

                // Placed independently of row: 100 wide, centred at (220 - 100) / 2 = 60 and 28
                // above the panel bottom.
                this.method_37063(class_4185.method_46430(
                                class_2561.method_43470("Fertig"),
                                button -> this.method_25419()).method_46434(panelX + (panelWidth - 100) / 2, panelY + panelHeight - 28, 100, buttonHeight).method_46431());

                // Runs last so activityStatusButton is already assigned; since method_25426 ends
                // here, every run of it starts a new status request.
                requestActivityStatus();
        }

        /**
         * Builds "Mod Aktiviert: " followed by AN or AUS, each with its own formatting, from the
         * current config value; used when the button is created and after every toggle.
         */
        private class_2561 getModEnabledText() {
                class_2561 status = config.modEnabled
                                ? class_2561.method_43470("AN").method_27692(class_124.field_1060)
                                : class_2561.method_43470("AUS").method_27692(class_124.field_1061);
                return class_2561.method_43470("Mod Aktiviert: ").method_10852(status);
        }

        /**
         * Same pattern as getModEnabledText: "Nur mit Shift-Taste" when showOnShiftOnly is true,
         * "Immer" otherwise.
         */
        private class_2561 getShowOnShiftText() {
                class_2561 status = config.showOnShiftOnly
                                ? class_2561.method_43470("Nur mit Shift-Taste").method_27692(class_124.field_1054)
                                : class_2561.method_43470("Immer").method_27692(class_124.field_1060);
                return class_2561.method_43470("Preise anzeigen: ").method_10852(status);
        }

        /**
         * Any version other than CLOUD, including V1_8, is shown with the unavailable 1.8 label.
         */
        private class_2561 getApiVersionText() {
                var currentVersion = ApiEndpointManager.getCurrentApiVersion();
                if (currentVersion == ApiEndpointManager.ApiVersion.CLOUD) {
                        return class_2561.method_43470("API Version: ").method_10852(class_2561.method_43470("Cloud").method_27692(class_124.field_1075));
                } else {
                        return class_2561.method_43470("API Version: ").method_10852(class_2561.method_43470("1.8 (Nicht verf\u00fcgbar)").method_27692(class_124.field_1080));
                }
        }

        /**
         * The status part comes from ActivityStatusManager.getStatusText at the moment of the
         * call, so the label only changes when this is called again.
         */
        private class_2561 getActivityStatusText() {
                return class_2561.method_43470("Aktivit\u00e4tsstatus: ")
                        .method_10852(ActivityStatusManager.getStatusText());
        }

        /**
         * Sets a loading label, then asks ActivityStatusChecker to refresh using the string form
         * of client.field_1724.method_5667(). The callback rebuilds the label through
         * getActivityStatusText.
         */
        private void requestActivityStatus() {
                class_310 client = class_310.method_1551();
                // With field_1724 null there is no id to send, so the button keeps the text from
                // getActivityStatusText and nothing is requested.
                if (client.field_1724 == null || this.activityStatusButton == null) {
                        return;
                }

                this.activityStatusButton.method_25355(class_2561.method_43470("Aktivit\u00e4tsstatus: Lade...")
                                .method_27692(class_124.field_1080));
                ActivityStatusChecker.refreshStatusAsync(client.field_1724.method_5667().toString(), () -> {
                        // Checked again inside the callback because it runs after this method has
                        // returned.
                        if (this.activityStatusButton != null) {
                                this.activityStatusButton.method_25355(getActivityStatusText());
                        }
                });
        }

        /**
         * Takes plain strings and wraps them with method_43470, so callers need not build texts;
         * the class_370 is created with type field_47588 and handed to the object from
         * method_1566.
         */
        private void showToast(String title, String description) {
                class_310.method_1551().method_1566().method_1999(
                                new class_370(
                                                class_370.class_9037.field_47588,
                                                class_2561.method_43470(title),
                                                class_2561.method_43470(description)));
        }

        // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
        // again over the panel.
        @Override
        public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
                // Calls the parent's method_25420 directly because this class overrides it to do
                // nothing; the panel, title and count are then drawn on top.
                super.method_25420(context, mouseX, mouseY, delta);
                int panelWidth = 220;
                int panelHeight = 280;
                int panelX = (this.field_22789 - panelWidth) / 2;
                int panelY = (this.field_22790 - panelHeight) / 2;

                // Fill first, then the outline over the same rectangle, so the border is not
                // covered by the fill.
                context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE0202020);
                context.method_49601(panelX, panelY, panelWidth, panelHeight, 0xFFFFFFFF);

                class_2561 title = this.method_25440();
                int titleWidth = this.field_22793.method_27525(title);
                // Title centred by its measured width, 8 below the panel top.
                context.method_27535(this.field_22793, title, panelX + (panelWidth - titleWidth) / 2, panelY + 8, 0xFFFFFF);

                // Read on every draw call rather than stored, so the shown count follows
                // PriceCache while the screen is open.
                int priceCount = PriceCache.getPriceCount();
                class_2561 countText = class_2561.method_43470("Geladene Preise: ")
                        .method_10852(class_2561.method_43470(String.valueOf(priceCount)).method_27692(class_124.field_1075));
                int countWidth = this.field_22793.method_27525(countText);
                context.method_27535(this.field_22793, countText, panelX + (panelWidth - countWidth) / 2, panelY + 28,
                                0xFFFFFF);

                // Called last so the buttons are drawn over the panel fill and text.
                super.method_25394(context, mouseX, mouseY, delta);
        }

        /**
         * Returns false unconditionally, as SubmitPriceScreen and WelcomeScreen also do.
         */
        @Override
        public boolean method_25421() {
                return false;
        }
}
