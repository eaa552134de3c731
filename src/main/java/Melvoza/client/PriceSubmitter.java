/*
 * Posts a player's price suggestion for one item to the submit endpoint as signed JSON, and
 * reports every outcome through class_370.method_1990 rather than through caller callbacks.
 * submitPriceAsync stamps the payload with the name and UUID from client.field_1724, signs the
 * compact JSON and sends it without blocking. handleResponse reads the reply's success flag and
 * message, and showToast routes each display through the client's execute.
 */
package Melvoza.client;

import Melvoza.client.config.ApiEndpointManager;
import Melvoza.client.util.ApiDebugLogger;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class PriceSubmitter {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-PriceSubmitter");
    private static String getApiUrl() {
        return ApiEndpointManager.getPriceSubmitUrl();
    }

    @Environment(EnvType.CLIENT)
    private static class SubmissionPayload {
        String itemName;
        String itemDisplayName;
        String nbtData;
        int stueckPreis;
        int stackPrice;
        int dkPrice;
        String playerName;
        String playerUuid;

        SubmissionPayload(String itemName, String itemDisplayName, String nbtData, int stueckPreis, int stackPrice, int dkPrice, String playerName, String playerUuid) {
            this.itemName = itemName;
            this.itemDisplayName = itemDisplayName;
            this.nbtData = nbtData;
            this.stueckPreis = stueckPreis;
            this.stackPrice = stackPrice;
            this.dkPrice = dkPrice;
            this.playerName = playerName;
            this.playerUuid = playerUuid;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        boolean success;
        String message;
    }

    public static void submitPriceAsync(String itemName, String itemDisplayName, String nbtData, int stueckPreis, int stackPrice, int dkPrice) {
        class_310 client = class_310.method_1551();
        // Without field_1724 there is no name or UUID to attach, so nothing is sent and no notice
        // is shown, only a log line.
        if (client.field_1724 == null) {
            LOGGER.error("Cannot submit price, player is null.");
            return;
        }
        String playerName = client.field_1724.method_5477().getString();
        String playerUuid = client.field_1724.method_5667().toString();

        SubmissionPayload payload = new SubmissionPayload(itemName, itemDisplayName, nbtData, stueckPreis, stackPrice, dkPrice, playerName, playerUuid);
        // A plain Gson instance yields compact JSON; the signature is computed over this exact
        // string, and the string is sent unchanged.
        String jsonBody = new Gson().toJson(payload);

        try {
            long timestamp = Instant.now().getEpochSecond();
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(jsonBody, timestamp);

            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(getApiUrl()))
                    .header("Content-Type", "application/json")
                    .header("X-Timestamp", String.valueOf(timestamp))
                    .header("X-Signature", signature)
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .build();

            LOGGER.info("Submitting price for {}: {}", itemName, jsonBody);

            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        ApiDebugLogger.log(LOGGER, "Price submit response", response);
                        // The client reference captured at call time is reused for the notice.
                        handleResponse(response.body(), client);
                    })
                    .exceptionally(e -> {
                        // Chained after thenAccept, so it catches transport errors and anything
                        // escaping handleResponse.
                        LOGGER.error("Failed to submit price to API", e);
                        showToast(client, "Fehler", "Preis konnte nicht gesendet werden. Siehe Logs.");
                        return null;
                    });
        } catch (Exception e) {
            // Covers synchronous failures before sending, such as a signing error or a malformed
            // URL passed to URI.create.
            LOGGER.error("Could not create HMAC signature", e);
            showToast(client, "Fehler", "Signatur konnte nicht erstellt werden.");
        }
    }

    private static void handleResponse(String responseBody, class_310 client) {
        try {
            ApiResponse response = new Gson().fromJson(responseBody, ApiResponse.class);
            // An empty body makes fromJson return null, so reading success throws and the catch
            // below shows the generic invalid-reply notice.
            if (response.success) {
                LOGGER.info("API Success: {}", response.message);
                // The HTTP status is not consulted; only the body's success flag picks the success
                // or error title.
                showToast(client, "Erfolg!", response.message);
            } else {
                LOGGER.error("API Error: {}", response.message);
                showToast(client, "Fehler von der API", response.message);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to parse submission API response: {}", responseBody, e);
            showToast(client, "Fehler", "Ung\u00fcltige Antwort von der API erhalten.");
        }
    }

    /**
     * Every notice, including those raised from the HTTP client's callback threads, is deferred
     * through client.execute before class_370.method_1990 runs.
     */
    private static void showToast(class_310 client, String title, String description) {
        client.execute(() -> {
            class_370.method_1990(
                client.method_1566(),
                class_370.class_9037.field_47588,
                class_2561.method_43470(title),
                class_2561.method_43470(description)
            );
        });
    }
}
