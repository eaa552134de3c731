/*
 * Fills PriceCache with the full price list, either from the local JSON file or from a signed GET
 * to the price endpoint. initializePrices prefers local data and falls back to
 * fetchPricesFromApiAsync. That method sends the request without blocking and hands the body to
 * parseAndCacheResponse. On a successful reply, parseAndCacheResponse passes the map to
 * PriceCache.setAllPrices, and it reports results through execute on class_310.method_1551().
 * Callers that pass null callbacks get only log output.
 */
package Melvoza.client;

import Melvoza.client.config.ApiEndpointManager;
import Melvoza.client.util.ApiDebugLogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class PriceFetcher {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-PriceFetcher");
    /**
     * The endpoint is looked up anew on each fetch rather than stored in a field.
     */
    private static String getApiUrl() {
        return ApiEndpointManager.getPriceGetUrl();
    }
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A container class to deserialize the full API response.
     */
    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        /**
         * prices maps each cache key to its PriceData, and timestamp is the server's epoch-second
         * time, used as a fallback for entries without last_updated.
         */
        boolean success;
        Map<String, PriceData> prices;
        String message;
        long timestamp;
    }

    /**
     * Tries to load prices from a local file first. If that fails,
     * it fetches them from the API.
     */
    public static void initializePrices() {
        if (PricePersistenceManager.hasLocalData()) {
            Map<String, PriceData> localPrices = PricePersistenceManager.loadPriceData();
            // loadPriceData returns an empty map rather than null on a read or parse failure, so
            // this emptiness check is what routes a broken file to the API.
            if (localPrices != null && !localPrices.isEmpty()) {
                PriceCache.setAllPrices(localPrices);
                LOGGER.info("Successfully loaded prices from local persistence manager: {} items", localPrices.size());
            } else {
                LOGGER.warn("Could not load prices from local storage. Fetching from API...");
                // Called with null callbacks, so a failed startup fetch is only logged.
                fetchPricesFromApiAsync(null, null);
            }
        } else {
            LOGGER.info("No local price data found. Fetching from API...");
            fetchPricesFromApiAsync(null, null);
        }
    }

    /**
     * Asynchronously fetches the entire price list from the API.
     *
     * @param onSuccess A runnable that is executed on successful fetch.
     * @param onFailure A consumer that is called with an error message if the API call fails.
     */
    public static void fetchPricesFromApiAsync(Runnable onSuccess, Consumer<String> onFailure) {
        try {
            long timestamp = Instant.now().getEpochSecond();
            String body = ""; // Body ist beim GET-Request leer
            // The signature still covers the empty body together with the timestamp, and the
            // request carries no Content-Type because it has no body.
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(body, timestamp);

            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(getApiUrl()))
                    .header("X-Timestamp", String.valueOf(timestamp))
                    .header("X-Signature", signature)
                    .GET()
                    .build();

            LOGGER.info("Requesting prices from API...");

            client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                  .thenAccept(response -> {
                      ApiDebugLogger.log(LOGGER, "Price fetch response", response);
                      parseAndCacheResponse(response.body(), onSuccess, onFailure);
                  })
                  .exceptionally(e -> {
                      // exceptionally follows thenAccept, so it covers both transport failures and
                      // exceptions escaping the response handler.
                      String errorMessage = "API-Anfrage fehlgeschlagen. Pr\u00fcfe die Internetverbindung.";
                      LOGGER.error("Failed to fetch prices from API", e);
                      if (onFailure != null) {
                          class_310.method_1551().execute(() -> onFailure.accept(errorMessage));
                      }
                      return null;
                  });

        } catch (Exception e) {
            // Synchronous failures, such as a signing error or an invalid URL in URI.create, land
            // here before any request is sent.
            String errorMessage = "Signatur f\u00fcr Preisabruf konnte nicht erstellt werden.";
            LOGGER.error("Could not create HMAC signature for PriceFetcher", e);
            if (onFailure != null) {
                class_310.method_1551().execute(() -> onFailure.accept(errorMessage));
            }
        }
    }

    private static void parseAndCacheResponse(String responseBody, Runnable onSuccess, Consumer<String> onFailure) {
        try {
            ApiResponse response = GSON.fromJson(responseBody, ApiResponse.class);
            // A reply with success true but no prices map is treated as a failure, and
            // setAllPrices is not called.
            if (response != null && response.success && response.prices != null) {
                // Example: with a server timestamp of 1000, every entry whose last_updated is 0
                // gets 1000; if the server sent 0, the current epoch second is used instead.
                long fallbackTimestamp = response.timestamp != 0 ? response.timestamp : Instant.now().getEpochSecond();
                for (PriceData pd : response.prices.values()) {
                    if (pd != null && pd.last_updated == 0) {
                        pd.last_updated = fallbackTimestamp;
                    }
                }

                // Runs after the backfill, so entries reach PriceCache.setAllPrices with
                // last_updated already filled.
                PriceCache.setAllPrices(response.prices);
                LOGGER.info("Successfully fetched and cached {} prices from API.", response.prices.size());
                if (onSuccess != null) {
                    class_310.method_1551().execute(onSuccess);
                }
            } else {
                String errorMessage = (response != null && response.message != null) ? response.message : "Ung\u00fcltige API-Antwort.";
                LOGGER.error("API response was not successful or prices were null. Body: {}", responseBody);
                if (onFailure != null) {
                    class_310.method_1551().execute(() -> onFailure.accept(errorMessage));
                }
            }
        } catch (Exception e) {
            // Unparseable bodies, for example an HTML error page, end here before setAllPrices, so
            // the cache keeps its previous contents.
            String errorMessage = "Fehler beim Verarbeiten der Preisdaten.";
            LOGGER.error("Failed to parse API response.", e);
            if (onFailure != null) {
                class_310.method_1551().execute(() -> onFailure.accept(errorMessage));
            }
        }
    }
}
