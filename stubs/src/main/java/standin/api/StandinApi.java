// Stand-in of the mod's web API (README "## API"): an HttpServer on 127.0.0.1 keeping prices, BdT, feedback and links in memory.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandinApi {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Set<String> SIGNED = Set.of("get_price.php", "submit_price.php", "feedback.php", "get_bdt.php",
            "create_bdt.php", "submit_bdt_vote.php", "resolve_bdt.php", "activity_status.php");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final String latest;
    private final String secret;
    private final String discordKey;

    // State, guarded by this.
    private final JsonObject prices = new JsonObject();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, String> discordLinks = new HashMap<>();
    private final Set<String> activePlayers = new HashSet<>();
    private JsonObject bdt;
    private final Set<String> bdtVoters = new HashSet<>();
    private int lastBdtId;

    private StandinApi(int port, String latest, Properties settings) throws IOException {
        this.latest = latest;
        this.secret = settings.getProperty("api.hmac.secret");
        this.discordKey = settings.getProperty("discord.linker.apikey");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StandinApi start(int port, String latestVersion, Properties settings) {
        try {
            return new StandinApi(port, latestVersion, settings);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stand-in API on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The feedback received so far, each as "itemKey status". */
    public synchronized List<String> feedback() {
        return List.copyOf(feedback);
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        int code = 200;
        JsonObject out;
        String json;
        synchronized (this) {
            try {
                out = route(path.startsWith("/API/") ? path.substring(5) : "", ex.getRequestHeaders(), raw);
            } catch (RuntimeException e) {
                out = fail("Ungültige Anfrage.");
            }
            if (out == null) {
                code = 404;
                out = fail("Unbekannter Endpunkt.");
            }
            json = GSON.toJson(out);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + code + " success=" + out.get("success")
                + " " + out.get("message").getAsString());
        byte[] body = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject route(String name, Headers headers, byte[] raw) {
        if (name.equals("latest.php")) {
            JsonObject o = ok("Neueste Version: " + latest);
            o.addProperty("latest", latest);
            return o;
        }
        if (name.equals("link_discord.php")) {
            String key = headers.getFirst("X-TRADECORE-CLIENT");
            return key != null && key.equals(discordKey) ? linkDiscord(parse(raw)) : fail("Client nicht berechtigt.");
        }
        if (!SIGNED.contains(name)) return null;
        String error = verify(headers.getFirst("X-Timestamp"), headers.getFirst("X-Signature"), raw);
        if (error != null) return fail(error);
        if (name.equals("get_price.php")) {
            JsonObject o = ok("Preise geladen.");
            o.add("prices", prices.deepCopy());
            o.addProperty("timestamp", Instant.now().getEpochSecond());
            return o;
        }
        JsonObject in = parse(raw);
        return switch (name) {
            case "submit_price.php" -> submitPrice(in);
            case "feedback.php" -> feedback(in);
            case "get_bdt.php" -> getBdt(str(in, "playerUuid"));
            case "create_bdt.php" -> createBdt(in);
            case "submit_bdt_vote.php" -> vote(num(in, "bdtId"), str(in, "playerUuid"), str(in, "voteType"));
            case "resolve_bdt.php" -> resolve(str(in, "query"));
            default -> activity(str(in, "playerUuid"));
        };
    }

    private String verify(String timestamp, String signature, byte[] raw) {
        if (timestamp == null || signature == null) return "Signatur fehlt.";
        long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return "Zeitstempel ungültig.";
        }
        if (Math.abs(Instant.now().getEpochSecond() - ts) > 300) return "Zeitstempel abgelaufen.";
        if (secret == null) return "Signatur ungültig.";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA256"));
            mac.update((timestamp + ".").getBytes(UTF_8));
            String expected = HexFormat.of().formatHex(mac.doFinal(raw));
            return MessageDigest.isEqual(expected.getBytes(UTF_8), signature.getBytes(UTF_8)) ? null : "Signatur ungültig.";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject submitPrice(JsonObject in) {
        String item = str(in, "itemName");
        if (item.isBlank()) return fail("itemName fehlt.");
        JsonObject p = new JsonObject();
        p.addProperty("stueckpreis", num(in, "stueckPreis"));
        p.addProperty("stackpreis", num(in, "stackPrice"));
        p.addProperty("dkpreis", num(in, "dkPrice"));
        p.addProperty("last_updated", Instant.now().getEpochSecond());
        try {
            prices.add(item + "@" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(str(in, "nbtData").getBytes(UTF_8))), p);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        markActive(str(in, "playerUuid"));
        return ok("Preis gespeichert.");
    }

    private JsonObject feedback(JsonObject in) {
        String key = str(in, "itemKey"), status = str(in, "status");
        if (key.isBlank() || status.isBlank()) return fail("itemKey oder status fehlt.");
        feedback.add(key + " " + status);
        return ok("Danke für dein Feedback.");
    }

    private JsonObject getBdt(String player) {
        if (bdt == null) {
            JsonObject o = ok("Aktuell gibt es keine BdT.");
            o.add("bdt", null);
            return o;
        }
        JsonObject view = bdt.deepCopy();
        view.addProperty("has_voted", bdtVoters.contains(player));
        JsonObject o = ok("BdT geladen.");
        o.add("bdt", view);
        return o;
    }

    private JsonObject createBdt(JsonObject in) {
        String item = str(in, "itemId"), gewinn = str(in, "gewinn");
        if (item.isBlank() || gewinn.isBlank()) return fail("itemId und gewinn werden benötigt.");
        bdt = new JsonObject();
        bdt.addProperty("bdt_id", ++lastBdtId);
        bdt.addProperty("item_name", item);
        bdt.addProperty("gewinn", gewinn);
        bdt.addProperty("schnell_votes", 0);
        bdt.addProperty("langsam_votes", 0);
        bdtVoters.clear();
        markActive(str(in, "playerUuid"));
        JsonObject o = ok("BdT erstellt.");
        o.addProperty("bdt_id", lastBdtId);
        return o;
    }

    private JsonObject vote(int id, String player, String type) {
        if (bdt == null || id != lastBdtId) return fail("Unbekannte BdT.");
        if (!type.equals("schnell") && !type.equals("langsam")) return fail("Ungültige Stimme.");
        if (player.isBlank()) return fail("playerUuid fehlt.");
        if (!bdtVoters.add(player)) return fail("Du hast bereits abgestimmt.");
        String key = type + "_votes";
        bdt.addProperty(key, bdt.get(key).getAsInt() + 1);
        markActive(player);
        return ok("Stimme gezählt.");
    }

    private JsonObject resolve(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_");
        int colon = q.indexOf(':');
        String ns = colon < 0 ? "minecraft" : q.substring(0, colon), path = q.substring(colon + 1);
        if (!ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return fail(q.isEmpty() ? "Eingabe ist leer." : "Kein gültiger Block: " + query);
        StringBuilder name = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        JsonObject o = ok("Block erkannt.");
        o.addProperty("resolved_id", ns + ":" + path);
        o.addProperty("resolved_name", name.toString());
        return o;
    }

    private JsonObject linkDiscord(JsonObject in) {
        String discordId = str(in, "discordId");
        if (!discordId.matches("\\d+")) return fail("Die Discord-ID darf nur Zahlen enthalten.");
        discordLinks.put(str(in, "playerUuid"), discordId);
        return ok("Verknüpfung gespeichert.");
    }

    private JsonObject activity(String player) {
        boolean active = activePlayers.contains(player);
        JsonObject o = ok(active ? "Spieler ist aktiv." : "Spieler ist inaktiv.");
        o.addProperty("active", active);
        o.addProperty("status", active ? "active" : "inactive");
        return o;
    }

    private void markActive(String player) {
        if (!player.isBlank()) activePlayers.add(player);
    }

    private static JsonObject parse(byte[] raw) {
        return JsonParser.parseString(new String(raw, UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static JsonObject ok(String message) {
        return result(true, message);
    }

    private static JsonObject fail(String message) {
        return result(false, message);
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    public static void main(String[] args) throws IOException {
        int port = 8787;
        String latest = "1.0.0", config = "src/main/resources/config.properties";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--latest" -> latest = args[i + 1];
                case "--config" -> config = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of(config))) {
            settings.load(r);
        }
        System.out.println("stand-in API listening on http://127.0.0.1:" + start(port, latest, settings).port() + "/API");
    }
}
