/*
 * Exercises the calculator screen, the /verify chat command, the small Tradecore menu and the chat
 * calculator. The screen tests press calculator buttons through calc and read back the display
 * field. The chat tests either send lines through a Player or call ChatCalculator.evaluate and
 * isMathExpression directly.
 */
package Melvoza.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs 13, 16, 17, 18: calculator screen, /verify, small Tradecore menu and chat calculator. */
class ToolJobsTest {

    @Test
    void calculatorOpensWithShiftZAndComputes() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            // Z without shift opens nothing.
            assertFalse(p.does("key z").contains("screen:"));
            assertTrue(p.does("key z shift").contains("screen: Taschenrechner"));
            assertEquals("5", calc(p, "7 - 2 ="));
            // Results carry on: 5 * 1.5 = 7.5, then 7.5 / 3 = 2.5, then 2.5 + 10 = 12.5.
            assertEquals("7.5", calc(p, "* 1 . 5 ="));
            assertEquals("2.5", calc(p, "/ 3 ="));
            assertEquals("12.5", calc(p, "+ 1 0 ="));
            assertEquals("0", calc(p, "C"));
            // Stack multiplies by 64 (2 * 64 = 128), Kiste by 1728 (3 * 1728 = 5184) and D.Kiste
            // by 3456.
            assertEquals("128", calc(p, "2 Stack"));
            assertEquals("5184", calc(p, "3 Kiste"));
            assertEquals("3456", calc(p, "1 D.Kiste"));
        }
    }

    @Test
    void calculatorChainsDecimalsAndErrors() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            p.does("key z shift");
            assertEquals("5", calc(p, "2 + 3 *")); // the pending sum is computed first
            assertEquals("20", calc(p, "4 ="));
            assertEquals("1.52", calc(p, "1 . 5 . 2")); // a second point is ignored
            // 2.5 * 1728 = 4320.
            assertEquals("4320", calc(p, "C 2 . 5 Kiste"));
            assertEquals("64", calc(p, "C . Stack")); // a lone "." counts as one
            assertAll(() -> assertEquals("Error", calc(p, "C 8 / 0 =")),
                    () -> assertEquals("7", calc(p, "7")), // reset after the error
                    () -> assertEquals("Error", calc(p, "C . + 2 =")));
        }
    }

    @Test
    void chatSumIsAnsweredLocallyOtherChatIsSent() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            // 12 * 64 = 768 is answered in chat by the client, while plain text goes out as the
            // player's chat line.
            assertEquals("chat: [Tradecore] = 768\nchat: <Alex> hello\n", p.does("say 12 x 64", "say hello"));
        }
    }

    @Test
    void chatCalculatorRules() {
        // Results use . for thousands and , for decimals once the number reaches thousands (1234.5
        // gives 1.234,5), while smaller decimals keep the point, as in 2.5.
        Map<String, String> cases = Map.ofEntries(Map.entry("12 x 64", "= 768"), Map.entry("12X64", "= 768"), Map.entry(" 12 * 64 ", "= 768"),
                Map.entry("10 / 4", "= 2.5"), Map.entry("1.5 + 2", "= 3.5"), Map.entry("5 - 10", "= -5"), Map.entry("1234567 * 1", "= 1.234.567"),
                Map.entry("2469 / 2", "= 1.234,5"), Map.entry("1 - 2000", "= -1.999"), Map.entry("5 / 0", "Error: Division by zero"),
                Map.entry("5 / 0.00", "Error: Division by zero"));
        cases.forEach((in, out) -> assertEquals(out, ChatCalculator.evaluate(in), in));
        // Rejected: a missing operand, letters, more than one operator, trailing words, a leading
        // minus, blank text and null; evaluate gives null for each.
        for (String no : new String[] {"12 x", "a + b", "1 + 2 + 3", "12 x 64 Dias", "-1 + 2", " ", null}) {
            assertFalse(ChatCalculator.isMathExpression(no), no);
            assertNull(ChatCalculator.evaluate(no), no);
        }
    }

    @Test
    void verifySendsLinkRequestOrExplains() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            assertEquals("chat: [Tradecore] Deine Anfrage zur Verknüpfung mit der Discord-ID 123 wurde gesendet. Bitte prüfe deine DMs auf Discord.\n",
                    p.does("say /verify 123"));
            p.waitFor("toast: Anfrage gesendet | Verknüpfung gespeichert.");
            assertEquals("chat: [Tradecore] Bitte gib eine Discord-ID an. Beispiel: /verify 123456789012345678 (Wichtig: Trete vorher unserem Discord bei.)\n",
                    p.does("say /verify"));
            // With the API stopped, the next link request ends in an error toast.
            p.api.stop();
            p.does("say /verify 456");
            p.waitFor("toast: Fehler | Verknüpfungsanfrage fehlgeschlagen. Siehe Logs.");
            // A non-numeric ID is refused in chat.
            assertTrue(p.does("say /verify abc").startsWith("chat: Fehler: Die Discord-ID darf nur Zahlen enthalten.\n"));
        }
    }

    @Test
    void smallMenuOpensPickerFeedbackAndCloses() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            // Left shift opens the small menu.
            String s = p.does("key left shift", "screen");
            assertTrue(s.contains("screen: Tradecore Menü") && s.contains("button \"Feedback geben\""), s);
            assertTrue(p.does("click Preis melden").contains("screen: Item/Block auswählen"));
            assertTrue(p.does("key esc").contains("screen: Tradecore Menü"));
            assertTrue(p.does("click Feedback geben").contains("screen: Item Feedback"));
            p.does("key esc", "key left shift");
            assertEquals("screen: none\n", p.does("click Schließen"));
        }
    }

    /** Clicks the space-separated calculator buttons; returns the display. */
    private static String calc(Player p, String buttons) {
        for (String b : buttons.split(" ")) p.does("click " + b);
        // The display is the first field line of the screen dump, and its quoted text is returned.
        Matcher m = Pattern.compile("field \\S+: \"(.*)\"").matcher(p.does("screen"));
        assertTrue(m.find());
        return m.group(1);
    }
}
