/*
 * Builds a floating island around the origin and a straight two-layer bridge between two opposite
 * points, spreading the work over repeated tick() calls through a stage machine. Each stage keeps
 * its progress in cursor fields, so a call resumes where the last one stopped. Bridge sampling
 * chooses the end points and sets baseHeight. Scanning decides which columns are island and their
 * top and bottom Y. Collection turns the columns and the bridge into block changes grouped by
 * chunk key; writing applies them chunk by chunk within a time budget, and decoration places
 * flowers on inner tops. The order is required: scan needs baseHeight, collect needs the smoothed
 * columns and chosenBridge, and decorate checks blocks that are already written.
 */
package com.norlatix.lwwwwmod.world.gen;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.init.BlockInit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

/**
 * 41 号维度原点浮岛生成器（分帧执行）。
 *
 * <p>在原点 (0,0) 周围半径 100 格内扫描，按噪声生成半径约 80 格的主岛，
 * 并在两个对称桥墩端点之间铺设桥面；原点 40 格内的岛顶放置魔力之花。</p>
 *
 * <p>该生成器不会一次性完成全部方块写入，而是拆成多帧执行：</p>
 *
 * <ol>
 *   <li><b>BRIDGE</b> —— 分帧采样桥墩端点高度（每 tick 若干点），并确定主岛基准高度。</li>
 *   <li><b>SCAN</b> —— 分帧扫描圆形范围内每一列是否为岛，计算岛的上下表面 Y，
 *       扫描结束后做形态学平滑。</li>
 *   <li><b>COLLECT</b> —— 分帧把岛屿列和桥面转成按区块分组的待写方块。</li>
 *   <li><b>WRITE</b> —— 每个 tick 在时间预算内按区块用 {@code chunk.setBlockState} 写入方块。</li>
 *   <li><b>DECORATE</b> —— 在原点附近的岛顶上放置装饰花（每 tick 最多 2048 列），
 *       完成后清空候选集合。</li>
 *   <li><b>DONE</b> —— 生成结束。</li>
 * </ol>
 *
 * <p>调用方反复调用 {@link #tick()}，直到其返回 true。</p>
 */
public final class Universe41IslandGenerator {

    /** 扫描半径。 */
    private static final int SCAN_RADIUS = 100;
    /** 岛屿形状半径。 */
    private static final int ISLAND_RADIUS = 80;
    /** 桥墩端点到原点的距离。 */
    private static final int BRIDGE_RADIUS = 136;
    /** 桥墩两侧高差超过该值时重新挑选候选。 */
    private static final int MAX_HEIGHT_DIFF = 50;
    /** 桥墩端点采样总次数。 */
    private static final int BRIDGE_ATTEMPTS = 50;
    /** 无法采样桥墩端点时使用的保守原点高度。 */
    private static final int FALLBACK_BASE_HEIGHT = 55;
    /**
     * Samples taken per call, so the 50 attempts take five calls: four of 12 and a last one of 2.
     */
    private static final int BRIDGE_ATTEMPTS_PER_TICK = 12;

    /** 分帧时的切片数；扫描阶段每帧推进若干 x 列。 */
    private static final int SCAN_SLICES = 3;
    /**
     * The slice size is size / 2 + 1, so the columns are always finished within two calls, and an
     * empty list finishes on the first call.
     */
    private static final int COLLECT_SLICES = 2;

    /** 每 tick 写入方块的预算纳秒数。 */
    private static final long WRITE_BUDGET_NANOS = 8_000_000L;
    /** 装饰阶段每 tick 处理的列数。 */
    private static final int DECORATION_COLUMNS_PER_TICK = 2048;

    /**
     * Stages advance strictly left to right; each tick method sets the next stage only when its
     * own cursor reaches the end.
     */
    private enum Stage { BRIDGE, SCAN, COLLECT, WRITE, DECORATE, DONE }

