package Melvoza.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Holds the current BdT (null when there is none) and keeps a copy in tradecore_bdt.json.
 */
@Environment(EnvType.CLIENT)
public class BdtCache {

    /**
     * Relative path, resolved against the process working directory like tradecore_prices.json.
     */
    private static final String BDT_DATA_FILE = "tradecore_bdt.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static volatile BdtData bdtData;
    /**
     * Epoch milliseconds of the last successful fetch in this run; 0 means none yet.
     */
    private static volatile long lastFetchMillis;

    public static BdtData getBdtData() {
        return bdtData;
    }

    /**
     * Stores a fetched BdT (null = there is none), marks the fetch time and saves it.
     */
    public static void setBdtData(BdtData data) {
        bdtData = data;
        lastFetchMillis = System.currentTimeMillis();
        try (FileWriter writer = new FileWriter(BDT_DATA_FILE)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            System.err.println("Fehler beim Speichern der BdT-Daten: " + e.getMessage());
        }
    }

    public static long getLastFetchMillis() {
        return lastFetchMillis;
    }

    public static void initializeOnGameStart() {
        File file = new File(BDT_DATA_FILE);
        if (!file.exists()) {
            return;
        }
        try (FileReader reader = new FileReader(file)) {
            bdtData = GSON.fromJson(reader, BdtData.class);
        } catch (Exception e) {
            System.err.println("Fehler beim Laden der BdT-Daten: " + e.getMessage());
        }
    }
}
