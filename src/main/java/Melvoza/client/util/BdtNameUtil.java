/*
 * Turns a raw identifier string into a readable name. It checks field_41175, then field_41178,
 * then field_41177, and returns the name text of the first registry holding the id. Null or blank
 * input gives an empty string. Input that matches none comes back unchanged.
 */
package Melvoza.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class BdtNameUtil {

    private BdtNameUtil() {
    }

    public static String getDisplayName(String rawName) {
        if (rawName == null || rawName.isBlank()) {
            return "";
        }

        // Each lookup below guards against a null id, so a string that method_12829 returns null
        // for falls through to the raw name.
        class_2960 id = class_2960.method_12829(rawName);

        if (id != null && class_7923.field_41175.method_10250(id)) {
            class_2248 block = class_7923.field_41175.method_63535(id);
            return block.method_9518().getString();
        }

        if (id != null && class_7923.field_41178.method_10250(id)) {
            class_1792 item = class_7923.field_41178.method_63535(id);
            return item.method_63680().getString();
        }

        if (id != null && class_7923.field_41177.method_10250(id)) {
            class_1299<?> entityType = class_7923.field_41177.method_63535(id);
            return entityType.method_5897().getString();
        }

        return rawName;
    }
}
