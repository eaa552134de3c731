/*
 * Sends one feedback object to the configured feedback endpoint as a signed JSON POST without
 * blocking, and reports the outcome to the caller. submitFeedbackAsync serializes the data, signs
 * the body with the current epoch second and fires the request. parseAndHandleResponse then judges
 * success only from the body's success flag, not the HTTP status. Every outcome is passed back
 * through execute on class_310.method_1551(), and both reply paths also show a title and message
 * via class_370.method_1990.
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

@Environment(EnvType.CLIENT)
public class FeedbackSubmitter {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-FeedbackSubmitter");
    /**
     * Pretty printing shapes the exact request body, and the signature is computed over that same
     * string, so the body must be serialized once and sent unchanged.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Environment(EnvType.CLIENT)
    private static class ApiResponse {
        boolean success;
        String message;
    }

    /**
     * Asynchronously submits feedback to the API.
     *
     * @param feedbackData The feedback data object, sent as the JSON body.
     * @param onSuccess A runnable that is executed on successful submission.
     * @param onFailure A consumer that is called with an error message if submission fails.
     */
    public static void submitFeedbackAsync(FeedbackData feedbackData, Runnable onSuccess, Consumer<String> onFailure) {
        try {
            // One epoch-second value feeds both the signature and the X-Timestamp header, so the
            // two match.
            long timestamp = Instant.now().getEpochSecond();
            String jsonBody = GSON.toJson(feedbackData);
            String signature = HmacSignatureUtil.calculateHmacSha256Signature(jsonBody, timestamp);

            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(ApiEndpointManager.getPriceFeedbackUrl()))
                    .header("Content-Type", "application/json")
                    .header("X-Timestamp", String.valueOf(timestamp))
                    .header("X-Signature", signature)
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .build();

            LOGGER.info("Submitting feedback for item: {}", feedbackData.itemId);

            // exceptionally is chained after thenAccept, so it handles connection failures as well
            // as anything thrown out of the response handler; parse errors are already caught
            // inside parseAndHandleResponse.
            client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        ApiDebugLogger.log(LOGGER, "Feedback response", response);
                        // Antwort vom Server verarbeiten
                        parseAndHandleResponse(response.body(), onSuccess, onFailure);
                    })
                    .exceptionally(e -> {
                        String errorMessage = "Feedback konnte nicht gesendet werden. Pr\u00fcfe die Internetverbindung.";
                        LOGGER.error("Failed to submit feedback", e);
                        if (onFailure != null) {
                            // This path reports only through onFailure; unlike the reply paths it
                            // shows no class_370 notice.
                            class_310.method_1551().execute(() -> onFailure.accept(errorMessage));
                        }
                        return null;
                    });

        } catch (Exception e) {
            // Reached when signing, endpoint lookup or request building throws before anything is
            // sent; for example, a malformed endpoint string makes URI.create throw here.
            String errorMessage = "Signatur f\u00fcr Feedback konnte nicht erstellt werden.";
            LOGGER.error("Could not create HMAC signature for FeedbackSubmitter", e);
            if (onFailure != null) {
                class_310.method_1551().execute(() -> onFailure.accept(errorMessage));
            }
        }
    }

    private static void parseAndHandleResponse(String responseBody, Runnable onSuccess, Consumer<String> onFailure) {
        try {
            // An empty body makes fromJson return null, which falls into the failure branch below
            // rather than throwing.
            ApiResponse response = GSON.fromJson(responseBody, ApiResponse.class);
            if (response != null && response.success) {
                LOGGER.info("Feedback successfully submitted. Response: {}", response.message);
                class_310.method_1551().execute(() -> {
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    // Runs after onSuccess in the same executor task; the reply's message is
                    // shown, or a generic fallback when the server sent none.
                    class_370.method_1990(
                            class_310.method_1551().method_1566(),
                            class_370.class_9037.field_47588,
                            class_2561.method_43470("Feedback gesendet"),
                            class_2561.method_43470(response.message != null ? response.message : "Erfolg")
                    );
                });
            } else {
                 // The server's own message is preferred; for a reply like {"success":false} with
                 // no message, the generic text is used.
                 String errorMessage = (response != null && response.message != null) ? response.message : "Ung\u00fcltige API-Antwort.";
                 LOGGER.error("API response was not successful. Body: {}", responseBody);
                 class_310.method_1551().execute(() -> {
                     if (onFailure != null) onFailure.accept(errorMessage);
                     class_370.method_1990(
                             class_310.method_1551().method_1566(),
                             class_370.class_9037.field_47588,
                             class_2561.method_43470("Feedback fehlgeschlagen"),
                             class_2561.method_43470(errorMessage)
                     );
                 });
            }
        } catch (Exception e) {
            // Malformed JSON, such as an HTML error page, ends up here with a fixed message, and
            // the raw cause goes only to the log.
            String errorMessage = "Fehler beim Verarbeiten der API-Antwort.";
            LOGGER.error("Failed to parse API response.", e);
            class_310.method_1551().execute(() -> {
                if (onFailure != null) onFailure.accept(errorMessage);
                class_370.method_1990(
                        class_310.method_1551().method_1566(),
                        class_370.class_9037.field_47588,
                        class_2561.method_43470("Feedback fehlgeschlagen"),
                        class_2561.method_43470(errorMessage)
                );
            });
        }
    }
}
