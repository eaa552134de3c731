/*
 * Holds one item's feedback record: the item's registry id string, a status, three prices copied
 * from PriceData and a creation time in whole seconds.
 */
package Melvoza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class FeedbackData {
    public String itemId;
    public String itemKey;
    public String status;
    public int stackpreis;
    public int dkpreis;
    public int stueckpreis;
    public long timestamp;

    public FeedbackData(class_1792 item, String status, PriceData priceData) {
        this.itemId = class_7923.field_41178.method_10221(item).toString();
        this.status = status;
        this.timestamp = System.currentTimeMillis() / 1000;
        // A missing PriceData leaves all three prices at zero.
        if (priceData != null) {
            this.stackpreis = priceData.stackpreis;
            this.dkpreis = priceData.dkpreis;
            this.stueckpreis = priceData.stueckpreis;
        } else {
            this.stackpreis = 0;
            this.dkpreis = 0;
            this.stueckpreis = 0;
        }
    }
    /**
     * Leaves every field at its default, itemKey included.
     */
    public FeedbackData() {}
}