    private final ServerLevel level;
    /**
     * Drives the bridge angles, the extra column thickness and the flower roll.
     */
    private final RandomSource random = RandomSource.m_216327_();
    /**
     * The three noise fields come from distinct fixed constants and are sampled at different
     * scales for shape, height and detail.
     */
    private final ImprovedNoise islandShapeNoise = new ImprovedNoise(RandomSource.m_216335_(12345L));
    private final ImprovedNoise islandHeightNoise = new ImprovedNoise(RandomSource.m_216335_(67890L));
    private final ImprovedNoise islandDetailNoise = new ImprovedNoise(RandomSource.m_216335_(13579L));

    /**
     * Selects which tick method runs on the next tick() call.
     */
    private Stage stage = Stage.BRIDGE;

    /** 主岛基准高度，由桥墩阶段采样得到。 */
    private int baseHeight = FALLBACK_BASE_HEIGHT;
    /** 桥墩端点候选：两端关于原点对称，方位随机采样。 */
    private final List<BridgeCandidate> candidates = new ArrayList<>();
    /**
     * Counts every sample, rejected ones included, so the bridge stage always ends after
     * BRIDGE_ATTEMPTS tries.
     */
    private int bridgeAttempt = 0;
    /**
     * Stays null when no candidate survived, and collectBridge then adds no bridge.
     */
    private BridgeCandidate chosenBridge;

    // --- 第一阶段：扫描岛屿形态（分帧） ---
    private int scanSlice = 0;
    /**
     * The next x column to scan; it persists across calls so each slice continues from the
     * previous one.
     */
    private int scanX = -SCAN_RADIUS;
    /**
     * Both counters feed only the log line in finishScan.
     */
    private int totalColumns = 0;
    private int islandColumns = 0;
    /** 扫描得到的粗候选（尚未形态学过滤）：每项为 [x, z, topY, bottomY]。 */
    private final List<int[]> islandCandidates = new ArrayList<>();
    /** 形态学平滑后的最终岛屿列：每项为 [x, z, topY, bottomY]。 */
    private final List<int[]> islandColumnsFinal = new ArrayList<>();
    /** 原点区域可用于装饰植物定位的岛顶列。 */
    private final List<int[]> decorationColumns = new ArrayList<>();
    /**
     * Maps a packed chunk key to the block writes that fall in that chunk.
     */
    private final Map<Long, List<BlockModification>> chunkModifications = new HashMap<>();
    /**
     * A fixed snapshot of the map's keys, taken once after collection, so chunkCursor can index
     * chunks across calls.
     */
    private final List<Long> chunkOrder = new ArrayList<>();
    private int collectCursor = 0;
    /**
     * Ensures the bridge is added once, even if tickCollect runs again after the columns are
     * finished.
     */
    private boolean bridgeCollected = false;
    private int chunkCursor = 0;
    private int decorationCursor = 0;

    public Universe41IslandGenerator(ServerLevel level) {
        this.level = level;
    }

    /**
     * 处理一次生成推进。DONE 后调用方应停止调用。
     *
     * @return 当整个岛屿全部完成（含装饰）时返回 true
     */
    public boolean tick() {
        switch (stage) {
            case BRIDGE -> tickBridge();
            case SCAN -> tickScan();
            case COLLECT -> tickCollect();
            case WRITE -> tickWrite();
            case DECORATE -> tickDecorate();
            case DONE -> {
                return true;
            }
        }
        // Returns true on the same call that reaches DONE, not only on the call after it.
        return stage == Stage.DONE;
    }

