/*
 * Posts a BdT vote for the local player to the vote endpoint and reports the outcome only through
 * toasts. submitBdtVoteAsync takes the UUID from the class_310 instance's field_1724, signs the
 * JSON body and sends it. handleResponse then shows the server's message as a success or error
 * toast. The class_310 instance captured at the start is reused by the async callbacks. showToast
 * always schedules through that instance's execute, whichever thread reports.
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
public class BdtVoteSubmitter {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-BdtVoteSubmitter");
    /**
     * Looked up on each call, so a changed endpoint applies to the next vote.
     */
    private static String getApiUrl() { return ApiEndpointManager.getBdtVoteUrl(); }
    private static final Gson GSON = new Gson();

    @Environment(EnvType.CLIENT)
    private static class VotePayload {
        /**
         * Serialized as e.g. {"bdtId":7,"playerUuid":"...","voteType":"..."}; voteType is passed
         * through as given.
         */
        int bdtId;
        String playerUuid;
        String voteType;

        VotePayload(int bdtId, String playerUuid, String voteType) {
            this.bdtId = bdtId;
            this.playerUuid = playerUuid;
            this.voteType = voteType;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        boolean success;
        String message;
    }

    public static void submitBdtVoteAsync(int bdtId, String voteType) {
        class_310 client = class_310.method_1551();
        // Without field_1724 there is no UUID to send, so the vote is dropped with an error toast
        // and no request is made.
        if (client.field_1724 == null) {
            LOGGER.error("Cannot submit vote, player is null.");
            showToast(client, "Fehler", "Spielerdaten nicht verfügbar.");
            return;
        }

        String playerUuid = client.field_1724.method_5667().toString();
        VotePayload payload = new VotePayload(bdtId, playerUuid, voteType);
        String jsonBody = GSON.toJson(payload);

        try {
            long timestamp = Instant.now().getEpochSecond();
            // Signed over the exact body that is sent, with the same epoch-second timestamp as
            // X-Timestamp.
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(jsonBody, timestamp);

            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(getApiUrl()))
                    .header("Content-Type", "application/json")
                    .header("X-Timestamp", String.valueOf(timestamp))
                    .header("X-Signature", signature)
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .build();

            // Logs the full payload, including the player UUID, at info level.
            LOGGER.info("Submitting vote for BdT ID {} (Type: {}) with payload: {}", bdtId, voteType, jsonBody);

            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        ApiDebugLogger.log(LOGGER, "BdT vote response", response);
                        // The HTTP status is not checked; the body's success flag picks which
                        // toast appears.
                        handleResponse(response.body(), client);
                    })
                    .exceptionally(e -> {
                        LOGGER.error("Failed to submit BdT vote to API", e);
                        showToast(client, "Fehler", "Abstimmung konnte nicht gesendet werden. Siehe Logs.");
                        return null;
                    });

        } catch (Exception e) {
            LOGGER.error("Could not create HMAC signature for BdtVoteSubmitter", e);
            showToast(client, "Fehler", "Signatur für Abstimmung konnte nicht erstellt werden.");
        }
    }

    private static void handleResponse(String responseBody, class_310 client) {
        try {
            ApiResponse response = GSON.fromJson(responseBody, ApiResponse.class);
            // An empty body makes Gson return null, so this field access throws and lands in the
            // catch, which shows the invalid-response toast.
            if (response.success) {
                LOGGER.info("BdT Vote API Success: {}", response.message);
                // The server's message is shown as the toast text without change.
                showToast(client, "Erfolg!", response.message);
            } else {
                LOGGER.error("BdT Vote API Error: {}", response.message);
                showToast(client, "Fehler bei Abstimmung", response.message);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to parse BdT Vote API response: {}", responseBody, e);
            showToast(client, "Fehler", "Ungültige Antwort von der BdT-Abstimmungs-API erhalten.");
        }
    }

    private static void showToast(class_310 client, String title, String description) {
        // The toast is deferred through execute on the captured client, so the HTTP callbacks
        // never build it on their own thread.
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
