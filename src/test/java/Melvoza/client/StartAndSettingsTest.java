/*
 * Checks the client's start-up and settings behaviour end to end: the default config file,
 * fetching, saving and reloading the price list, the welcome screen, the one-time Discord toast,
 * update notices, the settings buttons, error toasts when the API or secrets are missing, and data
 * generation. Most tests run a Player against a local API and restart it on the same gameDir to
 * see what persisted. Two tests call Launcher.start directly, one of them against a plain HTTP
 * server that answers every request with a fixed body. Helpers come from PriceJobsTest, and config
 * reads the saved JSON with whitespace stripped.
 */
package Melvoza.client;

import static Melvoza.client.PriceJobsTest.active;
import static Melvoza.client.PriceJobsTest.until;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import standin.api.StandinApi;
import standin.launch.Launcher;

/** Start, welcome, Discord toast, update notice, settings and data generation jobs. */
class StartAndSettingsTest {
    /**
     * Prefix of the update toast; the tests append the rest of its text.
     */
    static final String NOTICE = "toast: Neue Version verfügbar | ";

    @Test
    void startWritesDefaultConfigAndFetchesSavesAndReloadsPrices() throws Exception {
        try (Player p = new Player()) {
            // The default config written at start, compared with whitespace removed.
            assertEquals("{\"modEnabled\":true,\"showOnShiftOnly\":false,\"apiVersion\":\"CLOUD\",\"welcomeShown\":false,\"highlightColorHex\":"
                    + "\"#FFAA00\",\"highlightDistance\":32,\"highlightRescanSeconds\":10,\"highlightParticleAmount\":2}", config(p));
            p.joins();
            PriceJobsTest.submit(p, "diamond", "10", "500", "900");
            // restart without a local price file: the list comes from the API and is saved
            try (Player again = new Player(p.api, p.gameDir, true)) {
                Path file = p.gameDir.resolve("tradecore_prices.json");
                // The client writes the keys in the order stackpreis, dkpreis, stueckpreis; the
                // expected text stops before last_updated, so the timestamp is not compared.
                String saved = "\"minecraft:diamond" + PriceJobsTest.HASH + "\":{\"stackpreis\":500,\"dkpreis\":900,\"stueckpreis\":10,";
                // Polls up to 100 times with 50 ms waits until the saved file contains the entry.
                for (int i = 0; i < 100 && !(Files.exists(file) && Files.readString(file).replaceAll("\\s", "").contains(saved)); i++) again.does("wait 50");
                assertTrue(Files.readString(file).replaceAll("\\s", "").contains(saved));
                assertTrue(again.does("hover minecraft:diamond").contains("Stück: 10 $"));
                assertTrue(again.does("key up").contains("screen: Tradecore Einstellungen"));
                assertTrue(again.does("key esc", "say /verify").contains("chat: [Tradecore] Bitte gib eine Discord-ID an."));
            }
            // restart with the local file: no API needed
            try (Player again = new Player(p.api, p.gameDir, false)) {
                assertTrue(again.does("hover minecraft:diamond").contains("Stück: 10 $"));
            }
            // restart with a broken local file: the game starts and saves the list of a new, empty API
            Path file = p.gameDir.resolve("tradecore_prices.json");
            // A truncated JSON object that cannot be parsed.
            Files.writeString(file, "{\"minecraft:diamond\": {");
            try (Player again = new Player(StandinApi.start(0, "1.0.0", Player.settings()), p.gameDir, false)) {
                // The new API has no prices, so the saved list becomes the empty object.
                for (int i = 0; i < 100 && !Files.readString(file).equals("{}"); i++) again.does("wait 50");
                assertEquals("{}", Files.readString(file));
            }
        }
    }

