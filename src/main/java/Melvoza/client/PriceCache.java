package Melvoza.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Written by HTTP threads and read by tick and render threads: every write swaps in a new
 * read-only map, so readers always see one whole price list.
 */
@Environment(EnvType.CLIENT)
public class PriceCache {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-PriceCache");
    private static volatile Map<String, PriceData> prices = Collections.emptyMap();

    /**
     * Replaces the whole cache and saves it to the local file.
     */
    public static synchronized void setAllPrices(Map<String, PriceData> newPrices) {
        prices = Collections.unmodifiableMap(new HashMap<>(newPrices));
        PricePersistenceManager.savePriceData(prices);
    }

    public static PriceData getPrice(String key) {
        return prices.get(key);
    }

    public static Map<String, PriceData> getAllPrices() {
        return prices;
    }

    public static int getPriceCount() {
        return prices.size();
    }

    /**
     * Loads the local file only while the cache is still empty, so prices that
     * PriceFetcher.initializePrices already set are kept.
     */
    public static synchronized void initializeOnGameStart() {
        if (!prices.isEmpty()) {
            return;
        }
        Map<String, PriceData> localPrices = PricePersistenceManager.loadPriceData();
        if (!localPrices.isEmpty()) {
            prices = Collections.unmodifiableMap(new HashMap<>(localPrices));
            LOGGER.info("Loaded {} prices from local file", localPrices.size());
        }
    }
}
