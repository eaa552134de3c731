/*
 * Client entry point that wires the mod into the game at startup. It loads config, prices and
 * caches, starts the background update check, and registers a tooltip hook, a chat filter, five
 * key bindings, an end-of-tick handler and a /verify command. The tick handler does most of the
 * live work: once a player exists it shows the welcome screen and a one-time Discord toast, lets
 * UpdateChecker display any stored update notice, turns key presses into screens, and advances
 * BlockHighlighter. Tooltip prices come from PriceCache, looked up first by item id plus a hash of
 * the stack's canonical NBT and then by bare id.
 */
package Melvoza.client;

import Melvoza.client.config.ConfigManager;
import Melvoza.client.config.ModConfig;
import Melvoza.client.gui.BdtScreen;
import Melvoza.client.gui.BlockSelectScreen;
import Melvoza.client.gui.CalculatorScreen;
import Melvoza.client.gui.LeftMenuScreen;
import Melvoza.client.gui.SettingsScreen;
import Melvoza.client.gui.SubmitPriceScreen;
import Melvoza.client.gui.WelcomeScreen;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.DynamicOps;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_370;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class Tradecorev2Client implements ClientModInitializer {

    /**
     * Static bindings are assigned in onInitializeClient before the tick handler that polls them
     * is registered, so they are non-null whenever that handler runs.
     */
    private static class_304 settingsKey;
    private static class_304 submitKey;
    private static class_304 bdtKey;
    private static class_304 calculatorKey;
    private static class_304 blockHighlightKey;

    // Ensures the Discord toast is shown only once after joining a world/server
    private boolean hasShownDiscordMessage = false;

    /**
     * Config is loaded first, ahead of the tooltip and tick callbacks that read it through
     * ConfigManager.getConfig().
     */
    @Override
    public void onInitializeClient() {
        // Load configuration on startup
        ConfigManager.initialize();

        // Load price data
        PriceFetcher.initializePrices();

        // Check for updates in the background
        UpdateChecker.checkForUpdatesAsync();

        // Initialize caches for BDT and prices
        BdtCache.initializeOnGameStart();
        PriceCache.initializeOnGameStart();

        // Register item tooltip callback for price display
        ItemTooltipCallback.EVENT.register(this::appendPriceTooltip);

        // A simple sum typed into chat ("100 * 5") is answered locally and not sent
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            // A null result lets the message go out unchanged. That happens either because
            // ChatCalculator does not see a sum or because evaluate produced nothing.
            String result = ChatCalculator.isMathExpression(message) ? ChatCalculator.evaluate(message) : null;
            if (result == null) return true;
            class_310.method_1551().field_1724.method_7353(tradecoreMessage(result, class_124.field_1075), false);
            // Returning false cancels the outgoing chat message, so the server never sees the
            // expression.
            return false;
        });

        // Default keys are the up arrow for settings, the left arrow for price submission, the
        // right arrow for BDT, Z for the calculator and the down arrow for block highlighting. All
        // five share one category key, so they are grouped together in the controls list.
        settingsKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.melvoza.open_settings", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UP, "category.melvoza.main"));
        submitKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.melvoza.submit_price", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT, "category.melvoza.main"));
        bdtKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.melvoza.open_bdt", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT, "category.melvoza.main"));
        calculatorKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.melvoza.open_calculator", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, "category.melvoza.main"));
        blockHighlightKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.melvoza.block_highlight", class_3675.class_307.field_1668, GLFW.GLFW_KEY_DOWN, "category.melvoza.main"));

        // The steps run in a fixed order at the end of every client tick: welcome screen, Discord
        // toast, update notice, key handling, then the highlighter tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {

            // Show the welcome screen in-game while no other screen is open, until it has been shown
            if (client.field_1724 != null) {
                ModConfig config = ConfigManager.getConfig();
                // This check repeats every tick, so it stops only once config.welcomeShown becomes
                // true. While any other screen is open, nothing happens.
                if (!config.welcomeShown && client.field_1755 == null) {
                    client.method_1507(new WelcomeScreen(null));
                }
            }

            // Show the Discord toast once after joining
            if (client.field_1724 != null && !hasShownDiscordMessage) {
                // This can run in the same tick as the welcome screen opening, so the toast may
                // appear on top of it.
                showDiscordToast(client);
                hasShownDiscordMessage = true;
            }

            // Attempt to show pending update notifications
            UpdateChecker.tryShowPendingToastIfPossible(client);

            // Each while loop drains every press queued since the last tick. The settings screen
            // opens even without a player in the world.
            while (settingsKey.method_1436()) {
                client.method_1507(new SettingsScreen());
            }

            while (submitKey.method_1436()) {
                // With Shift held, LeftMenuScreen receives the main-hand stack; without Shift, the
                // multi-select price picker opens. Without a player, the press is consumed and
                // ignored.
                if (client.field_1724 != null && class_437.method_25442()) {
                    // Shift opens the menu for the main-hand stack
                    client.method_1507(new LeftMenuScreen(client.field_1724.method_6047()));
                } else if (client.field_1724 != null) {
                    // No parent screen
                    openPriceSelection(client, null);
                }
            }

            while (bdtKey.method_1436()) {
                if (client.field_1724 != null) {
                    // Check if refresh is needed once per key press
                    boolean forceRefresh = BdtFetcher.shouldRefreshLocalData();
                    // The fetch is keyed by the player's UUID string. client.execute moves the
                    // screen change onto the client thread, because the callback runs whenever the
                    // fetch finishes.
                    BdtFetcher.fetchBdtFromApiAsync(
                        client.field_1724.method_5667().toString(),
                        () -> {
                            // After fetch completes (success or failure), open the screen
                            client.execute(() -> client.method_1507(new BdtScreen()));
                        },
                        forceRefresh
                    );
                }
            }
            
            // Without Shift, a press of this key is consumed and does nothing.
            while (calculatorKey.method_1436()) {
                // Shift opens the calculator
                if (class_437.method_25442())
                    client.method_1507(new CalculatorScreen());
            }

            // Handle block highlighting toggle
            while (blockHighlightKey.method_1436()) {
                // The state flips once per press, so two presses landing in the same tick cancel
                // out and leave highlighting as it was.
                BlockHighlighter.toggleHighlighting();
            }

            // Update block highlighting system
            BlockHighlighter.tick(client);
        });

        // Register custom /verify command for linking Discord ID
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> registerVerifyCommand(dispatcher));
    }

    // Toast inviting the player to the Discord
    private void showDiscordToast(class_310 client) {
        // The German text points players to the menu opened by the up-arrow default of
        // settingsKey.
        client.method_1566().method_1999(new class_370(
            class_370.class_9037.field_47588,
            class_2561.method_43470("TradeCore Community").method_27692(class_124.field_1065),
            class_2561.method_43470("Tritt unserem Discord bei! Den Knopf findest du im Men\u00fc (Pfeil nach oben).")));
    }

    // Helper to open the price selection UI
    private void openPriceSelection(class_310 client, class_437 parent) {
        // The picker starts in MULTI mode over items. Its callback turns each selection into a
        // PriceTarget carrying the id string, the display name and a default stack. The key
        // handler passes a null parent.
        client.method_1507(new BlockSelectScreen(parent, BlockSelectScreen.SelectionMode.MULTI, BlockSelectScreen.EntrySource.ITEMS, selections -> {
            // Any exception while building targets is swallowed, so a failure simply leaves no
            // price screen open.
            try {
                List<SubmitPriceScreen.PriceTarget> targets = new ArrayList<>();
                for (BlockSelectScreen.Selection sel : selections) {
                    // An id string that does not parse gives null, and that selection is skipped.
                    class_2960 id = class_2960.method_12829(sel.blockId);
                    if (id == null) continue;
                    
                    class_1792 item = class_7923.field_41178.method_63535(id);
                    // This drops both null and the field_8162 item, so an id without a real item
                    // adds no target.
                    if (item != null && item != class_1802.field_8162) {
                        // Default stack of the item
                        class_1799 prototype = item.method_7854();
                        targets.add(new SubmitPriceScreen.PriceTarget(id.toString(), sel.displayName, prototype));
                    }
                }
                // If no selection survives, nothing opens and the picker's result is silently
                // dropped.
                if (!targets.isEmpty()) {
                    client.method_1507(new SubmitPriceScreen(targets));
                }
            } catch (Exception ignored) {}
        }));
    }

    // Register the custom /verify command
    private void registerVerifyCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // StringArgumentType.word() takes a single token without spaces, e.g. /verify
        // 123456789012345678.
        dispatcher.register(ClientCommandManager.literal("verify")
            .then(ClientCommandManager.argument("discord_id", StringArgumentType.word())
                .executes(context -> {
                    String discordId = StringArgumentType.getString(context, "discord_id");
                    class_310 mc = context.getSource().getClient();

                    // The link request is sent only when a player exists. Without one, the command
                    // reports an error instead.
                    if (mc.field_1724 != null) {
                        DiscordLinker.sendLinkRequestAsync(discordId);
                        context.getSource().sendFeedback(tradecoreMessage("Deine Anfrage zur Verkn\u00fcpfung mit der Discord-ID " + discordId + " wurde gesendet. Bitte pr\u00fcfe deine DMs auf Discord.", class_124.field_1060));
                    } else {
                        context.getSource().sendError(tradecoreMessage("Dieser Befehl kann nur als Spieler ausgef\u00fchrt werden.", class_124.field_1061));
                    }
                    // Both branches return 1, including the one that reports there is no player.
                    return 1;
                })
            )
            .executes(context -> {
                // A bare /verify without an argument prints usage guidance and returns 0.
                context.getSource().sendError(tradecoreMessage("Bitte gib eine Discord-ID an. Beispiel: /verify 123456789012345678 (Wichtig: Trete vorher unserem Discord bei.)", class_124.field_1061));
                return 0;
            })
        );
    }

    // [Tradecore] tag for chat messages
    private static class_5250 tradecorePrefix() {
        // Builds a fresh "[Tradecore] " with separate styles for the brackets and the name. It
        // ends in a space so that tradecoreMessage can append content directly.
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Tradecore").method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(class_2561.method_43470("]").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470(" "));
    }

    private static class_5250 tradecoreMessage(String content, class_124 color) {
        // Each call starts from a new prefix, and the content gets a single style from color.
        return tradecorePrefix().method_10852(class_2561.method_43470(content).method_27692(color));
    }

    /**
     * Adds a blank line, a heading and three price rows (piece, stack, double chest) to the
     * tooltip. This only happens when the mod is enabled, the Shift rule allows it, and the cache
     * has a price for this stack.
     */
    private void appendPriceTooltip(class_1799 stack, class_1792.class_9635 context, class_1836 type, List<class_2561> lines) {
        // Feature toggles from config
        ModConfig config = ConfigManager.getConfig();
        if (!config.modEnabled) return;
        
        // Check if we should show tooltip based on shift-only setting
        boolean shouldShowTooltip = !config.showOnShiftOnly || class_437.method_25442();
        if (!shouldShowTooltip) return;
        
        if (stack == null || stack.method_7960() || lines == null) return;

        // Resolve registry-aware NBT ops for canonicalization
        DynamicOps<class_2520> ops = class_2509.field_11560;
        // When the tooltip context supplies a registry lookup, its registry-aware variant of the
        // NBT ops is used. A missing lookup or any exception falls back to the plain ops.
        try {
            if (context != null && context.method_59527() != null) {
                ops = context.method_59527().method_57093(class_2509.field_11560);
            }
        } catch (Exception e) {
            ops = class_2509.field_11560;
        }
        // Lookup by canonical NBT hash first
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        String canonNbt;
        try {
            canonNbt = NbtUtils.getCanonicalNbtString(stack, ops);
        } catch (Exception e) {
            // If canonicalisation fails, every failing stack of the same item hashes the same
            // string and shares one key.
            canonNbt = "";
        }
        String nbtHash = NbtUtils.md5(canonNbt);
        // Id mit Hash
        String keyWithHash = id.toString() + "@" + nbtHash;
        PriceData pd = PriceCache.getPrice(keyWithHash);
        if (pd == null) { // Lookup without NBT (fallback only)
            pd = PriceCache.getPrice(id.toString());
        }

        if (pd != null) {
            lines.add(class_2561.method_43470(""));
            lines.add(class_2561.method_43470("Marktpreis:").method_27692(class_124.field_1065));

            // Dim styling based on last_updated timestamp (older than 1 month -> dim color)
            long now = Instant.now().getEpochSecond();
            // Thirty days is 2,592,000 seconds. With now = 10,000,000 the cutoff is 7,408,000, so
            // a price updated at 7,000,000 is stale.
            long oneMonthSeconds = 30L * 24L * 60L * 60L;
            // A last_updated of 0 or below counts as unknown and is never shown as stale.
            boolean isStale = pd.last_updated > 0L && pd.last_updated < now - oneMonthSeconds;
            if (isStale) {
                int dim = 0xFF8A8A; // much lighter red
                lines.add(class_2561.method_43470("  St\u00fcck: ").method_10852(
                        class_2561.method_43470(pd.stueckpreis + " $").method_27694(st -> st.method_27703(class_5251.method_27717(dim)))
                ));
                lines.add(class_2561.method_43470("  Stack: ").method_10852(
                        class_2561.method_43470(pd.stackpreis + " $").method_27694(st -> st.method_27703(class_5251.method_27717(dim)))
                ));
                lines.add(class_2561.method_43470("  Doppelkiste: ").method_10852(
                        class_2561.method_43470(pd.dkpreis + " $").method_27694(st -> st.method_27703(class_5251.method_27717(dim)))
                ));
            } else {
                // Prices that are fresh, or whose age is unknown, use the field_1075 style on all
                // three rows.
                lines.add(class_2561.method_43470("  St\u00fcck: ").method_10852(class_2561.method_43470(pd.stueckpreis + " $").method_27692(class_124.field_1075)));
                lines.add(class_2561.method_43470("  Stack: ").method_10852(class_2561.method_43470(pd.stackpreis + " $").method_27692(class_124.field_1075)));
                lines.add(class_2561.method_43470("  Doppelkiste: ").method_10852(class_2561.method_43470(pd.dkpreis + " $").method_27692(class_124.field_1075)));
            }
        }
    }
}
