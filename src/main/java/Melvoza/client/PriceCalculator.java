/*
 * Sums the cached price value of every non-empty slot in an inventory. Each stack is looked up
 * first under its item id joined to a hash of its canonical NBT string, then under the bare item
 * id. Stacks found under neither key add nothing.
 */
package Melvoza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_6903;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class PriceCalculator {

    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-PriceCalculator");

    public static long calculateTotalValue(class_1263 inventory, class_1937 world) {
        long totalValue = 0;
        // The registry-aware ops are built once per call and reused for every slot's canonical
        // string.
        class_6903<class_2520> registryOps = world.method_30349().method_57093(class_2509.field_11560);

        for (int i = 0; i < inventory.method_5439(); ++i) {
            class_1799 stack = inventory.method_5438(i);
            if (stack == null || stack.method_7960()) {
                continue; // Skip empty slots
            }

            class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());

            // Konsistente Logik für die NBT-Hash-Erstellung
            String canonicalNbtString = NbtUtils.getCanonicalNbtString(stack, registryOps);
            String nbtHash = NbtUtils.md5(canonicalNbtString); // Immer hashen

            // suche immer zuerst nach dem (mit-hash) key; falls nicht vorhanden, versuche fallback ohne hash
            String uniqueKeyWithHash = itemId.toString() + "@" + nbtHash; // Dieser Schlüssel wird immer verwendet
            String keyWithoutHash = itemId.toString();

            PriceData price = PriceCache.getPrice(uniqueKeyWithHash);
            if (price != null) {
                LOGGER.debug("Found price for {} (with NBT/empty NBT hash)", uniqueKeyWithHash);
            }
            if (price == null) {
                price = PriceCache.getPrice(keyWithoutHash);
                if (price != null) {
                    LOGGER.debug("Found price for {} (without NBT fallback)", keyWithoutHash);
                } else {
                    LOGGER.debug("No price found for item: {} (neither with NBT hash nor without NBT fallback)", itemId);
                }
            }


            if (price != null) {
                int stackSize = stack.method_7947();
                int maxStackSize = stack.method_7914();
                // Worked example with 70 items, max stack 64, stackpreis 500 and stueckpreis 10:
                // one full stack costs 500, plus 6 leftovers at 10, giving 560. With stackpreis 0
                // the same stack costs 70 times 10, or 700.
                long priceForThisStack = 0;

                // versuche Stapel/Rest-Logik anzuwenden, falls relevant
                if (maxStackSize > 0 && price.stackpreis > 0) {
                    // Annahme: `price.stackpreis` ist der Preis pro Maximalstapel
                    int fullStacks = stackSize / maxStackSize;
                    int remainingItems = stackSize % maxStackSize;
                    // The long casts keep each multiplication from overflowing int before it is
                    // added.
                    priceForThisStack += (long) fullStacks * price.stackpreis;
                    priceForThisStack += (long) remainingItems * price.stueckpreis;
                } else {
                    // fallback: Einzelpreis * Anzahl
                    priceForThisStack += (long) stackSize * price.stueckpreis;
                }

                totalValue += priceForThisStack;
            }
        }

        // Items without a price contribute zero, so an inventory with no priced items returns 0.
        return totalValue;
    }
}
