/*
 * Finds the positions of one target block within a configured sphere around the player, in loaded
 * chunks only, and keeps those not buried behind six full neighbours; it also serves the particle
 * colour and amount read from config. toggleHighlighting fetches the player's stored item name
 * through BdtFetcher and resolves it to a block in up to three steps: registry id, then display
 * name, then BdtResolver. It then starts a scan. Each tick(), scanStep advances the scan chunk by
 * chunk until a per-tick budget runs out. After a scan ends, tick() starts a rescan once the
 * configured interval has passed. A rescan fills a pending set that replaces the visible set only
 * when it completes.
 */
package Melvoza.client;

import Melvoza.client.config.ConfigManager;
import Melvoza.client.util.HighlightColorUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class BlockHighlighter {

    /**
     * Visible result set. getHighlightedPositions hands out this same object, so readers see it
     * change in place, including while the initial scan fills it.
     */
    private static final Set<class_2338> highlightedPositions = new HashSet<>();
    /**
     * Buffer for rescans, so the visible set keeps the previous results until a full pass is done.
     */
    private static final Set<class_2338> pendingHighlightedPositions = new HashSet<>();
    /**
     * Whichever set scanStep adds to; finishScan points it back at highlightedPositions.
     */
    private static Set<class_2338> scanOutputPositions = highlightedPositions;
    private static class_2248 highlightedBlockType = null;
    private static boolean isHighlighting = false;
    /**
     * Set while a lookup is running so that repeated toggles cannot start a second lookup; every
     * completion path of the lookup clears it.
     */
    private static boolean isResolving = false;
    /**
     * Rebuilt only when the normalized colour string differs from cachedHexColor.
     */
    private static class_2390 cachedHighlightParticle;
    private static String cachedHexColor = "";
    /**
     * World time at which tick() may start the next rescan.
     */
    private static long nextRescanTick = 0L;
    /**
     * Reused for every checked position, so only the result of method_10062 is stored, never this
     * object itself.
     */
    private static final class_2338.class_2339 scanPos = new class_2338.class_2339();
    /**
     * The per-tick budget is clamped to this range whatever the scan size.
     */
    private static final int MIN_SCAN_POSITIONS_PER_TICK = 10000;
    private static final int MAX_SCAN_POSITIONS_PER_TICK = 80000;
    /**
     * Number of ticks a scan should take: short for the first fill, longer for background rescans.
     */
    private static final int TARGET_SCAN_TICKS_INITIAL = 20;
    private static final int TARGET_SCAN_TICKS_RESCAN = 60;
    private static int scanPositionsPerTick = MIN_SCAN_POSITIONS_PER_TICK;
    private static boolean scanInProgress = false;
    private static class_2248 scanTargetBlock = null;
    private static int scanRadius;
    private static int scanRadiusSq;
    private static int scanChunkRadius;
    private static int scanOriginX;
    private static int scanOriginY;
    private static int scanOriginZ;
    private static int scanOriginChunkX;
    private static int scanOriginChunkZ;
    private static int scanMinY;
    private static int scanMaxY;
    private static int scanChunkOffsetX;
    private static int scanChunkOffsetZ;
    /**
     * scanX and scanZ are offsets 0..15 inside the current chunk, while scanY is an absolute
     * height.
     */
    private static int scanX;
    private static int scanY;
    private static int scanZ;
    private static int scanChunkStartX;
    private static int scanChunkStartZ;
    /**
     * When false, the current chunk is skipped as a whole.
     */
    private static boolean scanChunkLoaded;

    private BlockHighlighter() {}

    public static void toggleHighlighting() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        if (isHighlighting) {
            clearHighlighting();
            return;
        }

        // A lookup is already in flight, so this toggle is ignored rather than queued.
        if (isResolving) {
            return;
        }

        isResolving = true;
        BdtFetcher.fetchBdtFromApiAsync(client.field_1724.method_5667().toString(), () -> highlightBdtBlock(client), true);
    }

    private static void highlightBdtBlock(class_310 client) {
        BdtData bdtData = BdtCache.getBdtData();
        if (bdtData == null || bdtData.item_name == null || bdtData.item_name.isBlank()) {
            isResolving = false;
            sendMessage(client, "Kein BdT gesetzt.", class_124.field_1061);
            return;
        }
        resolveAndHighlightBlock(client, bdtData.item_name);
    }

    /**
     * Cheap local matches come first, so the asynchronous resolver is only reached when neither a
     * valid registry id nor an exact display name fits.
     */
    private static void resolveAndHighlightBlock(class_310 client, String rawName) {
        class_2960 directId = class_2960.method_12829(rawName);
        if (directId != null && class_7923.field_41175.method_10250(directId)) {
            startHighlightingForBlock(client, class_7923.field_41175.method_63535(directId));
            isResolving = false;
            return;
        }

        class_2248 byName = findBlockByDisplayName(rawName);
        if (byName != null) {
            startHighlightingForBlock(client, byName);
            isResolving = false;
            return;
        }

        // Failed or unusable results end silently with no chat message; the finally block still
        // clears isResolving.
        BdtResolver.resolveAsync(rawName, result -> {
            try {
                if (result == null || !result.success || result.resolved_id == null || result.resolved_id.isBlank()) {
                    return;
                }

                class_2960 resolvedId = class_2960.method_12829(result.resolved_id);
                if (resolvedId == null || !class_7923.field_41175.method_10250(resolvedId)) {
                    return;
                }

                startHighlightingForBlock(client, class_7923.field_41175.method_63535(resolvedId));
            } finally {
                isResolving = false;
            }
        });
    }

    /**
     * Does a linear search over the whole block registry, comparing trimmed lower-case names and
     * returning the first match, so " Stone " would match a block shown as "stone".
     */
    private static class_2248 findBlockByDisplayName(String displayName) {
        if (displayName == null) {
            return null;
        }

        String target = displayName.trim().toLowerCase(Locale.ROOT);
        if (target.isEmpty()) {
            return null;
        }

        for (class_2248 block : class_7923.field_41175) {
            String name = block.method_9518().getString();
            if (name != null && name.trim().toLowerCase(Locale.ROOT).equals(target)) {
                return block;
            }
        }

        return null;
    }

    /**
     * Runs the first scan step immediately so that results appear without waiting a tick. The
     * rescan deadline is counted from this start.
     */
    private static void startHighlightingForBlock(class_310 client, class_2248 targetBlock) {
        highlightedBlockType = targetBlock;
        beginScan(client, targetBlock);
        scanStep(client);
        isHighlighting = true;
        if (client.field_1687 != null) {
            nextRescanTick = client.field_1687.method_8510() + getRescanIntervalTicks();
        }
        sendMessage(client, "Block-Highlighting aktiviert.", class_124.field_1060);
    }

    /**
     * If the world or player is missing, or the clamped height range is empty, the scan stays off
     * and no set is cleared.
     */
    private static void beginScan(class_310 client, class_2248 targetBlock) {
        if (client.field_1687 == null || client.field_1724 == null) {
            scanInProgress = false;
            return;
        }

        scanTargetBlock = targetBlock;
        scanRadius = getHighlightDistance();
        scanRadiusSq = scanRadius * scanRadius;

        class_2338 playerPos = client.field_1724.method_24515();
        scanOriginX = playerPos.method_10263();
        scanOriginY = playerPos.method_10264();
        scanOriginZ = playerPos.method_10260();
        scanOriginChunkX = scanOriginX >> 4;
        scanOriginChunkZ = scanOriginZ >> 4;
        // Example: radius 40 gives ceil(2.5) = 3, so a 7×7 grid of chunks centred on the player's
        // chunk.
        scanChunkRadius = Math.max(1, (int) Math.ceil(scanRadius / 16.0));

        int bottomY = client.field_1687.method_31607();
        int topY = client.field_1687.method_31600();
        // Clamped to the world's height limits; a player far outside them leaves scanMinY above
        // scanMaxY.
        scanMinY = Math.max(bottomY, scanOriginY - scanRadius);
        scanMaxY = Math.min(topY, scanOriginY + scanRadius);
        if (scanMinY > scanMaxY) {
            scanInProgress = false;
            return;
        }

        // The walk starts at the corner chunk (-r, -r) and ends after (+r, +r).
        scanChunkOffsetX = -scanChunkRadius;
        scanChunkOffsetZ = -scanChunkRadius;
        scanX = 0;
        scanY = scanMinY;
        scanZ = 0;

        // The first scan fills the visible set directly; rescans collect into a pending set and swap at the end
        boolean initialScan = highlightedPositions.isEmpty();
        scanOutputPositions = initialScan ? highlightedPositions : pendingHighlightedPositions;
        scanPositionsPerTick = computeScanPositionsPerTick(initialScan, scanMaxY - scanMinY + 1);
        scanOutputPositions.clear();
        scanInProgress = true;
        updateChunkBase(client);
    }

    /**
     * Example: chunk radius 3 and height 81 give 49 × 256 × 81 = 1,016,064 positions. That is
     * ceil(/20) = 50,804 per tick initially, or 16,935 on rescans. Radius 8 gives 39,168
     * positions, so 1,959 is raised to the 10,000 floor.
     */
    private static int computeScanPositionsPerTick(boolean initialScan, int height) {
        int chunkSide = scanChunkRadius * 2 + 1;
        long totalPositions = (long) chunkSide * chunkSide * 16L * 16L * height;
        int targetTicks = initialScan ? TARGET_SCAN_TICKS_INITIAL : TARGET_SCAN_TICKS_RESCAN;
        // Ceiling division, so targetTicks steps always cover the whole volume.
        long perTick = (totalPositions + targetTicks - 1L) / targetTicks;
        if (perTick < MIN_SCAN_POSITIONS_PER_TICK) {
            perTick = MIN_SCAN_POSITIONS_PER_TICK;
        }
        if (perTick > MAX_SCAN_POSITIONS_PER_TICK) {
            perTick = MAX_SCAN_POSITIONS_PER_TICK;
        }
        return (int) perTick;
    }

    /**
     * Every position in a loaded chunk's box costs one unit of budget, even when it lies outside
     * the sphere. Unloaded chunks are skipped inside the loop without using any budget. If the
     * world disappears, the scan is dropped without a swap.
     */
    private static void scanStep(class_310 client) {
        if (!scanInProgress || scanTargetBlock == null || client.field_1687 == null) {
            scanInProgress = false;
            return;
        }

        int processed = 0;
        while (scanInProgress && processed < scanPositionsPerTick) {
            if (!scanChunkLoaded) {
                advanceChunk(client);
                continue;
            }

            int x = scanChunkStartX + scanX;
            int y = scanY;
            int z = scanChunkStartZ + scanZ;

            int dx = x - scanOriginX;
            int dy = y - scanOriginY;
            int dz = z - scanOriginZ;
            // Comparing squared distances avoids a square root; the corners of the chunk boxes
            // fall outside and are skipped.
            if (dx * dx + dy * dy + dz * dz <= scanRadiusSq) {
                scanPos.method_10103(x, y, z);
                class_2680 state = client.field_1687.method_8320(scanPos);
                if (state.method_26204() == scanTargetBlock) {
                    if (!isFullySurrounded(client.field_1687, scanPos)) {
                        scanOutputPositions.add(scanPos.method_10062());
                    }
                }
            }

            processed++;
            advancePosition(client);
        }
    }

    /**
     * Works like an odometer: z is fastest (0..15), then y from scanMinY to scanMaxY, then x
     * (0..15), then the next chunk. Each chunk therefore takes 256 × height steps.
     */
    private static void advancePosition(class_310 client) {
        scanZ++;
        if (scanZ < 16) {
            return;
        }
        scanZ = 0;

        scanY++;
        if (scanY <= scanMaxY) {
            return;
        }
        scanY = scanMinY;

        scanX++;
        if (scanX < 16) {
            return;
        }
        scanX = 0;

        advanceChunk(client);
    }

    /**
     * z offsets vary fastest and x offsets slowest. Stepping x past +scanChunkRadius ends the
     * scan, so the same call serves both skipping an unloaded chunk and finishing a loaded one.
     */
    private static void advanceChunk(class_310 client) {
        scanChunkOffsetZ++;
        if (scanChunkOffsetZ > scanChunkRadius) {
            scanChunkOffsetZ = -scanChunkRadius;
            scanChunkOffsetX++;
        }
        if (scanChunkOffsetX > scanChunkRadius) {
            finishScan();
            return;
        }

        scanX = 0;
        scanY = scanMinY;
        scanZ = 0;
        updateChunkBase(client);
    }

    /**
     * Shifting left by 4 turns chunk coordinates into the chunk's lowest block x and z.
     */
    private static void updateChunkBase(class_310 client) {
        if (client.field_1687 == null) {
            scanChunkLoaded = false;
            return;
        }

        int chunkX = scanOriginChunkX + scanChunkOffsetX;
        int chunkZ = scanOriginChunkZ + scanChunkOffsetZ;
        scanChunkStartX = chunkX << 4;
        scanChunkStartZ = chunkZ << 4;
        scanChunkLoaded = client.field_1687.method_8393(chunkX, chunkZ);
    }

    /**
     * Only a rescan copies its pending results over the visible set; an initial scan already wrote
     * into the visible set directly.
     */
    private static void finishScan() {
        if (scanOutputPositions == pendingHighlightedPositions) {
            highlightedPositions.clear();
            highlightedPositions.addAll(pendingHighlightedPositions);
            pendingHighlightedPositions.clear();
        }
        scanOutputPositions = highlightedPositions;
        scanInProgress = false;
    }

    // A block is hidden when every neighbour is a non-air full cube
    private static boolean isFullySurrounded(class_1937 world, class_2338 pos) {
        // Returns false at the first neighbour that is air or fails method_26234, so all six
        // lookups happen only for buried blocks.
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighborPos = pos.method_10093(direction);
            class_2680 neighborState = world.method_8320(neighborPos);
            if (neighborState.method_26215()) {
                return false;
            }
            if (!neighborState.method_26234(world, neighborPos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets every flag and both sets at once, so the next toggle is treated as a fresh initial
     * scan.
     */
    public static void clearHighlighting() {
        highlightedPositions.clear();
        pendingHighlightedPositions.clear();
        highlightedBlockType = null;
        isHighlighting = false;
        isResolving = false;
        nextRescanTick = 0L;
        scanInProgress = false;
        scanTargetBlock = null;

        class_310 client = class_310.method_1551();
        sendMessage(client, "Block-Highlighting deaktiviert.", class_124.field_1061);
    }

    public static boolean isHighlighting() {
        return isHighlighting;
    }

    public static Set<class_2338> getHighlightedPositions() {
        return highlightedPositions;
    }

    public static class_2248 getHighlightedBlockType() {
        return highlightedBlockType;
    }

    public static class_2390 getHighlightParticle() {
        String normalized = HighlightColorUtil.normalizeHex(ConfigManager.getConfig().highlightColorHex);
        if (cachedHighlightParticle == null || !normalized.equals(cachedHexColor)) {
            cachedHexColor = normalized;
            // Drops the first character of the normalized string and parses the rest as hex; a
            // normalized "#FF0000" gives rgb 16711680.
            int rgb = Integer.parseInt(normalized.substring(1), 16);
            cachedHighlightParticle = new class_2390(rgb, 1.0f);
        }
        return cachedHighlightParticle;
    }

    /**
     * Clamped to 1..5 whatever the config holds.
     */
    public static int getParticleAmount() {
        int amount = ConfigManager.getConfig().highlightParticleAmount;
        if (amount < 1) {
            return 1;
        }
        if (amount > 5) {
            return 5;
        }
        return amount;
    }

    /**
     * While a scan runs, the tick only advances it. The deadline is set when a rescan starts, so
     * with a 100-tick interval and a 60-tick scan, the next rescan begins 40 ticks after that scan
     * finishes.
     */
    public static void tick(class_310 client) {
        if (!isHighlighting || highlightedBlockType == null) {
            return;
        }
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        if (scanInProgress) {
            scanStep(client);
            return;
        }

        long currentTick = client.field_1687.method_8510();
        if (currentTick < nextRescanTick) {
            return;
        }

        nextRescanTick = currentTick + getRescanIntervalTicks();
        beginScan(client, highlightedBlockType);
        scanStep(client);
    }

    private static long getRescanIntervalTicks() {
        int seconds = ConfigManager.getConfig().highlightRescanSeconds;
        if (seconds < 1) {
            seconds = 1;
        }
        // Multiplies by 20 ticks per second; the minimum of 1 second gives 20 ticks.
        return seconds * 20L;
    }

    /**
     * Clamped to 8..128 blocks. The upper bound limits the chunk radius to 8, which is 17 × 17
     * chunks.
     */
    private static int getHighlightDistance() {
        int distance = ConfigManager.getConfig().highlightDistance;
        if (distance < 8) {
            return 8;
        }
        if (distance > 128) {
            return 128;
        }
        return distance;
    }

    /**
     * Builds the shared "[Tradecore] " chat prefix, with the brackets and name formatted
     * separately.
     */
    private static class_5250 prefix() {
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Tradecore").method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(class_2561.method_43470("]").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470(" "));
    }

    private static void sendMessage(class_310 client, String message, class_124 color) {
        // Without a player the message is dropped silently.
        if (client.field_1724 == null) return;
        client.field_1724.method_7353(prefix().method_10852(class_2561.method_43470(message).method_27692(color)), false);
    }
}
