/*
 * Writes one summary line per HTTP response to a given SLF4J logger: context, status code, body
 * length and a single-line body preview capped at 600 characters. Codes from 200 to 299 log at
 * info; all others log at warn.
 */
package Melvoza.client.util;

import java.net.http.HttpResponse;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;

@Environment(EnvType.CLIENT)
public final class ApiDebugLogger {

    private static final int MAX_PREVIEW_LENGTH = 600;

    private ApiDebugLogger() {
    }

    public static void log(Logger logger, String context, HttpResponse<String> response) {
        if (logger == null) {
            return;
        }

        // A null response is still reported at warn, whereas a null logger drops the call
        // silently.
        if (response == null) {
            logger.warn("{} | response=null", context);
            return;
        }

        String body = response.body();
        String preview = toPreview(body);
        int status = response.statusCode();
        int length = body != null ? body.length() : 0;

        if (status >= 200 && status < 300) {
            logger.info("{} | status={} body_length={} body_preview={}", context, status, length, preview);
        } else {
            logger.warn("{} | status={} body_length={} body_preview={}", context, status, length, preview);
        }
    }

    private static String toPreview(String body) {
        if (body == null) {
            return "<null>";
        }

        // Line breaks become spaces so each entry stays on one log line. The cap applies after
        // trimming, so a 700-character body yields its first 600 characters plus the marker.
        String singleLine = body.replace('\n', ' ').replace('\r', ' ').trim();
        if (singleLine.length() > MAX_PREVIEW_LENGTH) {
            return singleLine.substring(0, MAX_PREVIEW_LENGTH) + "...(truncated)";
        }
        return singleLine;
    }
}
