package Melvoza.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;

import standin.api.StandinApi;
import standin.launch.Launcher;

/**
 * Plays the stand-in game with the mod, as a player does, against a fresh stand-in API on a free
 * loopback port: each line is one input of the game's loop, and each call returns what it showed.
 */
final class Player implements AutoCloseable {
    final StandinApi api;
    final Path gameDir;
    private final Function<String, String> game;

    Player() throws Exception {
        this("1.0.0", true);
    }

    Player(String latestVersion, boolean freshFiles) throws Exception {
        this(StandinApi.start(0, latestVersion, settings()), Files.createTempDirectory("melvoza-game"), freshFiles);
    }

    Player(StandinApi api, Path gameDir, boolean freshFiles) throws Exception {
        this.api = api;
        this.gameDir = gameDir;
        if (freshFiles) {
            Files.deleteIfExists(Path.of("tradecore_prices.json"));
            Files.deleteIfExists(Path.of("tradecore_bdt.json"));
        }
        System.setProperty("melvoza.api.url", "http://127.0.0.1:" + api.port() + "/API");
        game = Launcher.start("--gameDir", gameDir.toString());
    }

    static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("../src/main/resources/config.properties")) {
            settings.load(in);
        }
        return settings;
    }

    String does(String... lines) {
        StringBuilder shown = new StringBuilder();
        for (String line : lines) shown.append(game.apply(line));
        return shown.toString();
    }

    /** Lets HTTP answers arrive (running the queued tasks) until the game has shown the text. */
    String waitFor(String text) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 100 && !shown.toString().contains(text); i++) shown.append(game.apply("wait 50"));
        if (!shown.toString().contains(text)) fail("never shown: " + text + "\n" + shown);
        return shown.toString();
    }

    /** Joins a world and closes the welcome screen that a first join shows. */
    String joins() {
        return does("join Alex", "tick", "click Verstanden", "tick");
    }

    @Override
    public void close() {
        api.stop();
    }
}
