/*
 * Drives a scripted game client through its market price features: hover tooltips, sending prices
 * to a local API, the item picker, feedback votes and the value shown on a chest screen. Each test
 * opens a Player, either empty or seeded by withPrices with a price file built from entry strings.
 * It sends the Player text commands through does and compares the returned tooltip, screen, toast
 * and chat lines. The helpers pick, enter, active, until, submit and redownload script the
 * recurring clicks at fixed screen coordinates and poll for results that arrive later;
 * StartAndSettingsTest reuses several of them.
 */
package Melvoza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.api.StandinApi;

/** Market price jobs: tooltip, price submission, item picker, feedback, chest value. */
class PriceJobsTest {
    /**
     * HASH is appended to an item id to form the more specific price key, as in
     * "minecraft:diamond" + HASH; SAVED is the toast that follows a successful submission.
     */
    static final String HASH = "@99914b932bd37a50b983c5e7c90ae93b", SAVED = "toast: Erfolg! | Preis gespeichert.";
    /**
     * NOW is read once when the class loads, so ages such as NOW - 31 * DAY stay exact in whole
     * seconds; DAY is the number of seconds in a day.
     */
    static final long NOW = Instant.now().getEpochSecond(), DAY = 86400;

    @Test
    void tooltipShowsMarketPriceUnlessModDisabledOrShiftNotHeld() throws Exception {
        try (Player p = withPrices(entry("diamond" + HASH, 10, 500, 900, NOW))) {
            p.joins();
            // Expected text for the seeded entry: piece 10, stack 500, DK 900, all in the fresh
            // colour.
            String priced = tooltip("Diamond", "#55FFFF", 10, 500, 900);
            assertEquals(priced, p.does("hover minecraft:diamond"));
            // Opens settings with the up key and turns the mod off, so the hover shows only the
            // item name.
            p.does("key up", "click Mod Aktiviert: AN", "key esc");
            assertEquals("tooltip: Diamond\n", p.does("hover minecraft:diamond"));
            // Turns the mod back on and switches to shift-only display; the hover without shift
            // stays bare, while the shifted hover below shows the prices again.
            p.does("key up", "click Mod Aktiviert: AUS", "click Preise anzeigen: Immer", "key esc");
            assertEquals("tooltip: Diamond\n", p.does("hover minecraft:diamond"));
            assertEquals(priced, p.does("hover minecraft:diamond shift"));
        }
    }

    @Test
    void tooltipPrefersHashKeyThenIdAndDimsPricesOlderThan30Days() throws Exception {
        try (Player p = withPrices(entry("diamond" + HASH, 10, 500, 900, NOW - 29 * DAY), entry("diamond", 99, 99, 99, NOW),
                entry("emerald", 7, 8, 9, NOW - 31 * DAY), entry("coal", 1, 2, 3, 0))) {
            // The hashed key wins over the plain diamond key even though the plain entry is newer
            // and holds 99s.
            assertEquals(tooltip("Diamond", "#55FFFF", 10, 500, 900), p.does("hover minecraft:diamond"));
            // 31 days is past the 30-day limit, so the emerald prices take the dimmed colour,
            // while the 29-day diamond keeps the normal one.
            assertEquals(tooltip("Emerald", "#FF8A8A", 7, 8, 9), p.does("hover minecraft:emerald"));
            // last_updated 0 counts as unknown, never as stale
            assertEquals(tooltip("Coal", "#55FFFF", 1, 2, 3), p.does("hover minecraft:coal"));
        }
    }

