// Part of the stand-in game: starts it the way Fabric Loader starts Minecraft. It reads the mods'
// fabric.mod.json, applies their mixins with the real Mixin library, then loads the game through
// the game class loader (never naming a game class itself, or an un-mixed copy would be loaded).
package standin.launch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static IMixinTransformer transformer;

    private Launcher() {}

    /** Starts a new game with the mods on the class path; the function runs one input line and returns what it showed. */
    @SuppressWarnings("unchecked")
    public static synchronized Function<String, String> start(String... args) throws Exception {
        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader());
        MixinService.loader = loader;
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("mixins")) continue;
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                    }
                }
            }
            MixinService.phaseConsumer.accept(MixinEnvironment.Phase.INIT);
            MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
            transformer = MixinService.createTransformer();
        }
        loader.transformer = transformer;
        Thread.currentThread().setContextClassLoader(loader);
        return (Function<String, String>) Class.forName("standin.game.Game", true, loader)
                .getMethod("create", String[].class).invoke(null, (Object) args);
    }

    public static void main(String[] args) throws Exception {
        Function<String, String> game = start(args);
        System.out.print(game.apply(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            System.out.print(game.apply(line));
            System.out.flush();
        }
        System.exit(0);
    }
}
