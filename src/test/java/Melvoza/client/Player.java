package Melvoza.client;

import static java.nio.charset.StandardCharsets.UTF_8;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;

import standin.api.StandinApi;
import standin.launch.Launcher;

/**
 * Plays the stand-in game with the mod, as a player does, against a fresh stand-in API on a free
 * loopback port: each line is one input of the game's loop, and each call returns what it showed.
 * Each game runs in its own process with the game directory as its working directory, so the price
 * and BdT files it writes are its own, and it ends when the Player closes.
 */
final class Player implements AutoCloseable {
    /** Ends the output of each input line. */
    private static final char END = '\u0004';

    final StandinApi api;
    final Path gameDir;
    private final Process game;
    private final Writer input;
    private final BufferedReader output;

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
            Files.deleteIfExists(gameDir.resolve("tradecore_prices.json"));
            Files.deleteIfExists(gameDir.resolve("tradecore_bdt.json"));
        }
        game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmelvoza.api.url=http://127.0.0.1:" + api.port() + "/API", "-cp", System.getProperty("java.class.path"),
                Player.class.getName(), "--gameDir", gameDir.toString())
                .directory(gameDir.toFile()).redirectError(ProcessBuilder.Redirect.appendTo(gameDir.resolve("game.log").toFile())).start();
        input = new OutputStreamWriter(game.getOutputStream(), UTF_8);
        output = new BufferedReader(new InputStreamReader(game.getInputStream(), UTF_8));
        read();
    }

    /** The game process: starts the game, then runs each input line and ends its output with END. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), false, UTF_8);
        System.setOut(System.err);
        Function<String, String> game = Launcher.start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        out.print(END);
        out.flush();
        for (String line; (line = in.readLine()) != null; out.flush()) out.print(game.apply(line) + END);
        System.exit(0);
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
        try {
            for (String line : lines) {
                input.write(line + "\n");
                input.flush();
                shown.append(read());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return shown.toString();
    }

    private String read() throws IOException {
        StringBuilder shown = new StringBuilder();
        for (int c; (c = output.read()) != END; shown.append((char) c)) {
            if (c < 0) throw new EOFException("the game ended; see " + gameDir.resolve("game.log"));
        }
        return shown.toString();
    }

    /** Lets HTTP answers arrive (running the queued tasks) until the game has shown the text. */
    String waitFor(String text) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 100 && !shown.toString().contains(text); i++) shown.append(does("wait 50"));
        if (!shown.toString().contains(text)) fail("never shown: " + text + "\n" + shown);
        return shown.toString();
    }

    /** Joins a world and closes the welcome screen that a first join shows. */
    String joins() {
        return does("join Alex", "tick", "click Verstanden", "tick");
    }

    @Override
    public void close() throws InterruptedException {
        game.destroyForcibly().waitFor();
        api.stop();
    }
}