    @Test
    void submittedPricesReachTheApiAndAreShownAfterRedownload() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            // Rows 0 and 2 of the diamond search are picked; the tooltip checks after the download
            // show that diamond and diamond sword both received the prices.
            assertTrue(pick(p, "diamond", 0, 2).contains("2 Blöcke ausgewählt"));
            enter(p, "10", "500", "");
            p.does("click Vorschlag Senden");
            // Waits until the saved toast has appeared twice, running empty commands between 50 ms
            // waits.
            until(p, "", SAVED, 2);
            redownload(p);
            // the empty DK field is sent as 0
            assertEquals(tooltip("Diamond", "#55FFFF", 10, 500, 0), p.does("hover minecraft:diamond"));
            assertEquals(tooltip("Diamond Sword", "#55FFFF", 10, 500, 0), p.does("hover minecraft:diamond_sword"));
        }
    }

    @Test
    void submitNeedsOneFilledFieldAndDigitsOnly() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            pick(p, "diamond", 0);
            // Nothing typed yet, so sending is disabled.
            assertFalse(active(p, "Vorschlag Senden"));
            // The empty first text skips the piece field, so 64 goes only into the stack field.
            enter(p, "", "64");
            assertTrue(active(p, "Vorschlag Senden"));
            // The letter in 12a disables the button, even though the stack field holds valid
            // digits.
            enter(p, "12a");
            assertFalse(active(p, "Vorschlag Senden"));
            // Removing the a leaves 12, so the button is active again.
            p.does("key backspace");
            assertTrue(active(p, "Vorschlag Senden"));
        }
    }

    @Test
    void itemPickerSelectsOneOrManyAndSearchResetsSelection() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            // Row 0 sits at y 132 and row 1 at y 152, 20 pixels apart, as in pick.
            p.does("key left", "type diamond", "clickat 140 132");
            assertTrue(active(p, "Auswählen (1)"));
            p.does("clickat 140 152");
            assertTrue(p.does("screen").contains("2 Items ausgewählt"));
            p.does("clickat 140 132");
            // the preview falls back to the remaining entry
            assertTrue(p.does("screen").contains("(287,88): Diamond Ore\n") && active(p, "Auswählen (1)"));
            // Editing the search text (focus at 140, 46, then backspace) clears the selection, so
            // the confirm button reads (0) and is inactive.
            p.does("clickat 140 46", "key backspace");
            assertFalse(active(p, "Auswählen (0)"));
            // single mode (BdT entry): a second row replaces the first, clicking it again confirms
            p.does("key esc", "key right");
            p.waitFor("screen: BdT");
            p.does("click BdT erstellen", "click Block/Mob auswählen", "type ore", "clickat 140 132", "clickat 140 152");
            String shown = p.does("screen");
            // A single preview, no selected-count line and a plain Auswählen label mark single
            // mode.
            assertTrue(shown.contains("(287,88): Diamond Ore\n") && !shown.contains("ausgewählt\n") && active(p, "Auswählen"), shown);
            assertTrue(p.does("clickat 140 152", "screen").contains("screen: Neuen BdT-Eintrag erstellen\n  text (239,38)"));
        }
    }

    @Test
    void feedbackVotesOnAPricedItemOrOnDemoItemsWithoutPrices() throws Exception {
        try (Player p = withPrices(entry("diamond" + HASH, 10, 500, 900, NOW))) {
            p.joins();
            pick(p, "diamond", 0);
            // After Überspringen the screen shows the picked diamond with its three seeded prices.
            String shown = p.does("click Feedback", "click Überspringen", "screen");
            assertTrue(shown.contains(": Diamond\n") && shown.contains(": 10 $\n") && shown.contains(": 500 $\n") && shown.contains(": 900 $\n"), shown);
            p.does("click ✓ Aktuell");
            assertTrue(p.waitFor("toast: Feedback gesendet | Danke für dein Feedback.").contains("screen: none\n"));
            // The API records the vote as the full hashed key followed by the vote word.
            assertEquals(List.of("minecraft:diamond" + HASH + " AKTUELL"), p.api.feedback());
        }
        try (Player p = new Player()) {
            p.joins();
            pick(p, "diamond", 0);
            String shown = p.does("click Feedback", "screen");
            // Without a price list the feedback screen still offers items with a piece price line
            // instead of an empty-list message.
            assertTrue(shown.contains("Stück:") && !shown.contains("Keine Items"), shown);
        }
    }

    @Test
    void chestScreenShowsTotalMarketValue() throws Exception {
        try (Player p = withPrices(entry("diamond" + HASH, 10, 500, 900, NOW))) {
            p.joins();
            // 70 diamonds are one stack of 64 at 500 plus 6 pieces at 10, so 500 + 60 = 560.
            assertTrue(p.does("chest minecraft:diamond*70").contains("): 560$\n"));
        }
    }

    @Test
    void chestValueCountsFullStacksAndRestPrefersHashKeyAndSkipsUnpriced() throws Exception {
        // The two diamond slots are valued separately: 64 is one full stack and 3 is the rest,
        // both from the hashed entry, not the plain one.
        try (Player p = withPrices(entry("diamond" + HASH, 2, 100, 0, NOW), entry("diamond", 1, 1, 0, NOW), entry("emerald", 7, 0, 0, NOW))) {
            p.joins();
            // 1 stack 100 + 3 x 2 + emerald without stack price 70 x 7 + unpriced coal 0
            assertTrue(p.does("chest minecraft:diamond*64 minecraft:diamond*3 minecraft:emerald*70 minecraft:coal*5").contains("): 596$\n"));
        }
    }

    @Test
    void submissionWithWrongSignatureShowsTheApiError() throws Exception {
        Properties settings = Player.settings();
        // The API gets a different signing secret than the client, so it rejects the request
        // signature and the client shows the API's message.
        settings.setProperty("api.hmac.secret", "another-secret");
        try (Player p = new Player(StandinApi.start(0, "1.0.0", settings), Files.createTempDirectory("melvoza-game"), true)) {
            p.joins();
            pick(p, "diamond", 0);
            enter(p, "10");
            p.does("click Vorschlag Senden");
            p.waitFor("toast: Fehler von der API | Signatur ungültig.");
        }
    }

    /** A game with a fresh API that starts with a tradecore_prices.json of these entries. */
    static Player withPrices(String... entries) throws Exception {
        Path gameDir = Files.createTempDirectory("melvoza-game");
        // The file is one JSON object of the entry members, such as {"minecraft:coal":{...}} for a
        // single coal entry; with no entries it is {}.
        Files.writeString(gameDir.resolve("tradecore_prices.json"), "{" + String.join(",", entries) + "}");
        Player p = new Player(StandinApi.start(0, "1.0.0", Player.settings()), gameDir, false);
        p.does("");
        return p;
    }

    static String entry(String key, int piece, int stack, int dk, long updated) {
        // Example: entry("coal", 1, 2, 3, 0) gives
        // "minecraft:coal":{"stueckpreis":1,"stackpreis":2,"dkpreis":3,"last_updated":0}; updated
        // is in epoch seconds, like NOW.
        return String.format("\"minecraft:%s\":{\"stueckpreis\":%d,\"stackpreis\":%d,\"dkpreis\":%d,\"last_updated\":%d}", key, piece, stack, dk, updated);
    }

    static String tooltip(String name, String colour, int piece, int stack, int dk) {
        // Each price line ends with " $" and the colour tag, so one colour covers all three
        // prices, while the header is always in #FFAA00.
        String end = " $ [" + colour + "]\n";
        return "tooltip: " + name + "\ntooltip: \ntooltip: Marktpreis: [#FFAA00]\ntooltip:   Stück: " + piece + end
                + "tooltip:   Stack: " + stack + end + "tooltip:   Doppelkiste: " + dk + end;
    }

    /** Price submission (key left): searches, clicks the rows with these indexes, confirms. */
    static String pick(Player p, String search, int... rows) {
        p.does("key left", "type " + search);
        // Rows are 20 pixels apart starting at y 132, so row 2 is clicked at (140, 172).
        for (int row : rows) p.does("clickat 140 " + (132 + 20 * row));
        // The confirm label carries the number of rows clicked, such as Auswählen (2), so the rows
        // must be distinct for the label to match.
        return p.does("click Auswählen (" + rows.length + ")", "screen");
    }

    /** Types into the piece, stack and DK price fields; an empty text leaves a field alone. */
    static void enter(Player p, String... prices) {
        for (int i = 0; i < prices.length; i++) {
            // Fields are 30 pixels apart from y 165: piece at 165, stack at 195, DK at 225.
            if (!prices[i].isEmpty()) p.does("clickat 260 " + (165 + 30 * i), "type " + prices[i]);
        }
    }

    static void submit(Player p, String search, String... prices) {
        pick(p, search, 0);
        enter(p, prices);
        // Only row 0 is picked, so a single saved toast is awaited.
        p.does("click Vorschlag Senden");
        p.waitFor(SAVED);
    }

    static String redownload(Player p) {
        // Returns everything shown from opening settings up to the success toast, so callers can
        // search that output for other toasts.
        return p.does("key up", "click Preisliste neu herunterladen") + p.waitFor("toast: Erfolg | Die Preisliste wurde erfolgreich aktualisiert.");
    }

    /** Whether the open screen's button with this label is active. */
    static boolean active(Player p, String label) {
        // Group 1 is whatever follows the button's parenthesised part on the same line, and an
        // active button has nothing there; the label is quoted so labels like Auswählen (1) match
        // literally.
        Matcher m = Pattern.compile("button \"" + Pattern.quote(label) + "\" \\(.*\\)(.*)").matcher(p.does("screen"));
        // A missing button fails the test instead of counting as inactive.
        assertTrue(m.find(), "no button " + label);
        return m.group(1).isEmpty();
    }

    /** Runs the line (after a short wait running queued tasks) until the text was shown that often. */
    static String until(Player p, String line, String text, int times) {
        String out = "";
        // Splitting with limit -1 keeps trailing empty pieces, so pieces = occurrences + 1; with
        // times 2 the loop stops once the text has appeared twice (3 pieces), after at most 100
        // rounds.
        for (int i = 0; i < 100 && out.split(Pattern.quote(text), -1).length <= times; i++) out += p.does("wait 50", line);
        assertTrue(out.split(Pattern.quote(text), -1).length > times, "not shown " + times + "x: " + text + "\n" + out);
        return out;
    }
}
