/*
 * Asks the API whether a player UUID is active and stores the answer in ActivityStatusManager,
 * then passes a completion callback to completeOnClientThread. refreshStatusAsync builds a signed
 * JSON POST and returns at once. handleResponse parses the reply on an HttpClient thread, and only
 * then is onComplete scheduled. Blank input, signing errors and failed requests skip the status
 * update but still invoke onComplete, so callers can rely on it to end a pending refresh.
 */
package Melvoza.client;

import Melvoza.client.config.ApiEndpointManager;
import Melvoza.client.util.ActivityStatusManager;
import Melvoza.client.util.ApiDebugLogger;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class ActivityStatusChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-ActivityStatus");
    private static final Gson GSON = new Gson();

    private ActivityStatusChecker() {
    }

    public static void refreshStatusAsync(String playerUuid, Runnable onComplete) {
        // A null or blank UUID sends nothing and leaves the stored status as it was; only the
        // callback runs.
        if (playerUuid == null || playerUuid.isBlank()) {
            completeOnClientThread(onComplete);
            return;
        }

        // Serialized once, e.g. {"playerUuid":"abc"}, because the signature is computed over this
        // exact string and the same string is sent as the body.
        String jsonBody = GSON.toJson(new RequestPayload(playerUuid));

        try {
            // Epoch seconds; the same value is signed and sent as X-Timestamp.
            long timestamp = Instant.now().getEpochSecond();
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(jsonBody, timestamp);

            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(ApiEndpointManager.getActivityStatusUrl()))
                .header("Content-Type", "application/json")
                .header("X-Timestamp", String.valueOf(timestamp))
                .header("X-Signature", signature)
                .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    ApiDebugLogger.log(LOGGER, "Activity status response", response);
                    // Any HTTP status reaches here, since only the body's success flag decides
                    // whether the status changes.
                    handleResponse(response.body());
                    completeOnClientThread(onComplete);
                })
                .exceptionally(e -> {
                    LOGGER.error("Failed to fetch activity status", e);
                    completeOnClientThread(onComplete);
                    return null;
                });
        } catch (Exception e) {
            // Also reached if URI.create rejects the configured URL or sendAsync throws
            // synchronously, despite the message.
            LOGGER.error("Could not create HMAC signature for activity status", e);
            completeOnClientThread(onComplete);
        }
    }

    private static void handleResponse(String responseBody) {
        try {
            ApiResponse response = GSON.fromJson(responseBody, ApiResponse.class);
            // Example: {"success":true,"active":false} sets INACTIVE. Success false, an empty body
            // (Gson returns null) or a parse error all leave the previous status untouched.
            if (response != null && response.success) {
                ActivityStatusManager.setStatus(response.active ? ActivityStatusManager.Status.ACTIVE
                        : ActivityStatusManager.Status.INACTIVE);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to parse activity status response: {}", responseBody, e);
        }
    }

    private static void completeOnClientThread(Runnable onComplete) {
        if (onComplete == null) {
            return;
        }

        try {
            // With an instance from method_1551(), onComplete is queued through its execute.
            // Without one, it runs directly on the calling thread, which after a request is an
            // HttpClient thread. Errors are only logged, so they never reach the request chain.
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(onComplete);
            } else {
                onComplete.run();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to complete activity status callback", e);
        }
    }

    @Environment(EnvType.CLIENT)
    private static class RequestPayload {
        String playerUuid;

        RequestPayload(String playerUuid) {
            this.playerUuid = playerUuid;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        boolean success;
        boolean active;
        /**
         * Only success and active are read; status and message are parsed but not used here.
         */
        String status;
        String message;
    }
}
