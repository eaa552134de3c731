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
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the current BdT into BdtCache. onDone always runs once on the client thread, whatever
 * the outcome.
 */
@Environment(EnvType.CLIENT)
public class BdtFetcher {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-BdtFetcher");
    private static final Gson GSON = new Gson();
    private static final long REFRESH_INTERVAL_MILLIS = 5L * 60L * 1000L;

    @Environment(EnvType.CLIENT)
    private static class RequestPayload {
        String playerUuid;

        RequestPayload(String playerUuid) {
            this.playerUuid = playerUuid;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        /**
         * bdt is null both when the key is missing and when the API says there is no BdT.
         */
        boolean success;
        String message;
        BdtData bdt;
    }

    /**
     * True when nothing was fetched in this run yet or the last fetch is older than 5 minutes.
     */
    public static boolean shouldRefreshLocalData() {
        long last = BdtCache.getLastFetchMillis();
        return last == 0L || System.currentTimeMillis() - last > REFRESH_INTERVAL_MILLIS;
    }

    /**
     * Always fetches, as after a vote.
     */
    public static void fetchBdtFromApiAsync(String playerUuid, Runnable onDone) {
        fetchBdtFromApiAsync(playerUuid, onDone, true);
    }

    public static void fetchBdtFromApiAsync(String playerUuid, Runnable onDone, boolean forceRefresh) {
        if (!forceRefresh && !shouldRefreshLocalData()) {
            class_310.method_1551().execute(onDone);
            return;
        }
        // A BdT creation still in flight is waited for, so this fetch already sees the new BdT.
        BdtCreator.getPendingCreation().thenRun(() -> sendRequest(playerUuid, onDone));
    }

    private static void sendRequest(String playerUuid, Runnable onDone) {
        String jsonBody = GSON.toJson(new RequestPayload(playerUuid));

        try {
            long timestamp = Instant.now().getEpochSecond();
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(jsonBody, timestamp);

            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(ApiEndpointManager.getBdtGetUrl()))
                    .header("Content-Type", "application/json")
                    .header("X-Timestamp", String.valueOf(timestamp))
                    .header("X-Signature", signature)
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .build();

            LOGGER.info("Requesting BdT from API...");

            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        ApiDebugLogger.log(LOGGER, "BdT fetch response", response);
                        handleResponse(response.body());
                    })
                    .exceptionally(e -> {
                        LOGGER.error("Failed to fetch BdT from API", e);
                        return null;
                    })
                    .thenRun(() -> class_310.method_1551().execute(onDone));
        } catch (Exception e) {
            LOGGER.error("Could not create HMAC signature for BdtFetcher", e);
            class_310.method_1551().execute(onDone);
        }
    }

    /**
     * Only a success answer touches the cache; on failure the previous BdT stays.
     */
    private static void handleResponse(String responseBody) {
        try {
            ApiResponse response = GSON.fromJson(responseBody, ApiResponse.class);
            if (response != null && response.success) {
                BdtCache.setBdtData(response.bdt);
                LOGGER.info("BdT fetched: {}", response.bdt != null ? response.bdt.item_name : "none");
            } else {
                LOGGER.error("BdT API response was not successful. Body: {}", responseBody);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to parse BdT API response: {}", responseBody, e);
        }
    }
}
