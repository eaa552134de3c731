/*
 * Sends free text to the BdT resolve endpoint and returns a ResolveResult to a caller-supplied
 * Consumer. resolveAsync trims the input, signs the JSON body with a timestamp and posts it.
 * handleResponse turns the reply into a result. Every outcome, including empty input, network
 * errors and parse errors, goes through dispatchResult. Failures built here carry success false
 * and a German user message, with resolved_name and resolved_id left null. If handing over the
 * result throws, showToastSafe tries to show an error toast instead.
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
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side helper that resolves a free-text BdT input through the API.
 */
@Environment(EnvType.CLIENT)
public class BdtResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-BdtResolver");
    private static final Gson GSON = new GsonBuilder().create();

    @Environment(EnvType.CLIENT)
    public static class ResolveResult {
        /**
         * Gson fills these by exact field name with no naming policy, so the snake_case names have
         * to match the API's JSON keys.
         */
        public boolean success;
        public String resolved_name;
        public String resolved_id;
        public String message;
    }

    @Environment(EnvType.CLIENT)
    private static class ResolveRequest {
        /**
         * Serialized as {"query":"..."} holding the trimmed input.
         */
        String query;

        ResolveRequest(String query) {
            this.query = query;
        }
    }

    /**
     * Resolves user input and returns the mapped BdT via callback.
     * Callback is dispatched on the Minecraft client thread when a client is available.
     */
    public static void resolveAsync(String userInput, Consumer<ResolveResult> onResult) {
        // Null is treated like empty input. For example, "  Berlin " is sent as "Berlin", while "
        // " never reaches the API and yields a failure result at once.
        String trimmed = userInput == null ? "" : userInput.trim();
        if (trimmed.isEmpty()) {
            ResolveResult result = new ResolveResult();
            result.success = false;
            result.message = "Eingabe ist leer.";
            dispatchResult(onResult, result);
            return;
        }

        ResolveRequest payload = new ResolveRequest(trimmed);
        String jsonBody = GSON.toJson(payload);

        try {
            long timestamp = Instant.now().getEpochSecond();
            // The signature covers this exact body string and timestamp, and both are sent
            // unchanged as the body and X-Timestamp.
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(jsonBody, timestamp);

            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(ApiEndpointManager.getBdtResolveUrl()))
                .header("Content-Type", "application/json")
                .header("X-Timestamp", String.valueOf(timestamp))
                .header("X-Signature", signature)
                .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

            LOGGER.info("Resolving BdT input via API: {}", trimmed);
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    ApiDebugLogger.log(LOGGER, "BdT resolve response", response);
                    // There is no HTTP status check, so a non-2xx body is parsed like any other
                    // and its own success field decides.
                    handleResponse(response.body(), onResult);
                })
                .exceptionally(e -> {
                    // Handles transport failures and any exception escaping the thenAccept stage
                    // above, so the consumer still gets a result.
                    LOGGER.error("Failed to resolve BdT input", e);
                    ResolveResult fail = new ResolveResult();
                    fail.success = false;
                    fail.message = "BdT-Eingabe konnte nicht geprueft werden.";
                    dispatchResult(onResult, fail);
                    return null;
                });
        } catch (Exception e) {
            // Also catches a malformed endpoint URL from URI.create or a synchronous failure in
            // sendAsync.
            LOGGER.error("Could not create HMAC signature for BdtResolver", e);
            ResolveResult fail = new ResolveResult();
            fail.success = false;
            fail.message = "Signatur fuer BdT-Aufloesung konnte nicht erstellt werden.";
            dispatchResult(onResult, fail);
        }
    }

    private static void handleResponse(String responseBody, Consumer<ResolveResult> onResult) {
        try {
            ResolveResult result = GSON.fromJson(responseBody, ResolveResult.class);
            // Gson returns null for an empty body, so an empty reply becomes an ordinary failure
            // result instead of passing null to the consumer.
            if (result == null) {
                result = new ResolveResult();
                result.success = false;
                result.message = "Ungueltige Antwort von der BdT-API.";
            }
            dispatchResult(onResult, result);
        } catch (Exception e) {
            LOGGER.error("Failed to parse BdT resolve response: {}", responseBody, e);
            ResolveResult fail = new ResolveResult();
            fail.success = false;
            fail.message = "Antwort der BdT-API konnte nicht gelesen werden.";
            dispatchResult(onResult, fail);
        }
    }

    private static void dispatchResult(Consumer<ResolveResult> onResult, ResolveResult result) {
        if (onResult == null) {
            return;
        }

        try {
            // With a client instance, the consumer runs later through its execute. Without one, it
            // runs immediately on the current thread, which after a request is the HttpClient's
            // thread.
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(() -> onResult.accept(result));
            } else {
                onResult.accept(result);
            }
        } catch (Exception e) {
            // Exceptions thrown by the consumer land here only when it ran directly; a consumer
            // queued through execute runs later, outside this try.
            LOGGER.error("Konnte BdT-Resolve-Callback nicht ausführen", e);
            showToastSafe("Fehler", "Konnte Ergebnis nicht an UI liefern.");
        }
    }

    /**
     * Best effort: it does nothing without a client instance and swallows every exception, so an
     * error path cannot raise a second error.
     */
    private static void showToastSafe(String title, String description) {
        try {
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(() -> class_370.method_1990(
                    client.method_1566(),
                    class_370.class_9037.field_47588,
                    class_2561.method_43470(title),
                    class_2561.method_43470(description)
                ));
            }
        } catch (Exception ignored) {
        }
    }
}
