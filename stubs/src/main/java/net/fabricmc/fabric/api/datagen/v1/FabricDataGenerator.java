// Stand-in for Fabric API's FabricDataGenerator: creates packs and keeps them for the host.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    // Host hook: the packs created so far.
    public List<Pack> getPacks() {
        return packs;
    }

    public static final class Pack {
    }
}
