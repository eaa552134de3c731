/*
 * Plays the mod end to end through Player, which runs the game in its own process against a local
 * StandinApi. It checks the BdT screen, voting, BdT creation through picker and confirmation, the
 * highlight settings, and block highlighting. Tests reach the game only through text commands
 * given to Player.does, and they compare the text it shows. post sets up state by calling the API
 * directly with requests signed like the mod's. at, clickOn and slide find widget rectangles
 * written as (x,y,w,h) in a screen dump and turn them into clickat commands.
 */
package Melvoza.client;

import static org.junit.jupiter.api.Assertions.*;

import Melvoza.client.util.HighlightColorUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.api.StandinApi;

/** Jobs 7, 8, 11, 12, 14: BdT screen, BdT creation, highlight settings and block highlighting. */
class BdtJobsTest {
    /**
     * Name-based UUID of "OfflinePlayer:Alex", used to ask get_bdt.php whether Alex's vote has
     * been counted.
     */
    private static final String ALEX = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString();

    @Test
    void bdtScreenShowsCurrentBdtAndTakesOneVote() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            // Created by Bob, so Alex sees a BdT he has not voted on. The screen is expected to
            // show Diamond Ore although itemName is x.
            post(p, "create_bdt.php", "{\"itemId\":\"minecraft:diamond_ore\",\"itemName\":\"x\",\"gewinn\":\"10 Diamanten\",\"playerUuid\":\"b\",\"playerName\":\"Bob\"}");
            p.does("key right");
            p.waitFor("screen: BdT");
            String s = p.does("screen");
            for (String t : new String[] {"Eintrag: Diamond Ore", "Gewinn: 10 Diamanten", "Schnell: 0", "Langsam: 0", "Du hast noch nicht abgestimmt.", "button \"Schnell\""})
                assertTrue(s.contains(t), t + "\n" + s);
            p.does("click Langsam");
            // BdtScreen queues its refetch right after the vote request without waiting for it: let the API count the vote first.
            for (int i = 0; i < 100 && !post(p, "get_bdt.php", "{\"playerUuid\":\"" + ALEX + "\"}").contains("\"has_voted\":true"); i++) Thread.sleep(50);
            // The success toast and the refreshed screen can arrive in either order, hence
            // waitAll.
            waitAll(p, "toast: Erfolg! | Stimme gezählt.", "screen: BdT\n");
            s = p.does("screen");
            assertTrue(s.contains("Langsam: 1") && s.contains("Du hast bereits abgestimmt!") && !s.contains("button \"Schnell\""), s);
        }
    }

    @Test
    void createBdtThroughPickerResolverAndConfirmation() throws Exception {
        try (Player p = new Player()) {
            String s = openCreateAndPick(p);
            // The check button is expected to stay inactive until a reward has been typed.
            assertTrue(s.contains("Zombie") && s.matches("(?s).*button \"BdT prüfen\" \\S+ inactive\n.*"), s); // no reward yet
            // clickOn picks the first line that contains "field", which focuses the reward input.
            p.does(clickOn(s, "field"), "type 5 Diamanten", "click BdT prüfen");
            p.waitFor("screen: BdT bestätigen");
            assertTrue(p.does("screen").contains("API Vorschlag: Zombie"));
            p.does("click Bestätigen");
            waitAll(p, "toast: Erfolg! | BdT erstellt.", "screen: BdT\n");
            s = p.does("screen");
            assertTrue(s.contains("Eintrag: Zombie") && s.contains("Gewinn: 5 Diamanten"), s);
        }
    }

    @Test
    void resolverFailuresShowToastAndKeepTheForm() throws Exception {
        // The API gets a secret that differs from the mod's, so it rejects the mod's signatures
        // while post in other tests still matches.
        Properties wrong = Player.settings();
        wrong.setProperty("api.hmac.secret", "not-the-secret");
        try (Player p = new Player(StandinApi.start(0, "1.0.0", wrong), Files.createTempDirectory("melvoza-game"), true)) {
            String s = openCreateAndPick(p);
            p.does(clickOn(s, "field"), "type 1 Diamant", "click BdT prüfen");
            p.waitFor("toast: BdT Eingabe | Signatur ungültig.");
            // With the API stopped, the second click cannot reach it and gives the other toast;
            // the form must still be open to click again.
            p.api.stop();
            p.does("click BdT prüfen");
            p.waitFor("toast: BdT Eingabe | BdT-Eingabe konnte nicht geprueft werden.");
        }
    }

    @Test
    void highlightSlidersAreSavedAtOnce() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            String s = p.does("key up", "click BdT Highlight-Menu", "screen");
            // Expected results of these clicks: 0.5 on the colour slider gives #00FFFF, 0.5 on
            // distance gives 68, 0 on refresh gives 5 seconds, and 0.999 on particles gives 5.
            p.does(slide(s, "Highlight-Farbe", 0.5), slide(s, "Distanz", 0.5), slide(s, "Aktualisierung", 0), slide(s, "Partikel", 0.999));
            // Read without leaving the screen, which shows that each slider change is written at
            // once.
            String c = Files.readString(p.gameDir.resolve("config/melvoza.json"));
            for (String t : new String[] {"\"#00FFFF\"", "\"highlightDistance\": 68", "\"highlightRescanSeconds\": 5", "\"highlightParticleAmount\": 5"})
                assertTrue(c.contains(t), t + "\n" + c);
            assertTrue(p.does("screen").contains("slider \"Partikel: 5x\""));
        }
    }

    @Test
    void hexColourIsNormalisedSavedOrRefused() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            String s = p.does("key up", "click BdT Highlight-Menu", "click Hex-Farbe eingeben", "screen");
            // #FFAA00 is the default, the same value normalizeHex falls back to in hexRules.
            assertTrue(s.contains("screen: Highlight-Farbe") && s.contains(": \"#FFAA00\""), s);
            String field = clickOn(s, "field");
            p.does(field);
            // Seven backspaces clear the seven characters of #FFAA00.
            p.does(Collections.nCopies(7, "key backspace").toArray(String[]::new));
            // The field holds at most seven characters, so 00ff00ab becomes 00ff00a.
            assertTrue(p.does("type 00ff00ab", "screen").contains(": \"00ff00a\" focused")); // at most 7 characters
            s = p.does("click Speichern", "screen");
            // Seven digits without # are not a valid hex, so saving is refused and the screen
            // stays open.
            assertTrue(s.contains("screen: Highlight-Farbe") && s.contains("Bitte einen Hexwert im Format #RRGGBB eingeben."), s);
            // One backspace leaves 00ff00, which is valid without #; saving stores #00FF00 and
            // returns to the BdT Highlight screen.
            s = p.does(field, "key backspace", "click Speichern", "screen");
            assertTrue(s.contains("screen: BdT Highlight") && s.contains("slider \"Highlight-Farbe: #00FF00\""), s);
            assertTrue(Files.readString(p.gameDir.resolve("config/melvoza.json")).contains("\"highlightColorHex\": \"#00FF00\""));
        }
    }

    @Test
    void highlightMarksBdtBlockRescansAndTogglesOff() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            p.does("key down");
            // Without a BdT, the key only reports in chat and starts nothing.
            p.waitFor("chat: [Tradecore] Kein BdT gesetzt.");
            diamondOreBdt(p);
            p.does("block 5 64 5 minecraft:diamond_ore", "key down");
            p.waitFor("chat: [Tradecore] Block-Highlighting aktiviert.");
            // 40 ticks let the first scan finish; columns are listed as x z.
            assertColumns("5 5", p.does("tick 40", "frame"));
            p.does("block 5 64 5 minecraft:stone", "block 3 64 3 minecraft:diamond_ore");
            // The rescan starts 200 ticks after activation; until it has finished the old result stays.
            assertColumns("5 5", p.does("tick 165", "frame"));
            // 40 + 165 = 205 ticks is after the rescan starts at 200 but before it ends; 60 more,
            // 265 in all, shows the new result.
            assertColumns("3 3", p.does("tick 60", "frame"));
            assertEquals("chat: [Tradecore] Block-Highlighting deaktiviert.\n", p.does("key down"));
            // Turning it off clears the highlight at once, so the next frame draws no particles.
            assertEquals("particles: 0\n", p.does("frame"));
        }
    }

    @Test
    void scanCoversLoadedSphereAndSkipsEnclosedBlocks() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            diamondOreBdt(p);
            // Distance 68: chunk square -5..5 around the player at 0 64 0, of which chunks -4..3 are loaded.
            p.does(slide(p.does("key up", "click BdT Highlight-Menu", "screen"), "Distanz", 0.5), "key esc", "key esc");
            // 62 0 lies in loaded chunk 3 and within 68; 66 0 is within 68 but in chunk 4, which
            // is not loaded; 50 50 is in a loaded chunk but about 70.7 away, so only 62 0 counts.
            p.does("block 62 64 0 minecraft:diamond_ore", "block 66 64 0 minecraft:diamond_ore", "block 50 64 50 minecraft:diamond_ore");
            // Fully enclosed in stone, so it is skipped. The chest-topped one below is kept, at
            // about 22.7 from the player.
            enclose(p, -10, 60, -10, "stone");
            enclose(p, -10, 60, -20, "chest"); // a chest is no opaque full cube
            p.does("key down");
            p.waitFor("Block-Highlighting aktiviert.");
            // Expected in this order: the chest-topped ore first, then 62 0.
            assertColumns("-10 -20, 62 0", p.does("tick 40", "frame"));
        }
    }

    @Test
    void hexRules() {
        // Accepted: with or without #, mixed case, and surrounding spaces. Rejected: 3 or 8
        // digits, non-hex letters, a doubled #, empty, and null.
        for (String ok : new String[] {"#FFAA00", "ffaa00", " #00Ff0a "}) assertTrue(HighlightColorUtil.isValidHex(ok), ok);
        for (String bad : new String[] {"#FFF", "#FFAA00FF", "#GGGGGG", "##FFAA0", "", null}) assertFalse(HighlightColorUtil.isValidHex(bad), bad);
        assertEquals("#00FF0A", HighlightColorUtil.normalizeHex(" 00ff0a "));
        assertEquals("#ABCDEF", HighlightColorUtil.normalizeHex("#abcdef"));
        // Invalid input and null both fall back to #FFAA00 instead of failing.
        assertEquals("#FFAA00", HighlightColorUtil.normalizeHex("#12345"));
        assertEquals("#FFAA00", HighlightColorUtil.normalizeHex(null));
    }

    /** Joins, opens the BdT screen (no BdT yet), picks "Zombie" via search; returns the create screen. */
    private static String openCreateAndPick(Player p) {
        p.joins();
        p.does("key right");
        p.waitFor("screen: BdT");
        String s = p.does("click BdT erstellen", "click Block/Mob auswählen", "type zomb", "screen");
        // Clicking the search result line selects Zombie before it is confirmed with Auswählen.
        return p.does(clickOn(s, ": Zombie"), "click Auswählen", "screen");
    }

    private static void diamondOreBdt(Player p) throws Exception {
        post(p, "create_bdt.php", "{\"itemId\":\"minecraft:diamond_ore\",\"itemName\":\"Diamond Ore\",\"gewinn\":\"1\",\"playerUuid\":\"b\",\"playerName\":\"Bob\"}");
    }

    /** A diamond ore at x y z with stone on five sides and the given block above. */
    private static void enclose(Player p, int x, int y, int z, String top) {
        // Ore at the centre, the given block on top, and stone on the other five faces.
        p.does("block " + x + " " + y + " " + z + " minecraft:diamond_ore", "block " + x + " " + (y + 1) + " " + z + " minecraft:" + top,
                "block " + x + " " + (y - 1) + " " + z + " minecraft:stone", "block " + (x + 1) + " " + y + " " + z + " minecraft:stone",
                "block " + (x - 1) + " " + y + " " + z + " minecraft:stone", "block " + x + " " + y + " " + (z + 1) + " minecraft:stone",
                "block " + x + " " + y + " " + (z - 1) + " minecraft:stone");
    }

    private static void assertColumns(String columns, String shown) {
        // The frame dump must end with the columns line, so extra columns after it also fail.
        assertTrue(shown.endsWith("in columns above x z: " + columns + "\n"), shown);
    }

    /** A signed request to the player's API, as the mod signs it; fails unless it succeeds. */
    static String post(Player p, String path, String body) throws Exception {
        long ts = Instant.now().getEpochSecond();
        // Goes straight to the API's /API/ path on loopback, bypassing the mod, with the same
        // timestamp and signature headers.
        String answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + p.api.port() + "/API/" + path))
                .header("X-Timestamp", String.valueOf(ts)).header("X-Signature", HmacSignatureUtil.calculateHmacSha256Signature(body, ts))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
        // Any answer without success true fails the calling test here, so callers only get
        // successful bodies.
        assertTrue(answer.contains("\"success\":true"), answer);
        return answer;
    }

    /** Runs queued answers until every text has been shown, in any order. */
    private static void waitAll(Player p, String... texts) {
        StringBuilder shown = new StringBuilder();
        // waitFor returns everything shown up to its target, so a later text that already appeared
        // in that output is not waited for again.
        for (String t : texts) if (!shown.toString().contains(t)) shown.append(p.waitFor(t));
    }

    /** x, y, w, h of the first shown line containing the text. */
    private static int[] at(String shown, String text) {
        for (String line : shown.split("\n")) {
            // Matches a bracketed comma list such as (10,20,100,20), which gives 10, 20, 100, 20.
            Matcher m = Pattern.compile("\\((-?\\d+(,-?\\d+)*)\\)").matcher(line);
            if (line.contains(text) && m.find()) return Arrays.stream(m.group(1).split(",")).mapToInt(Integer::parseInt).toArray();
        }
        // fail throws, so the generic return only satisfies the compiler.
        return fail("not shown: " + text + "\n" + shown);
    }

    private static String clickOn(String shown, String text) {
        int[] r = at(shown, text);
        // Clicks 2 px inside the top-left corner: for (10,20,100,20) the command is clickat 12 22.
        return "clickat " + (r[0] + 2) + " " + (r[1] + 2);
    }

    /** Clicks the slider with that label at the given fraction of its width. */
    private static String slide(String shown, String label, double fraction) {
        int[] r = at(shown, "slider \"" + label);
        // For (10,20,100,20) at fraction 0.5 this clicks at x 10 + 50 = 60 and y 20 + 10 = 30.
        return "clickat " + (r[0] + (int) (fraction * r[2])) + " " + (r[1] + r[3] / 2);
    }
}