    private void tickBridge() {
        // A new sampler is built on each call; it holds no state beyond the level's generator
        // handles.
        TerrainHeightSampler sampler = new TerrainHeightSampler(level);
        for (int i = 0; i < BRIDGE_ATTEMPTS_PER_TICK && bridgeAttempt < BRIDGE_ATTEMPTS; i++) {
            bridgeAttempt++;
            // The endpoints mirror each other through the origin at distance 136; an angle of 0
            // gives (136, 0) and (-136, 0).
            double angle = random.m_188500_() * Math.PI * 2;
            int x1 = (int) Math.round(BRIDGE_RADIUS * Math.cos(angle));
            int z1 = (int) Math.round(BRIDGE_RADIUS * Math.sin(angle));
            int x2 = -x1;
            int z2 = -z1;

            int y1 = sampler.baseHeight(x1, z1);
            int y2 = sampler.baseHeight(x2, z2);
            // Rejects samples where either end reports a height at or below the level minimum.
            if (y1 <= sampler.minY() || y2 <= sampler.minY()) continue;

            int heightDiff = Math.abs(y1 - y2);
            // Integer division truncates, so heights 60 and 63 average to 61.
            int avgHeight = (y1 + y2) / 2;
            double length = Math.hypot(x2 - x1, z2 - z1);
            if (length < 10) continue;

            candidates.add(new BridgeCandidate(x1, z1, y1, x2, z2, y2, avgHeight, heightDiff, length));
        }

        if (bridgeAttempt < BRIDGE_ATTEMPTS) {
            return;
        }

        if (candidates.isEmpty()) {
            baseHeight = FALLBACK_BASE_HEIGHT;
            LwwwwMod.LOGGER.warn("41 号维度：未找到任何桥墩候选，使用默认基准高度 {}", baseHeight);
        } else {
            // Sorts by ascending height difference, so the first candidate has the smallest
            // difference.
            candidates.sort(Comparator.comparingInt(candidate -> candidate.heightDiff));
            BridgeCandidate best = candidates.get(0);
            // Only when even the best difference exceeds 50 is a reselection run; it keeps the
            // smallest difference and breaks ties by the length closest to 50.
            if (best.heightDiff > MAX_HEIGHT_DIFF && candidates.size() > 1) {
                best = candidates.stream()
                        .min(Comparator.comparingInt((BridgeCandidate candidate) -> candidate.heightDiff)
                                .thenComparingDouble(candidate -> Math.abs(candidate.length - 50)))
                        .orElse(best);
            }
            chosenBridge = best;
            // 主岛基准高度比桥墩两端平均高度高 4 格。
            baseHeight = best.avgHeight + 4;
            LwwwwMod.LOGGER.info("41 号维度：桥墩候选 {} 个，桥墩半径 {}，主岛基准高度 {}",
                    candidates.size(), BRIDGE_RADIUS, baseHeight);
        }

        // The scan runs even in the fallback case, using the default base height of 55.
        stage = Stage.SCAN;
    }

    private void tickScan() {
        // 201 / 3 = 67, so slice ends fall at x = -34, 33 and then 100 (clamped), covering -100 to
        // 100 in exactly three calls.
        int sliceWidth = (SCAN_RADIUS * 2 + 1) / SCAN_SLICES;
        int sliceEnd = Math.min(SCAN_RADIUS, -SCAN_RADIUS + (scanSlice + 1) * sliceWidth - 1);
        for (; scanX <= sliceEnd; scanX++) {
            int dx = scanX;
            for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
                // Columns outside the circle of radius 100 are skipped and not counted.
                if (distance > SCAN_RADIUS) continue;
                totalColumns++;

                boolean isIsland = false;
                if (distance <= ISLAND_RADIUS) {
                    // The inner 20-block disc is always solid, so the centre never depends on
                    // noise.
                    if (distance <= 20) {
                        isIsland = true;
                    } else {
                        double noiseValue = islandShapeNoise.m_164308_(dx * 0.06, 0, dz * 0.06);
                        // The threshold rises linearly from 0.25 at distance 20 to 0.85 at
                        // distance 80; at distance 50 it is 0.55, so the island thins toward its
                        // rim.
                        double threshold = 0.25 + (distance - 20) / 60 * 0.6;
                        double detail = islandDetailNoise.m_164308_(dx * 0.12, 0, dz * 0.12) * 0.2;
                        isIsland = noiseValue + detail > threshold;
                    }
                }

                if (isIsland) {
                    islandColumns++;
                    // The factor falls from 1.0 at the centre to 0.6 at radius 80; at distance 40
                    // it is 0.8, giving columnBase = baseHeight + 16.
                    double heightFactor = 1.0 - distance / ISLAND_RADIUS * 0.4;
                    int columnBase = baseHeight + (int) (heightFactor * 20);
                    double heightNoiseValue = islandHeightNoise.m_164308_(dx * 0.08, 0, dz * 0.08);
                    int variation = (int) (heightNoiseValue * 6);
                    // Keeps every top at least 10 below baseHeight's level floor, i.e. no lower
                    // than baseHeight - 10.
                    int topY = Math.max(baseHeight - 10, columnBase + variation);
                    int thickness = 4 + random.m_188503_(3);
                    // Collection fills bottomY to topY inclusive, so a column has thickness + 1
                    // blocks.
                    int bottomY = topY - thickness;
                    islandCandidates.add(new int[]{dx, dz, topY, bottomY});
                }
            }
        }

