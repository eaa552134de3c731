package Melvoza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;

@Environment(EnvType.CLIENT)
public class DiscordOpener {

    // Placeholder invitation on a reserved .example domain
    private static final String DISCORD_INVITE_URL = "https://discord.example/tradecore";

    /**
     * Opens the invitation in the browser through the game's own URL opener.
     */
    public static void openDiscordInvite() {
        class_156.method_668().method_670(DISCORD_INVITE_URL);
    }
}