    @Test
    void welcomeScreenShowsOnJoinUntilClosedAlsoAfterRestart() throws Exception {
        try (Player p = new Player()) {
            String shown = p.does("join Alex", "tick", "screen");
            assertTrue(shown.contains("screen: Willkommen bei Tradecore") && shown.contains(": Tradecore ist eine Plattform, mit der die Community\n"), shown);
            // Closing with esc stores welcomeShown, which the restart below reads, so joining
            // again opens no screen.
            assertTrue(p.does("key esc", "tick 3").endsWith("screen: none\n"));
            assertTrue(config(p).contains("\"welcomeShown\":true"));
            try (Player again = new Player(p.api, p.gameDir, false)) {
                assertFalse(again.does("join Alex", "tick 3").contains("screen:"));
            }
        }
    }

    @Test
    void discordToastShowsOnceAfterJoining() throws Exception {
        try (Player p = new Player()) {
            String toast = "toast: TradeCore Community | Tritt unserem Discord bei! Den Knopf findest du im Menü (Pfeil nach oben).";
            // Before any join no toast is shown.
            assertFalse(p.does("tick 3").contains(toast));
            String out = p.joins() + p.does("tick 3", "leave", "join Alex", "tick 3");
            // Two pieces after splitting mean exactly one toast across the first join and the
            // rejoin.
            assertEquals(2, out.split(toast, -1).length, out);
        }
    }

    @Test
    void updateNoticeShowsToastAndRedTitleWhenApiHasNewerVersion() throws Exception {
        // The API reports 9.9.9, newer than the installed 1.0.0.
        try (Player p = new Player("9.9.9", true)) {
            p.waitFor(NOTICE + "Neueste Version: 9.9.9");
            String title = "title: Neue Version verfügbar\nsubtitle: Neueste Version: 9.9.9";
            // The title may come with the join or on a later tick, so it is polled only when the
            // join output lacks it.
            if (!p.joins().contains(title)) until(p, "tick", title, 1);
            // Later ticks repeat neither the toast nor the title.
            assertFalse(p.does("tick 3").contains("Neue Version"));
        }
    }

    @Test
    void updateCheckNotifiesOnlyForStrictlyNewerVersions() throws Exception {
        for (String version : "1.0.1 1.1 1.0.1-beta1 1.0.0 0.9.9 1.0.0-beta2".split(" ")) {
            // With 1.0.0 installed, 1.0.1, 1.1 and 1.0.1-beta1 count as newer; 1.0.0, 0.9.9 and
            // 1.0.0-beta2 do not, so a pre-release of the installed version gives no notice.
            boolean newer = !version.startsWith("1.0.0") && !version.startsWith("0.");
            try (Player p = new Player(version, true)) {
                if (newer) p.waitFor(NOTICE + "Neueste Version: " + version);
                // without a notice, wait for a later round trip to the API
                else assertFalse(PriceJobsTest.redownload(p).contains("Neue Version"), version);
            }
        }
    }

