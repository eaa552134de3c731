package Melvoza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The current BdT as the API shows it to this player. Gson maps the JSON keys onto these field
 * names.
 */
@Environment(EnvType.CLIENT)
public class BdtData {

    public int bdt_id;
    public String item_name;
    public String gewinn;
    public int schnell_votes;
    public int langsam_votes;
    public boolean has_voted;

}
