package Melvoza.client;

import Melvoza.client.config.ApiEndpointManager;
import Melvoza.client.util.ApiDebugLogger;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles linking a Minecraft player with a Discord account by sending a link request to a backend API.
 */
@Environment(EnvType.CLIENT)
public class DiscordLinker {
    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-DiscordLinker");

    private static String getApiUrl() {
        return ApiEndpointManager.getDiscordLinkUrl();
    }

    /**
     * Internal class to represent the JSON payload sent to the API.
     */
    @Environment(EnvType.CLIENT)
    private static class LinkPayload {
        String playerUuid;
        String discordId;

        LinkPayload(String playerUuid, String discordId) {
            this.playerUuid = playerUuid;
            this.discordId = discordId;
        }
    }

    /**
     * Internal class to represent the expected JSON response from the API.
     */
    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        boolean success;
        String message;
    }

    /**
     * Sends a link request to the backend API asynchronously.
     *
     * @param discordId The Discord ID entered by the player.
     */
    public static void sendLinkRequestAsync(String discordId) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            LOGGER.error("Cannot send link request, player is null.");
            return;
        }

        String apiKey = ConfigLoader.getProperty("discord.linker.apikey");
        // A null or empty key stops the request before any network call.
        if (apiKey == null || apiKey.isEmpty()) {
            LOGGER.error("API Key for DiscordLinker is not configured in config.properties.");
            showToast(client, "Fehler", "API-Schl\u00FCssel nicht konfiguriert.");
            return;
        }

        String playerUuid = client.field_1724.method_5667().toString();

        // Validate Discord ID to ensure it contains only digits.
        if (!discordId.matches("\\d+")) {
            client.field_1724.method_7353(class_2561.method_43470("Fehler: Die Discord-ID darf nur Zahlen enthalten.").method_27692(class_124.field_1061), false);
            return;
        }

        LinkPayload payload = new LinkPayload(playerUuid, discordId);
        String jsonBody = new Gson().toJson(payload);

        HttpClient httpClient = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(getApiUrl()))
                .header("X-TRADECORE-CLIENT", apiKey)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        LOGGER.info("Sending Discord link request for player {} and Discord ID {}", playerUuid, discordId);

        // Fire-and-forget. Success and failure are reported only through the log and toasts.
        httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    ApiDebugLogger.log(LOGGER, "Discord link response", response);
                    // The body is parsed without checking the HTTP status.
                    handleResponse(response.body(), client);
                })
                .exceptionally(e -> {
                    LOGGER.error("Failed to send link request to API", e);
                    showToast(client, "Fehler", "Verkn\u00FCpfungsanfrage fehlgeschlagen. Siehe Logs.");
                    return null;
                });
    }

    /**
     * Handles the response from the API and informs the player.
     *
     * @param responseBody The JSON response body as a string.
     * @param client       The Minecraft client instance.
     */
    private static void handleResponse(String responseBody, class_310 client) {
        try {
            // Gson returns null for an empty body. The resulting exception lands in the catch
            // below and is shown as an invalid response.
            ApiResponse response = new Gson().fromJson(responseBody, ApiResponse.class);
            if (response.success) {
                LOGGER.info("API Success: {}", response.message);
                showToast(client, "Anfrage gesendet", response.message);
            } else {
                LOGGER.error("API Error: {}", response.message);
                showToast(client, "API-Fehler", response.message);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to parse API response: {}", responseBody, e);
            showToast(client, "Fehler", "Ung\u00FCltige Antwort von der API erhalten.");
        }
    }

    /**
     * Displays a toast notification to the player.
     *
     * @param client      The Minecraft client instance.
     * @param title       The title of the toast.
     * @param description The description of the toast.
     */
    private static void showToast(class_310 client, String title, String description) {
        // Handed over through client.execute rather than shown directly from the HTTP callback
        // thread.
        client.execute(() -> client.method_1566().method_1999(
                new class_370(
                        class_370.class_9037.field_47588,
                        class_2561.method_43470(title),
                        class_2561.method_43470(description)
                )
        ));
    }
}