        scanSlice++;
        // Returns until all three slices are done; finishScan then runs once.
        if (scanSlice < SCAN_SLICES && scanX <= SCAN_RADIUS) {
            return;
        }

        finishScan();
        stage = Stage.COLLECT;
    }

    private void finishScan() {
        // 形态学平滑：只保留周围 3×3 内至少 2 列为候选的点，把孤立的噪声列去掉。
        Set<Long> keys = new HashSet<>(Math.max(16, islandCandidates.size() * 2));
        for (int[] column : islandCandidates) {
            keys.add(getColumnKey(column[0], column[1]));
        }
        // Neighbours are tested against the unsmoothed candidate set, so dropping one column never
        // causes its neighbours to be dropped too.
        for (int[] column : islandCandidates) {
            int neighbours = 0;
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    if (ox == 0 && oz == 0) continue;
                    if (keys.contains(getColumnKey(column[0] + ox, column[1] + oz))) {
                        neighbours++;
                    }
                }
            }
            // A column needs at least 2 of its 8 neighbours; a lone column with a single diagonal
            // neighbour is discarded.
            if (neighbours < 2) continue;
            islandColumnsFinal.add(column);
            // 原点 40 格范围内的岛顶列用于放置装饰花。
            if (Math.hypot(column[0], column[1]) <= 40) {
                // Keeps only x, z and topY, which is all the flower placement needs.
                decorationColumns.add(new int[]{column[0], column[1], column[2]});
            }
        }

        LwwwwMod.LOGGER.info("41 号维度：扫描 {} 列，岛屿 {} 列，平滑后保留 {} 列（基准高度 {}）",
                totalColumns, islandColumns, islandColumnsFinal.size(), baseHeight);
    }

    private void tickCollect() {
        int sliceSize = Math.max(1, islandColumnsFinal.size() / COLLECT_SLICES + 1);
        int sliceEnd = Math.min(islandColumnsFinal.size(), collectCursor + sliceSize);
        for (; collectCursor < sliceEnd; collectCursor++) {
            int[] column = islandColumnsFinal.get(collectCursor);
            collectIslandColumn(column[0], column[1], column[2], column[3]);
        }

        if (collectCursor < islandColumnsFinal.size()) {
            return;
        }

        if (!bridgeCollected) {
            collectBridge();
            bridgeCollected = true;
        }
        // Filled only after both the island columns and the bridge have been added, so every chunk
        // key is included.
        chunkOrder.addAll(chunkModifications.keySet());
        int modifications = 0;
        for (List<BlockModification> list : chunkModifications.values()) {
            modifications += list.size();
        }
        LwwwwMod.LOGGER.info("41 号维度：待写方块 {} 个，分布在 {} 个区块", modifications, chunkOrder.size());
        stage = Stage.WRITE;
    }

    private void collectIslandColumn(int x, int z, int topY, int bottomY) {
        int minY = level.m_141937_();
        int maxY = level.m_151558_();
        // Clamps the column to the level's minY and to maxY - 1; a column lying wholly outside
        // that range adds nothing.
        int fromY = Math.max(bottomY, minY);
        int toY = Math.min(topY, maxY - 1);
        for (int y = fromY; y <= toY; y++) {
            addModification(x, y, z, islandBlockState(topY, y));
        }
    }

    private static BlockState islandBlockState(int topY, int y) {
        // The top layer uses one state and the next two layers use fixed states; below that,
        // states alternate by parity of y. With topY 70, y 67 is odd and takes the f_50723_ state,
        // while y 66 takes the f_50080_ state; negative odd y gives a remainder of -1 and also
        // takes the odd branch.
        if (y == topY) return Blocks.f_50440_.m_49966_();
        if (y == topY - 1) return Blocks.f_50080_.m_49966_();
        if (y == topY - 2) return Blocks.f_50723_.m_49966_();
        return y % 2 == 0 ? Blocks.f_50080_.m_49966_() : Blocks.f_50723_.m_49966_();
    }

    private void collectBridge() {
        if (chosenBridge == null) return;
        int x1 = chosenBridge.x1, z1 = chosenBridge.z1;
        int x2 = chosenBridge.x2, z2 = chosenBridge.z2;
        // The deck sits one block above each end's sampled height.
        double y1 = chosenBridge.y1 + 1;
        double y2 = chosenBridge.y2 + 1;

        double dx = x2 - x1;
        double dz = z2 - z1;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 0.1) return;

        double ux = dx / length;
        double uz = dz / length;

        int halfWidth = 5;
        // The bounding box is padded by halfWidth + 1 so every column within reach of the line is
        // tested.
        int minX = Math.min(x1, x2) - halfWidth - 1;
        int maxX = Math.max(x1, x2) + halfWidth + 1;
        int minZ = Math.min(z1, z2) - halfWidth - 1;
        int maxZ = Math.max(z1, z2) + halfWidth + 1;

        Map<Long, Integer> columnHeights = new HashMap<>();
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                double rx = bx - x1;
                double rz = bz - z1;
                // t is the distance along the bridge from end 1, and perp is the sideways offset;
                // a column is kept within 5.5 sideways and between -0.5 and length + 0.5 along.
                double t = rx * ux + rz * uz;
                double perpX = rx - t * ux;
                double perpZ = rz - t * uz;
                double perpDist = Math.sqrt(perpX * perpX + perpZ * perpZ);

                if (t < -0.5 || t > length + 0.5 || perpDist > halfWidth + 0.5) continue;
                // Clamping the fraction to 0..1 makes the overhanging rows at each end take that
                // end's height. With y1 61 and y2 71, a column halfway along gets 66.
                double tClamped = Math.max(0, Math.min(1, t / length));
                double cy = y1 + tClamped * (y2 - y1);
                int by = (int) Math.round(cy);
                columnHeights.merge(getColumnKey(bx, bz), by, Math::max);
            }
        }

        for (var entry : columnHeights.entrySet()) {
            long key = entry.getKey();
            // Unpacks the column key: the high 32 bits are x, and the int cast restores the sign
            // of z from the low 32 bits.
            int bx = (int) (key >> 32);
            int bz = (int) (key & 0xFFFFFFFFL);
            int topY = entry.getValue();
            // Each bridge column gets two layers: the deck state on top and a different state one
            // block below.
            addModification(bx, topY, bz, Blocks.f_50080_.m_49966_());
            addModification(bx, topY - 1, bz, Blocks.f_50723_.m_49966_());
        }
        LwwwwMod.LOGGER.info("41 号维度：桥面覆盖 {} 列（连接点 ({},{}) 与 ({},{})）",
                columnHeights.size(), x1, z1, x2, z2);
    }

    private void addModification(int x, int y, int z, BlockState state) {
        // Buckets each write by its chunk so tickWrite can fetch each chunk once.
        chunkModifications.computeIfAbsent(getChunkKey(x, z), key -> new ArrayList<>(64))
                .add(new BlockModification(new BlockPos(x, y, z), state));
    }

    private static long getColumnKey(int x, int z) {
        // z is masked so a negative z cannot overwrite x's bits; (-1, 2) packs to
        // 0xFFFFFFFF00000002.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    private static long getChunkKey(int x, int z) {
        // The arithmetic shift rounds toward negative infinity, so x = -1 lies in chunk -1 and x =
        // 15 in chunk 0.
        return ((long) (x >> 4) << 32) | ((z >> 4) & 0xFFFFFFFFL);
    }

    // --- 第二阶段：写入岛屿方块（分帧） ---

    private void tickWrite() {
        long deadline = System.nanoTime() + WRITE_BUDGET_NANOS;
        boolean didWork = false;

        while (chunkCursor < chunkOrder.size()) {
            // At least one chunk is processed per call even when over budget, so progress never
            // stalls; comparing the difference stays correct if nanoTime wraps.
            if (didWork && System.nanoTime() - deadline >= 0) return;
            long chunkKey = chunkOrder.get(chunkCursor++);
            didWork = true;
            List<BlockModification> modifications = chunkModifications.get(chunkKey);
            if (modifications == null || modifications.isEmpty()) continue;

            int chunkX = (int) (chunkKey >> 32);
            int chunkZ = (int) (chunkKey & 0xFFFFFFFFL);
            // Writes go straight to the chunk object, one chunk's list at a time.
            LevelChunk chunk = level.m_6325_(chunkX, chunkZ);
            for (BlockModification modification : modifications) {
                chunk.m_6978_(modification.pos, modification.state, false);
            }
            chunk.m_8092_(true);
        }

        if (chunkCursor < chunkOrder.size()) {
            return;
        }

        // Frees the pending writes once every chunk is done.
        chunkModifications.clear();
        chunkOrder.clear();
        LwwwwMod.LOGGER.info("41 号维度：方块写入完成");
        stage = Stage.DECORATE;
    }

    // --- 第三阶段：在方块写入完成后装饰花草（分帧） ---

    private void tickDecorate() {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int sliceEnd = Math.min(decorationColumns.size(), decorationCursor + DECORATION_COLUMNS_PER_TICK);
        for (; decorationCursor < sliceEnd; decorationCursor++) {
            int[] column = decorationColumns.get(decorationCursor);
            // 约 12% 的列放置魔力之花。
            if (random.m_188500_() >= 0.12) continue;
            // Stored columns are [x, z, topY], so the flower goes one block above the island top
            // at (x, topY + 1, z).
            pos.m_122178_(column[0], column[2] + 1, column[1]);
            // Places the flower only where the state at that position passes m_60795_, so a
            // failing check leaves the existing block alone.
            if (level.m_8055_(pos).m_60795_()) {
                level.m_7731_(pos, BlockInit.MAGIC_FLOWER.get().m_49966_(), 2);
            }
        }

        if (decorationCursor < decorationColumns.size()) {
            return;
        }

        // Releases all column lists once decoration ends; the generator keeps no data after DONE.
        decorationColumns.clear();
        islandCandidates.clear();
        islandColumnsFinal.clear();
        stage = Stage.DONE;
        LwwwwMod.LOGGER.info("41 号维度：原点周围的主岛、桥与装饰全部生成完毕");
    }

    /**
     * Gets heights from the level's chunk generator using the OCEAN_FLOOR_WG heightmap type, with
     * the level's random state.
     */
    private static final class TerrainHeightSampler {
        private final ServerLevel level;
        private final ChunkGenerator generator;
        private final RandomState randomState;

        TerrainHeightSampler(ServerLevel level) {
            this.level = level;
            this.generator = level.m_7726_().m_8481_();
            this.randomState = level.m_7726_().m_214994_();
        }

        int minY() { return level.m_141937_(); }

        int baseHeight(int x, int z) {
            return generator.m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
        }
    }

    /**
     * One sampled pair of bridge ends, with the heights, average, difference and length used to
     * choose among them.
     */
    private static class BridgeCandidate {
        final int x1, z1, y1;
        final int x2, z2, y2;
        final int avgHeight;
        final int heightDiff;
        final double length;

        BridgeCandidate(int x1, int z1, int y1, int x2, int z2, int y2,
                int avgHeight, int heightDiff, double length) {
            this.x1 = x1;
            this.z1 = z1;
            this.y1 = y1;
            this.x2 = x2;
            this.z2 = z2;
            this.y2 = y2;
            this.avgHeight = avgHeight;
            this.heightDiff = heightDiff;
            this.length = length;
        }
    }

    /**
     * One pending block write, held until tickWrite applies it to its chunk.
     */
    private static class BlockModification {
        final BlockPos pos;
        final BlockState state;

        BlockModification(BlockPos pos, BlockState state) {
            this.pos = pos;
            this.state = state;
        }
    }
}
