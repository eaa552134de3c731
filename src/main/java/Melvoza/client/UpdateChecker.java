/*
 * Checks once per session whether the installed "melvoza" mod is older than the version reported
 * by an update endpoint. checkForUpdatesAsync sends an asynchronous GET, and handleResponse parses
 * plain text or flat JSON, then compares versions. When the reported version is newer, it tries a
 * toast at once and stores the notice in the notify fields. The client tick then calls
 * tryShowPendingToastIfPossible, which shows a red in-game title once a player exists, plus the
 * toast if it has not appeared yet. The volatile flags are shared between HTTP and client threads,
 * and they keep each notice to a single display.
 */
package Melvoza.client;

import Melvoza.client.config.ApiEndpointManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queries the update check endpoint at startup to see if a newer MelvoZa
 * release is available. If an update is found, shows a toast and an in-game title.
 */
@Environment(EnvType.CLIENT)
public final class UpdateChecker {
    private UpdateChecker() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-UpdateChecker");

    /**
     * This flag is set before the URL check, so a missing URL also blocks any later attempt.
     */
    private static volatile boolean alreadyChecked = false;
    /**
     * The pending fields are written by showOrQueueToast and cleared once either notice has shown.
     * Display prefers notify* and only falls back to these.
     */
    private static volatile String pendingTitle = null;
    private static volatile String pendingDescription = null;
    private static volatile boolean toastShown = false;
    private static volatile boolean titleShown = false;

    // Stored update notice for later display
    private static volatile boolean updateAvailable = false;
    private static volatile String notifyTitle = null;
    private static volatile String notifyDescription = null;

