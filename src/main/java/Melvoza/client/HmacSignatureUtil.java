/*
 * Signs the BdT request bodies built in BdtCreator and BdtFetcher, tying each body to the epoch
 * second it is sent with.
 */
package Melvoza.client;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class HmacSignatureUtil {

    /**
     * Lowercase hex HMAC-SHA256 over "timestamp.body", keyed by api.hmac.secret.
     */
    public static String calculateHmacSha256Signature(String body, long timestamp) throws Exception {
        String secret = ConfigLoader.getProperty("api.hmac.secret");
        // An empty key would make SecretKeySpec throw anyway; checking first gives a clearer
        // message before any request is built.
        if (secret == null || secret.isEmpty()) {
            throw new IllegalStateException("api.hmac.secret is not configured in config.properties.");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // For timestamp 12 and body {} the MAC input is 12.{}; the result is always 64 hex
        // characters.
        return HexFormat.of().formatHex(mac.doFinal((timestamp + "." + body).getBytes(StandardCharsets.UTF_8)));
    }
}
