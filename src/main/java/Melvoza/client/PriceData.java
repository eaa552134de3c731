/*
 * One item's prices and last-update epoch seconds, mapped from JSON by field name.
 */
package Melvoza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PriceData {

    public int stackpreis;
    public int dkpreis;
    public int stueckpreis;
    public long last_updated;

}
