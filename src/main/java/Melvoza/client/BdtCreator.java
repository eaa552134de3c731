/*
 * Sends a signed request that creates a BdT and reports the outcome through showToast.
 * createBdtAsync puts its three arguments, plus the UUID and name read from client.field_1724,
 * into a CreatePayload and signs the JSON with HmacSignatureUtil over the current epoch second. It
 * then posts the request without blocking. The resulting chain is stored in pendingCreation, which
 * BdtFetcher reads through getPendingCreation, so a fetch starts only after the latest creation
 * settles. Every outcome, failures included, ends in one showToast call.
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
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class BdtCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-BdtCreator");
    private static final Gson GSON = new Gson();
    /**
     * The last creation request; it completes normally whatever happens, and BdtFetcher waits
     * for it.
     */
    private static volatile CompletableFuture<Void> pendingCreation = CompletableFuture.completedFuture(null);

    /**
     * Gson writes these fields under their own names, so the API receives the keys itemId,
     * itemName, gewinn, playerUuid and playerName; renaming a field renames its key.
     */
    @Environment(EnvType.CLIENT)
    private static class CreatePayload {
        String itemId;
        String itemName;
        String gewinn;
        String playerUuid;
        String playerName;

        CreatePayload(String itemId, String itemName, String gewinn, String playerUuid, String playerName) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.gewinn = gewinn;
            this.playerUuid = playerUuid;
            this.playerName = playerName;
        }
    }

    /**
     * Only success and message are read. A body without success leaves it false, so it is shown as
     * an error.
     */
    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        boolean success;
        String message;
    }

    static CompletableFuture<Void> getPendingCreation() {
        return pendingCreation;
    }

    public static void createBdtAsync(String id, String name, String gewinn) {
        class_310 client = class_310.method_1551();
        // Returning here sends nothing and leaves pendingCreation as it was, so a fetch waiting on
        // it is not held up.
        if (client.field_1724 == null) {
            LOGGER.error("Cannot create BdT, player is null.");
            showToast(client, "Fehler", "Spielerdaten nicht verf\u00fcgbar.");
            return;
        }

        String playerUuid = client.field_1724.method_5667().toString();
        String playerName = client.field_1724.method_5477().getString();
        String jsonBody = GSON.toJson(new CreatePayload(id, name, gewinn, playerUuid, playerName));

        try {
            // The same second goes into both the signature and the X-Timestamp header; signing one
            // value and sending another would break that pairing.
            long timestamp = Instant.now().getEpochSecond();
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(jsonBody, timestamp);

            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(ApiEndpointManager.getBdtCreateUrl()))
                    .header("Content-Type", "application/json")
                    .header("X-Timestamp", String.valueOf(timestamp))
                    .header("X-Signature", signature)
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .build();

            LOGGER.info("Creating BdT with payload: {}", jsonBody);

            // Each call replaces the field, so a fetch waits only for the most recent creation and
            // not for earlier ones that are still running.
            pendingCreation = httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        ApiDebugLogger.log(LOGGER, "BdT create response", response);
                        handleResponse(response.body(), client);
                    })
                    .exceptionally(e -> {
                        LOGGER.error("Failed to create BdT via API", e);
                        showToast(client, "Fehler", "BdT konnte nicht erstellt werden. Siehe Logs.");
                        return null;
                    });
        } catch (Exception e) {
            // Also reached when api.hmac.secret is missing, because HmacSignatureUtil throws then;
            // in that case pendingCreation is not replaced.
            LOGGER.error("Could not create HMAC signature for BdtCreator", e);
            showToast(client, "Fehler", "Signatur f\u00fcr BdT-Erstellung konnte nicht erstellt werden.");
        }
    }

    private static void handleResponse(String responseBody, class_310 client) {
        try {
            // An empty body makes Gson return null, so response.success throws and the catch below
            // shows the invalid-answer toast.
            ApiResponse response = GSON.fromJson(responseBody, ApiResponse.class);
            if (response.success) {
                LOGGER.info("BdT Create API Success: {}", response.message);
                showToast(client, "Erfolg!", response.message);
            } else {
                LOGGER.error("BdT Create API Error: {}", response.message);
                showToast(client, "Fehler beim Erstellen", response.message);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to parse BdT Create API response: {}", responseBody, e);
            showToast(client, "Fehler", "Ung\u00fcltige Antwort von der BdT-API erhalten.");
        }
    }

    private static void showToast(class_310 client, String title, String description) {
        // Response callbacks run on HTTP client threads, so the toast is queued through
        // client.execute instead of being created on that thread.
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