    @Test
    void updateCheckReadsPlainTextAndVersionKeyBodies() throws Exception {
        // A one-element array lets the handler read the body set for each case.
        String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with the current body and its exact byte length.
        server.createContext("/", ex -> {
            byte[] bytes = body[0].getBytes(UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // Points the launched game at this server instead of a StandinApi.
        System.setProperty("melvoza.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/API");
        try {
            // Cases: a plain-text version with surrounding whitespace and a JSON object with a
            // version key; both must yield the toast with the bare version.
            for (String[] c : new String[][] {{" 1.2.0\n", "1.2.0"}, {"{\"version\": \"1.0.5\"}", "1.0.5"}}) {
                body[0] = c[0];
                Function<String, String> game = Launcher.start("--gameDir", Files.createTempDirectory("melvoza-game").toString());
                String out = "", want = NOTICE + "Installiert: 1.0.0  Neu: " + c[1];
                for (int i = 0; i < 100 && !out.contains(want); i++) out += game.apply("wait 50");
                assertTrue(out.contains(want), out);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    void settingsSwitchSaveAndShowPriceCountActivityAndDiscord() throws Exception {
        try (Player p = new Player()) {
            p.joins();
            p.does("key up");
            // Before any submission the activity status reads Inaktiv.
            until(p, "screen", "Aktivitätsstatus: Inaktiv", 1);
            p.does("key esc");
            PriceJobsTest.submit(p, "diamond", "10");
            p.does("key up");
            // After one submission the status turns Aktiv, while the loaded count stays 0 until
            // the list is downloaded again.
            assertTrue(until(p, "screen", "Aktivitätsstatus: Aktiv", 1).contains("Geladene Preise: 0"));
            p.does("click Mod Aktiviert: AN");
            // Each toggle is written to the config file at once.
            assertTrue(config(p).startsWith("{\"modEnabled\":false,\"showOnShiftOnly\":false,"));
            String out = p.does("click Preise anzeigen: Immer", "click API Version: Cloud", "click Discord beitreten",
                    "click Aktivitätsstatus: Aktiv", "screen");
            for (String shown : new String[] {"toast: API Hinweis | API Version 1.8 ist derzeit noch nicht verfuegbar.",
                    "opened URL: https://discord.example/tradecore", "toast: Aktivitätsstatus | Der Status kann bis zu 1h dauern, um sich zu aktualisieren.",
                    "button \"Mod Aktiviert: AUS\"", "button \"Preise anzeigen: Nur mit Shift-Taste\""}) {
                assertTrue(out.contains(shown), shown + "\n" + out);
            }
            // After its click the API version button is disabled.
            assertFalse(active(p, "API Version: Cloud"));
            assertTrue(config(p).startsWith("{\"modEnabled\":false,\"showOnShiftOnly\":true,\"apiVersion\":\"CLOUD\","));
            p.does("click Preisliste neu herunterladen");
            // During the download the button shows Lade herunter... and is disabled; the success
            // toast then closes the screen.
            assertFalse(active(p, "Lade herunter..."));
            assertTrue(p.waitFor("toast: Erfolg | Die Preisliste wurde erfolgreich aktualisiert.").contains("screen: none"));
            // The download brought the one submitted price into the list.
            assertTrue(p.does("key up", "screen").contains("Geladene Preise: 1"));
        }
    }

    @Test
    void priceListDownloadWithUnreachableApiShowsErrorAndResetsButton() throws Exception {
        try (Player p = new Player()) {
            p.api.stop();
            p.does("key up", "click Preisliste neu herunterladen");
            p.waitFor("toast: Fehler | API-Anfrage fehlgeschlagen. Prüfe die Internetverbindung.");
            // After the failure the button is usable again with its original label.
            assertTrue(active(p, "Preisliste neu herunterladen"));
        }
    }

    @Test
    void withoutSecretOrDiscordKeyNothingIsSentAndThePlayerIsTold() throws Exception {
        // The settings file on the build output path is replaced by a comment alone, so neither
        // the HMAC secret nor the Discord key is set; the finally block writes it back.
        Path settings = Path.of("target/classes/config.properties");
        String shipped = Files.readString(settings);
        Files.writeString(settings, "# no secrets\n");
        try (Player p = new Player()) {
            p.joins();
            p.does("say /verify 123");
            p.waitFor("toast: Fehler | API-Schlüssel nicht konfiguriert.");
            PriceJobsTest.pick(p, "diamond", 0);
            PriceJobsTest.enter(p, "12");
            p.does("click Vorschlag Senden");
            p.waitFor("toast: Fehler | Signatur konnte nicht erstellt werden.");
        } finally {
            Files.writeString(settings, shipped);
        }
    }

    @Test
    void datagenCreatesOnePack() throws Exception {
        Function<String, String> game = Launcher.start("--datagen", "--gameDir", Files.createTempDirectory("melvoza-game").toString());
        // The datagen run reports its result on the first, empty command.
        assertEquals("datagen: 1 pack(s) created\n", game.apply(""));
    }

    private static String config(Player p) throws Exception {
        // Whitespace is stripped so comparisons ignore the file's formatting.
        return Files.readString(p.gameDir.resolve("config/melvoza.json")).replaceAll("\\s", "");
    }
}