    public static void checkForUpdatesAsync() {
        if (alreadyChecked) return;
        alreadyChecked = true;

        final String apiUrl = ApiEndpointManager.getUpdateCheckUrl();
        if (apiUrl == null || apiUrl.isBlank()) {
            LOGGER.info("No update check URL available; skipping update check.");
            return;
        }

        // When the mod container is absent, the version is "unknown". compareSemver strips it to
        // an empty part worth 0, so any reported version with a nonzero part counts as newer.
        String current = FabricLoader.getInstance()
                .getModContainer("melvoza")
                .map(mc -> mc.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");

        LOGGER.info("Update check: starting | url='{}' | installed='{}'", apiUrl, current);

        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(apiUrl))
                    .header("Accept", "application/json, text/plain; q=0.8, */*; q=0.5")
                    .GET()
                    .build();

            // handleResponse runs on the common pool via thenAcceptAsync. Network errors and
            // exceptions thrown inside handleResponse both end in the exceptionally log, and the
            // future itself is discarded.
            client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAcceptAsync(resp -> handleResponse(resp, current))
                    .exceptionally(e -> {
                        LOGGER.warn("Update check failed: {}", e.toString());
                        return null;
                    });
        } catch (Exception e) {
            LOGGER.warn("Failed to start update check", e);
        }
    }

    private static void handleResponse(HttpResponse<String> response, String current) {
        if (response == null) return;
        int status = response.statusCode();
        String body = response.body();
        int bodyLen = body == null ? 0 : body.length();
        LOGGER.info("Update check: response status={} body_length={}", status, bodyLen);
        // Any status outside 200–299 stops processing without a notice.
        if (status < 200 || status >= 300) {
            LOGGER.warn("Update API returned non-2xx status: {}", status);
            return;
        }
        String latest = null;
        String url = null;
        String message = null;

        // Accept plain text or simple JSON
        String trimmed = body == null ? "" : body.trim();
        try {
            // JSON is detected only by surrounding braces. The version is read from "latest"
            // first, then from "version".
            if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
                latest = extractJsonString(trimmed, "latest");
                if (latest == null) latest = extractJsonString(trimmed, "version");
                url = extractJsonString(trimmed, "url");
                message = extractJsonString(trimmed, "message");
            } else {
                // plain text version, allow compound labels like 1.0.5-beta3
                latest = trimmed;
            }
        } catch (Exception e) {
            LOGGER.warn("Could not parse update API response", e);
        }

        if (latest == null || latest.isBlank()) {
            LOGGER.warn("Update API did not provide a 'latest' version");
            return;
        }
        LOGGER.info("Update check: parsed latest='{}'", latest);

        // Example: latest "1.0.6" against installed "1.0.5-beta3" compares the base parts 1.0.6
        // and 1.0.5, which gives 1, so an update is reported.
        int cmp = compareCompoundVersions(latest, current);
        if (cmp > 0) {
            String title = "Neue Version verf\u00fcgbar";
            // A non-blank server message replaces the default "Installiert / Neu" description.
            String desc = (message != null && !message.isBlank())
                    ? message
                    : "Installiert: " + current + "  Neu: " + latest;

            // Attempt immediate show or queue for later
            showOrQueueToast(title, desc);
            // Mark as available and store text for later display
            updateAvailable = true;
            notifyTitle = title;
            notifyDescription = desc;

            // The url is only logged. It is not shown to the player.
            if (url != null && !url.isBlank()) {
                LOGGER.info("Update available: {} -> {} | {}", current, latest, url);
            } else {
                LOGGER.info("Update available: {} -> {}", current, latest);
            }
        } else {
            LOGGER.info("Mod is up-to-date: {}", current);
        }
    }

    // Compare compound versions like 1.0.5-beta3: compare semver part, then suffix numbers (beta3 > beta2)
    private static int compareCompoundVersions(String a, String b) {
        if (a == null && b == null) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        // The limit of 2 splits only at the first hyphen, so "1.0.5-beta-2" keeps "beta-2" as its
        // suffix.
        String[] ap = a.split("-", 2);
        String[] bp = b.split("-", 2);
        int base = compareSemver(ap[0], bp[0]);
        if (base != 0) return base;
        // The suffixes are compared only when both sides have one. Otherwise the side without a
        // suffix is newer: "1.0.5" is newer than "1.0.5-beta3".
        if (ap.length == 2 && bp.length == 2) {
            // The suffix goes through compareSemver, which strips letters: "beta3" becomes "3" and
            // "rc1" becomes "1", so beta3 ranks above rc1.
            return compareSemver(ap[1], bp[1]);
        }
        return Integer.compare(bp.length, ap.length);
    }

    // Compare simple semantic versions like 1.2.3
    private static int compareSemver(String a, String b) {
        if (a == null && b == null) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        // Every character except digits and dots is removed, so "v1.2a" becomes "1.2".
        String aa = a.replaceAll("[^0-9.]", "");
        String bb = b.replaceAll("[^0-9.]", "");
        String[] as = aa.split("\\.");
        String[] bs = bb.split("\\.");
        // The shorter version is padded with zeros, so "1.2" equals "1.2.0". "1.10" ranks above
        // "1.9" because parts compare as integers.
        int len = Math.max(as.length, bs.length);
        for (int i = 0; i < len; i++) {
            // Empty parts, as in "1..2", count as 0.
            int ai = i < as.length && !as[i].isEmpty() ? parseIntSafe(as[i]) : 0;
            int bi = i < bs.length && !bs[i].isEmpty() ? parseIntSafe(bs[i]) : 0;
            if (ai != bi) return Integer.compare(ai, bi);
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        // A part too large for an int, or any other parse failure, counts as 0.
        try { return Integer.parseInt(s); } catch (Exception e) { return 0; }
    }

    /**
     * Finds the first occurrence of the quoted key anywhere in the text, then returns the
     * characters between the next pair of double quotes after the following colon. Escape
     * sequences are not interpreted.
     */
    private static String extractJsonString(String json, String key) {
        String pattern = "\"" + key + "\"";
        int idx = json.indexOf(pattern);
        if (idx < 0) return null;
        int colon = json.indexOf(':', idx + pattern.length());
        if (colon < 0) return null;
        int startQuote = json.indexOf('"', colon + 1);
        if (startQuote < 0) return null;
        int endQuote = json.indexOf('"', startQuote + 1);
        if (endQuote < 0) return null;
        return json.substring(startQuote + 1, endQuote);
    }

    /**
     * This is called from the HTTP thread. Without a client or toast manager, the notice is only
     * queued. Otherwise the toast is scheduled on the client thread, where toastShown is rechecked
     * so the tick path cannot show it a second time.
     */
    private static void showOrQueueToast(String title, String description) {
        try {
            final class_310 client = class_310.method_1551();
            if (client == null || client.method_1566() == null) {
                pendingTitle = title;
                pendingDescription = description;
                LOGGER.info("Update check: queued toast for later display");
                return;
            }
            client.execute(() -> {
                if (toastShown) return;
                client.method_1566().method_1999(
                        new class_370(class_370.class_9037.field_47588,
                                class_2561.method_43470(title),
                                class_2561.method_43470(description)));
                toastShown = true;
                LOGGER.info("Update check: toast shown immediately (menu or in-game)");
            });
            // Also set red title once in-game
            if (!titleShown) {
                pendingTitle = title;
                pendingDescription = description;
                LOGGER.info("Update check: queued red title for in-game display");
            }
        } catch (Throwable t) {
            // Defer on any failure
            pendingTitle = title;
            pendingDescription = description;
            LOGGER.info("Update check: queued toast for later display");
        }
    }

    /**
     * Call periodically (e.g., from client tick) to display queued toast.
     * Shows once available.
     */
    public static void tryShowPendingToastIfPossible(class_310 client) {
        if (client == null) return;

        // The notify fields win because handleResponse sets them together with updateAvailable.
        String title = notifyTitle != null ? notifyTitle : pendingTitle;
        String description = notifyDescription != null ? notifyDescription : pendingDescription;
        // Without updateAvailable nothing is shown, even if pending text exists.
        if (!updateAvailable || title == null || description == null) return;

        // Show red title overlay in-game only, once
        if (!titleShown && client.field_1724 != null) {
            client.execute(() -> {
                if (titleShown) return;
                try {
                    // Red bold title with short fade
                    client.field_1705.method_34001(10, 80, 20);
                    client.field_1705.method_34004(class_2561.method_43470(title)
                            .method_27695(class_124.field_1061, class_124.field_1067));
                    client.field_1705.method_34002(class_2561.method_43470(description)
                            .method_27692(class_124.field_1061));
                    titleShown = true;
                    LOGGER.info("Update check: red title shown in-game");
                } catch (Throwable ex) {
                    // Fallback to chat message in red if titles are not available
                    try {
                        // If the title calls throw, the same text goes to chat and still marks the
                        // title as shown.
                        client.field_1705.method_1743().method_1812(
                                class_2561.method_43470("[Tradecore] " + title + " - " + description)
                                        .method_27695(class_124.field_1061, class_124.field_1067)
                        );
                        titleShown = true;
                        LOGGER.info("Update check: red chat message shown as fallback");
                    } catch (Throwable ex2) {
                        LOGGER.warn("Update check: failed to show title and chat message", ex2);
                    }
                }
            });
        }

        // Show a toast as well (menu or in-game)
        if (!toastShown && client.method_1566() != null) {
            client.execute(() -> {
                if (toastShown) return;
                client.method_1566().method_1999(
                        new class_370(class_370.class_9037.field_47588,
                                class_2561.method_43470(title),
                                class_2561.method_43470(description)));
                toastShown = true;
            });
            // This log line is written when the toast is scheduled, not when it is drawn.
            LOGGER.info("Update check: toast shown via tick (menu or in-game)");
        }

        // Clearing the pending fields does not block the other notice, because title and
        // description still come from the notify fields.
        if (titleShown || toastShown) {
            pendingTitle = null;
            pendingDescription = null;
        }
    }
}
