/*
 * Keeps a single ModConfig in memory and mirrors it to melvoza.json in FabricLoader's config
 * directory. initialize replaces the held config with the file's contents, or with a fresh
 * ModConfig that is saved straight away. getConfig hands out the shared instance itself, so
 * callers change it in place and need saveConfig for the change to reach the file. Until
 * initialize runs, getConfig returns the defaults from the field initialiser.
 */
package Melvoza.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the one ModConfig of the mod, stored as pretty JSON in the game's config folder.
 */
@Environment(EnvType.CLIENT)
public class ConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-ConfigManager");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ModConfig config = new ModConfig();

    private static Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("melvoza.json");
    }

    /**
     * A missing or unreadable file gives the defaults, which are written at once.
     */
    public static void initialize() {
        Path path = getConfigPath();
        ModConfig loaded = null;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson returns null for an empty file, which then takes the defaults path below,
                // just as a parse error does.
                loaded = GSON.fromJson(reader, ModConfig.class);
            } catch (Exception e) {
                LOGGER.error("Failed to read config {}", path, e);
            }
        }
        if (loaded == null) {
            LOGGER.info("No usable config at {}, writing defaults", path);
            config = new ModConfig();
            // Saving here creates the file on first start, so the next start reads it instead of
            // falling back again.
            saveConfig();
            return;
        }
        // A stored 1.8 selection becomes Cloud here.
        loaded.setApiVersion(loaded.apiVersion);
        config = loaded;
    }

    public static ModConfig getConfig() {
        return config;
    }

    public static void saveConfig() {
        Path path = getConfigPath();
        try {
            // Overwrites the whole file. On failure only a log line is written, and the in-memory
            // config keeps its values.
            Files.writeString(path, GSON.toJson(config));
        } catch (IOException e) {
            LOGGER.error("Failed to save config {}", path, e);
        }
    }
}
