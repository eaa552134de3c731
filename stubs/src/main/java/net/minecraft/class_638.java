// Stand-in for Minecraft's class_638 (ClientWorld): blocks in a map (missing = air), loaded chunks, game time, recorded particles.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class class_638 extends class_1937 {
    private static final class_2248 AIR = class_7923.field_41175.method_63535(class_2960.method_60654("air"));
    // Host hook: one "x y z" line (2 decimals) per particle added.
    public final List<String> particles = new ArrayList<>();
    private final Map<class_2338, class_2248> blocks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private long time;

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Only a block's default state is kept and loaded chunks are not checked; the real world
        // reads the chunk's stored state and gives void air outside the height range.
        return blocks.getOrDefault(pos, AIR).method_9564();
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return loadedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    public long method_8510() {
        return time;
    }

    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 319;
    }

    public void method_8406(class_2390 particle, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        particles.add(String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z));
    }

    // Host hooks
    public void setBlock(class_2338 pos, class_2248 block) {
        blocks.put(pos.method_10062(), block);
    }

    public void loadChunk(int chunkX, int chunkZ) {
        loadedChunks.add(chunkKey(chunkX, chunkZ));
    }

    public void tick() {
        time++;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }
}
