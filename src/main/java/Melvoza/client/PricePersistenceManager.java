/*
 * Stores the price map as pretty-printed JSON in tradecore_prices.json, a relative path resolved
 * against the process working directory, and reads it back. hasLocalData and loadPriceData let
 * PriceFetcher choose between local data and the API, and clearLocalData removes the file. I/O
 * failures are printed to standard error instead of being thrown.
 */
package Melvoza.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PricePersistenceManager {

    private static final String PRICE_DATA_FILE = "tradecore_prices.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Overwrites any existing file with the full map; nothing is merged with earlier contents.
     */
    public static void savePriceData(Map<String, PriceData> priceData) {
        try {
            File file = new File(PRICE_DATA_FILE);
            FileWriter writer = new FileWriter(file);
            GSON.toJson(priceData, writer);
            writer.close();
        } catch (IOException e) {
            System.err.println("Fehler beim Speichern der Preisdaten: " + e.getMessage());
        }
    }

    /**
     * Returns an empty map rather than null when the file is missing, reading fails or the file
     * holds JSON null or no valid JSON.
     */
    public static Map<String, PriceData> loadPriceData() {
        try {
            File file = new File(PRICE_DATA_FILE);
            if (!file.exists()) {
                return new HashMap<>();
            }
            try (FileReader reader = new FileReader(file)) {
                // The anonymous TypeToken subclass keeps the generic Map<String, PriceData> type,
                // so Gson builds PriceData values rather than plain maps.
                Type type = new TypeToken<Map<String, PriceData>>(){}.getType();
                Map<String, PriceData> data = GSON.fromJson(reader, type);
                return data != null ? data : new HashMap<>();
            }
        } catch (IOException | JsonParseException e) {
            System.err.println("Fehler beim Laden der Preisdaten: " + e.getMessage());
            return new HashMap<>();
        }
    }

    public static boolean hasLocalData() {
        File file = new File(PRICE_DATA_FILE);
        // A zero-length file counts as no data, so an empty file makes
        // PriceFetcher.initializePrices fetch from the API.
        return file.exists() && file.length() > 0;
    }

    public static void clearLocalData() {
        try {
            File file = new File(PRICE_DATA_FILE);
            if (file.exists()) {
                // Once the file is deleted, hasLocalData reports false.
                file.delete();
            }
        } catch (Exception e) {
            System.err.println("Fehler beim L\u00f6schen der lokalen Preisdaten: " + e.getMessage());
        }
    }
}
