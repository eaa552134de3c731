/*
 * Fills one Properties object in the static initialiser, which runs on first use of the class. A
 * load failure is therefore logged once and never retried, and from then on getProperty returns
 * null for every key, including api.hmac.secret.
 */
package Melvoza.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads config.properties from the class path once. Without the file every key gives null.
 */
@Environment(EnvType.CLIENT)
public class ConfigLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-ConfigLoader");
    private static final Properties PROPERTIES = new Properties();

    static {
        // getResourceAsStream returns null instead of throwing when the resource is absent, so
        // that case needs its own check apart from IOException.
        try (InputStream in = ConfigLoader.class.getClassLoader().getResourceAsStream("config.properties")) {
            if (in == null) {
                LOGGER.error("config.properties not found on the class path.");
            } else {
                PROPERTIES.load(in);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load config.properties", e);
        }
    }

    public static String getProperty(String key) {
        return PROPERTIES.getProperty(key);
    }
}
