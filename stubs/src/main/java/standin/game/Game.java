// Part of the stand-in game: the client's loop, driven by one line of input per step, and the
// host's part of Fabric (entrypoints, events, commands). It prints what a player would see.
package standin.game;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_476;
import net.minecraft.class_5251;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_7923;

import org.joml.Matrix4f;

public final class Game implements Function<String, String>, FabricClientCommandSource {
    private final class_310 client = new class_310();
    private final StringBuilder out = new StringBuilder();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private class_638 world;
    private int mouseX = -1;
    private int mouseY = -1;

    private Game() {
        client.output = this::show;
    }

    public static Function<String, String> create(String[] args) {
        Game game = new Game();
        List<String> options = List.of(args);
        int gameDir = options.indexOf("--gameDir");
        if (gameDir >= 0) FabricLoader.setGameDir(Path.of(options.get(gameDir + 1)));
        FabricLoader loader = FabricLoader.getInstance();
        if (options.contains("--datagen")) {
            FabricDataGenerator generator = new FabricDataGenerator();
            for (DataGeneratorEntrypoint entrypoint : loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                entrypoint.onInitializeDataGenerator(generator);
            }
            game.show("datagen: " + generator.getPacks().size() + " pack(s) created");
            return game;
        }
        // Runs only the client entrypoints, while Fabric runs the main entrypoints before them.
        for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        // Passes null as the registry access, where Fabric passes the game's command registry
        // access.
        ClientCommandRegistrationCallback.EVENT.invoker().register(game.dispatcher, null);
        game.show("game started with melvoza " + loader.getModContainer("melvoza")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("(missing)"));
        return game;
    }

    private void show(String line) {
        synchronized (out) {
            out.append(line).append('\n');
        }
    }

    @Override
    public synchronized String apply(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        try {
            run(words, rest);
        } catch (Exception e) {
            show("error: " + e);
        }
        synchronized (out) {
            String shown = out.toString();
            out.setLength(0);
            return shown;
        }
    }

    private void run(String[] w, String rest) throws Exception {
        class_437 screen = client.field_1755;
        switch (w[0]) {
            case "" -> { }
            case "join" -> join(rest.isEmpty() ? "Steve" : rest);
            case "leave" -> {
                client.leaveWorld();
                world = null;
                show("left the world");
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "wait" -> {
                Thread.sleep(w.length > 1 ? Long.parseLong(w[1]) : 500);
                client.runTasks();
            }
            case "key" -> key(w[1], w.length > 2 && w[2].equals("shift"));
            case "screen" -> render();
            case "click" -> click(rest);
            case "clickat" -> clickAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "type" -> {
                for (char c : rest.toCharArray()) screen.method_25400(c, 0);
            }
            case "say" -> say(rest);
            case "hover" -> hover(w[1], w.length > 2 && w[2].equals("shift"));
            case "block" -> {
                world.setBlock(new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])),
                        class_7923.field_41175.method_63535(class_2960.method_60654(w[4])));
                show("block " + w[4] + " at " + w[1] + " " + w[2] + " " + w[3]);
            }
            case "chest" -> chest(w);
            case "frame" -> frame();
            default -> show("unknown command: " + w[0]);
        }
    }

    private void join(String name) {
        world = new class_638();
        for (int x = -4; x < 4; x++) {
            for (int z = -4; z < 4; z++) world.loadChunk(x, z);
        }
        class_746 player = new class_746(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        player.setBlockPos(new class_2338(0, 64, 0));
        client.joinWorld(world, player);
        show("joined a world as " + name);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            client.runTasks();
            if (world != null) world.tick();
            // Fires only END_CLIENT_TICK, while Fabric also fires START_CLIENT_TICK at the start
            // of each tick.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            client.runTasks();
        }
    }

    private void key(String name, boolean shift) {
        int code = switch (name) {
            case "up" -> 265;
            case "down" -> 264;
            case "left" -> 263;
            case "right" -> 262;
            case "z" -> 90;
            case "esc" -> 256;
            case "backspace" -> 259;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
        class_437.shiftDown = shift;
        try {
            if (client.field_1755 != null) {
                client.field_1755.method_25404(code, 0, shift ? 1 : 0);
            } else {
                for (class_304 binding : KeyBindingHelper.getRegistered()) {
                    if (binding.getBoundKey() == code) binding.press();
                }
            }
            tick(1);
        } finally {
            class_437.shiftDown = false;
        }
    }

    private void render() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            show("screen: none");
            return;
        }
        class_332 context = new class_332();
        screen.method_25394(context, mouseX, mouseY, 0f);
        show("screen: " + screen.method_25440().getString());
        for (String drawn : context.drawn) {
            if (!drawn.startsWith("fill") && !drawn.startsWith("border")) show("  " + drawn);
        }
        for (class_364 child : screen.method_25396()) {
            if (!(child instanceof class_339 widget)) continue;
            String at = " (" + widget.method_46426() + "," + widget.method_46427() + "," + widget.method_25368() + "," + widget.method_25364() + ")";
            if (child instanceof class_342 field) {
                show("  field" + at + ": \"" + field.method_1882() + "\"" + (field.method_25370() ? " focused" : ""));
            } else if (child instanceof class_4265<?> list) {
                show("  list" + at + ": " + list.method_25396().size() + " entries");
            } else {
                String kind = child instanceof class_357 ? "slider" : child instanceof class_4185 ? "button" : "widget";
                show("  " + kind + " \"" + widget.method_25369().getString() + "\"" + at + (widget.field_22763 ? "" : " inactive"));
            }
        }
    }

    private void click(String label) {
        class_339 target = null;
        for (class_364 child : client.field_1755.method_25396()) {
            if (child instanceof class_4185 button && button.method_25369().getString().trim().equals(label.trim())) target = button;
        }
        if (target == null) {
            show("no button \"" + label + "\"");
            return;
        }
        clickAt(target.method_46426() + target.method_25368() / 2, target.method_46427() + target.method_25364() / 2);
    }

    private void clickAt(int x, int y) {
        mouseX = x;
        mouseY = y;
        class_437 screen = client.field_1755;
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    private void say(String text) {
        // Slash commands go straight to the client dispatcher and fire none of
        // ClientSendMessageEvents' command events. Plain chat fires only ALLOW_CHAT, while Fabric
        // also fires the modify and send events.
        if (text.startsWith("/")) {
            try {
                dispatcher.execute(text.substring(1), this);
            } catch (CommandSyntaxException e) {
                show("chat: " + e.getMessage());
            }
        } else if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(text)) {
            show("chat: <" + client.field_1724.method_5477().getString() + "> " + text);
        }
    }

    private void hover(String id, boolean shift) {
        class_1799 stack = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(id)));
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        class_1792.class_9635 context = world != null ? class_1792.class_9635.method_59528(world.method_30349()) : class_1792.class_9635.field_51353;
        class_437.shiftDown = shift;
        try {
            ItemTooltipCallback.EVENT.invoker().getTooltip(stack, context, class_1836.field_41070, lines);
        } finally {
            class_437.shiftDown = false;
        }
        for (class_2561 line : lines) show("tooltip: " + describe(line));
    }

    private void chest(String[] w) {
        class_1277 inventory = new class_1277(27);
        for (int i = 1; i < w.length; i++) {
            String[] stack = w[i].split("\\*");
            inventory.method_5447(i - 1, new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(stack[0])),
                    stack.length > 1 ? Integer.parseInt(stack[1]) : 1));
        }
        client.method_1507(new class_476(new class_1707(inventory), new class_1661(client.field_1724), class_2561.method_43470("Chest")));
        render();
    }

    private void frame() {
        world.particles.clear();
        new class_761().method_22710(null, null, false, null, null, new Matrix4f(), new Matrix4f());
        TreeSet<String> columns = new TreeSet<>();
        for (String particle : world.particles) {
            String[] xyz = particle.split(" ");
            columns.add((int) Math.floor(Double.parseDouble(xyz[0])) + " " + (int) Math.floor(Double.parseDouble(xyz[2])));
        }
        show("particles: " + world.particles.size() + (columns.isEmpty() ? "" : " in columns above x z: " + String.join(", ", columns)));
    }

    /** A text as a player reads it, with the colour of each coloured part, e.g. "Stück: 10 $ [#FF8A8A]". */
    private static String describe(class_2561 text) {
        int siblings = text.method_10855().stream().mapToInt(sibling -> sibling.getString().length()).sum();
        String own = text.getString().substring(0, text.getString().length() - siblings);
        StringBuilder described = new StringBuilder(own);
        class_5251 colour = text.method_10866().method_10973();
        if (colour != null && !own.isBlank()) described.append(String.format(" [#%06X]", colour.method_27716()));
        for (class_2561 sibling : text.method_10855()) described.append(describe(sibling));
        return described.toString();
    }

    @Override public class_310 getClient() { return client; }
    @Override public void sendFeedback(class_2561 message) { show("chat: " + message.getString()); }
    @Override public void sendError(class_2561 message) { show("chat: " + message.getString()); }
}
