/*
 * Makes a Creeper whose neon affinity attribute is at least 1 walk toward a nearby hive block,
 * either of the two block types isHive accepts. Once the creeper is within 3 blocks of the hive
 * horizontally, it removes the hive and the creeper and spawns a NeonHelpEntity at the hive. Hive
 * positions come from a static index for each level. The index is filled by scanning up to two
 * chunks per search and updated by block-place events. Positions that are no longer hives are
 * pruned when read, and the index is dropped on level unload. m_8036_ applies cooldowns and
 * chooses a reachable hive, m_8056_ starts navigation, m_8037_ counts ticks and triggers fusion,
 * m_8045_ ends the pursuit, and m_8041_ starts a cooldown after a timeout.
 */
package com.norlatix.lwwwwmod.ai;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonHelpEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 苦力怕霓亲和度AI目标
 * 当苦力怕的霓亲和度属性大于等于1时，会寻找并移动到蜂房方块水平3格范围以内
 * 然后删除蜂房和自己，并在蜂房位置生成一个NeonHelpEntity
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonAffinityCreeperGoal extends Goal {
    private final Creeper creeper;
    private BlockPos targetBeehivePos;
    private boolean wasTargetingBeehive = false;
    /**
     * Reset by m_8056_ and incremented once per m_8037_ call; reaching 600 makes m_8045_ return
     * false and m_8041_ start the cooldown.
     */
    private int fusionTimer = 0; // 融合计时器
    private static final int FUSION_TIMEOUT = 600; // 30秒超时（20 ticks/秒 * 30秒）

    /**
     * Game time when the timeout cooldown began; m_8036_ refuses to start until 200 ticks later.
     */
    private long lastFusionAttemptTime = 0L; // 上次融合尝试时间
    private static final long FUSION_COOLDOWN = 200L; // 融合冷却时间（10秒）
    private boolean isOnCooldown = false; // 是否处于冷却状态
    /**
     * Limits full hive searches to one per 20 game ticks for this goal; between searches only the
     * current target is rechecked.
     */
    private long lastSearchTime = 0L;
    private static final long SEARCH_COOLDOWN = 20L;

    /**
     * Shared by every creeper goal and keyed by Level. The map is concurrent, but the collections
     * inside each BeehiveIndex are a plain HashMap and ArrayList.
     */
    private static final Map<Level, BeehiveIndex> BEEHIVE_INDEXES = new ConcurrentHashMap<>();

    /**
     * Each search scans at most 2 chunks, moving outward in square rings up to 8 chunks from the
     * creeper's chunk. A chunk is rescanned only after 1200 ticks, so index coverage builds up
     * over several searches.
     */
    private static final int CHUNKS_PER_UPDATE = 2;
    private static final int MAX_CHUNK_SCAN_RADIUS = 8;
    private static final long CHUNK_RESCAN_INTERVAL = 1200L;

    private static final double SEARCH_RADIUS = 48.0;
    /**
     * 8 blocks larger than SEARCH_RADIUS, so a hive picked near the 48-block edge is not dropped
     * as soon as the creeper moves a little.
     */
    private static final double PURSUIT_RADIUS = 56.0;
    private static final double FUSION_RADIUS = 3.0;
    private static final double FUSION_RADIUS_SQ = FUSION_RADIUS * FUSION_RADIUS;
    /**
     * Standing spots are searched from the hive's own Y down to 8 layers below it.
     */
    private static final int STAND_SEARCH_DEPTH = 8;
    /**
     * At most 3 path tests per search; a hive that fails one is skipped for 60 ticks.
     */
    private static final int REACH_TESTS_PER_SEARCH = 3;
    private static final long REACH_RETRY_TICKS = 60L;

    /**
     * Maps a hive position to the game time at which it may be tested again; expired entries are
     * removed when they are next looked up.
     */
    private final Map<BlockPos, Long> unreachableUntil = new HashMap<>();
    
    public NeonAffinityCreeperGoal(Creeper creeper) {
        this.creeper = creeper;
        // Only MOVE is claimed, so goals that use other flags can still run alongside this one.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }
    
    @Override
    public boolean m_8036_() {
        // 检查是否处于冷却状态
        if (isOnCooldown) {
            // The cooldown flag is cleared lazily here, on the first call at least 200 ticks after
            // the timeout.
            long currentTime = this.creeper.m_9236_().m_46467_();
            if (currentTime - lastFusionAttemptTime < FUSION_COOLDOWN) {
                return false; // 仍在冷却中
            } else {
                // 冷却结束，重置状态
                isOnCooldown = false;
            }
        }
        
        // 检查霓亲和度是否大于等于1
        double neonAffinity = this.creeper.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // This is checked before the search throttle, so a creeper with affinity below 1 never
        // scans chunks.
        if (neonAffinity < 1.0) {
            return false;
        }

        long now = this.creeper.m_9236_().m_46467_();
        // Within 20 ticks of the last search, the goal can start only if a target is still set and
        // still a hive. Example: a search at tick 100 and a call at tick 110 returns true only in
        // that case.
        if (now - lastSearchTime < SEARCH_COOLDOWN) {
            if (targetBeehivePos != null && isValidTarget(targetBeehivePos)) {
                return true;
            }
            return false;
        }
        lastSearchTime = now;
        
        // 寻找最近的可到达蜂房方块
        return findNearbyBeehive();
    }

    /**
     * Also used as the palette predicate in scanChunk, so both block types are indexed the same
     * way.
     */
    private static boolean isHive(BlockState state) {
        return state.m_60713_(Blocks.f_50717_) || state.m_60713_(Blocks.f_50718_);
    }

    private boolean isValidTarget(BlockPos pos) {
        BlockState state = this.creeper.m_9236_().m_8055_(pos);
        return isHive(state);
    }
    
    private boolean findNearbyBeehive() {
        Level level = this.creeper.m_9236_();
        BlockPos creeperPos = this.creeper.m_20183_();

        // Scanning first also creates this level's index through computeIfAbsent; until that
        // happens, registerHive ignores placed hives.
        scanNearbyChunks(level, creeperPos);

        BeehiveIndex index = BEEHIVE_INDEXES.get(level);
        if (index == null || index.hives.isEmpty()) {
            this.targetBeehivePos = null;
            return false;
        }

        double searchRadiusSq = SEARCH_RADIUS * SEARCH_RADIUS;
        List<BlockPos> candidates = new ArrayList<>();

        // Entries whose block is no longer a hive are removed from the shared list, so any
        // creeper's search prunes hives that were broken by other means.
        Iterator<BlockPos> it = index.hives.iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            if (!isHive(level.m_8055_(pos))) {
                it.remove();
                continue;
            }
            // The comparison uses squared distances, so 48 blocks becomes 2304.
            if (pos.m_123331_(creeperPos) > searchRadiusSq) continue;
            candidates.add(pos);
        }

        if (candidates.isEmpty()) {
            this.targetBeehivePos = null;
            return false;
        }

        // Nearest first, so the closest reachable hive among the first 3 tested wins.
        candidates.sort(Comparator.comparingDouble(p -> p.m_123331_(creeperPos)));

        // Only hives that are actually path-tested use up the budget. Example: candidates A to E
        // with A marked unreachable; A is skipped, B, C and D are tested, and E is not tried this
        // time.
        int tested = 0;
        for (BlockPos pos : candidates) {
            if (tested >= REACH_TESTS_PER_SEARCH) break;
            if (isKnownUnreachable(pos)) continue;
            tested++;
            if (canReachFusionRange(pos)) {
                this.targetBeehivePos = pos;
                return true;
            }
            markUnreachable(pos);
        }

        this.targetBeehivePos = null;
        return false;
    }

    private boolean isKnownUnreachable(BlockPos hivePos) {
        Long t = unreachableUntil.get(hivePos);
        if (t == null) return false;
        // The mark has expired, so the hive becomes eligible and the entry is dropped.
        if (this.creeper.m_9236_().m_46467_() >= t) {
            unreachableUntil.remove(hivePos);
            return false;
        }
        return true;
    }

    private void markUnreachable(BlockPos hivePos) {
        unreachableUntil.put(hivePos, this.creeper.m_9236_().m_46467_() + REACH_RETRY_TICKS);
    }

    /**
     * A hive counts as reachable only if a standing cell exists near it and m_7864_ toward that
     * cell with accuracy 0 gives a path for which m_77403_ is true.
     */
    private boolean canReachFusionRange(BlockPos hivePos) {
        BlockPos stand = findStandableWithinFusionRange(hivePos);
        if (stand == null) return false;
        Path path = this.creeper.m_21573_().m_7864_(stand, 0);
        return path != null && path.m_77403_();
    }

    /**
     * Scans layers from the hive's Y downward, stopping before the level minimum from m_141937_.
     * Returns the first cell in a radius-3 disc around the hive column whose block and the block
     * above pass m_60795_ and whose block below passes m_280296_; returns null if none is found.
     */
    private BlockPos findStandableWithinFusionRange(BlockPos hivePos) {
        Level level = this.creeper.m_9236_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int searchRadius = (int) Math.ceil(FUSION_RADIUS);
        int minY = level.m_141937_();

        for (int dy = 0; dy >= -STAND_SEARCH_DEPTH; dy--) {
            int y = hivePos.m_123342_() + dy;
            if (y <= minY) break;
            for (int dx = -searchRadius; dx <= searchRadius; dx++) {
                for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                    // This turns the 7 by 7 square into a disc. Example: dx=3, dz=0 gives 9 and is
                    // kept, while dx=2, dz=3 gives 13 and is skipped.
                    if (dx * dx + dz * dz > FUSION_RADIUS_SQ) continue;
                    cursor.m_122178_(hivePos.m_123341_() + dx, y, hivePos.m_123343_() + dz);
                    if (!level.m_8055_(cursor).m_60795_()) continue;
                    if (!level.m_8055_(cursor.m_7494_()).m_60795_()) continue;
                    if (!level.m_8055_(cursor.m_7495_()).m_280296_()) continue;
                    // The cursor is reused on every iteration, so the result is taken through
                    // m_7949_ instead of returning the cursor itself.
                    return cursor.m_7949_();
                }
            }
        }
        return null;
    }

    private void scanNearbyChunks(Level level, BlockPos centerPos) {
        BeehiveIndex index = BEEHIVE_INDEXES.computeIfAbsent(level, l -> new BeehiveIndex());
        long gameTime = level.m_46467_();
        // Shifting by 4 turns block coordinates into chunk coordinates: x=35 gives chunk 2 and
        // x=-1 gives chunk -1.
        int centerCX = centerPos.m_123341_() >> 4;
        int centerCZ = centerPos.m_123343_() >> 4;

        int scanned = 0;
        for (int r = 0; r <= MAX_CHUNK_SCAN_RADIUS && scanned < CHUNKS_PER_UPDATE; r++) {
            for (int dx = -r; dx <= r && scanned < CHUNKS_PER_UPDATE; dx++) {
                for (int dz = -r; dz <= r && scanned < CHUNKS_PER_UPDATE; dz++) {
                    // For r>0 only the border of the ring is visited, because smaller rings
                    // already covered the inside. For example, r=1 visits the 8 chunks around the
                    // centre.
                    if (r > 0 && Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    int cx = centerCX + dx;
                    int cz = centerCZ + dz;
                    long key = ChunkPos.m_45589_(cx, cz);
                    Long last = index.scannedChunks.get(key);
                    // Recently scanned chunks do not count toward the 2-chunk budget, so the scan
                    // reaches further out instead.
                    if (last != null && gameTime - last < CHUNK_RESCAN_INTERVAL) continue;

                    // Chunks for which m_7232_ is false are skipped without a timestamp, so they
                    // are tried again on the next search.
                    LevelChunk chunk = level.m_7232_(cx, cz) ? level.m_6325_(cx, cz) : null;
                    if (chunk == null) continue;

                    // The timestamp is stored before scanning, so this chunk is not rescanned for
                    // 1200 ticks whatever it contains.
                    index.scannedChunks.put(key, gameTime);
                    scanChunk(level, chunk, cx, cz, index);
                    scanned++;
                }
            }
        }
    }

    private void scanChunk(Level level, ChunkAccess chunk, int chunkX, int chunkZ, BeehiveIndex index) {
        LevelChunkSection[] sections = chunk.m_7103_();
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        int minY = level.m_141937_();

        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // Null sections and sections for which m_188008_ is true are skipped. The m_63002_
            // palette check then skips sections with no hive state before the 4096-block loop
            // runs.
            if (section == null || section.m_188008_()) continue;
            if (!section.m_63002_(NeonAffinityCreeperGoal::isHive)) continue;
            // Section index i starts at the level minimum: with minY -64, i=5 gives sectionY 16.
            int sectionY = minY + (i << 4);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.m_62982_(x, y, z);
                        if (!isHive(state)) continue;
                        BlockPos pos = new BlockPos(baseX + x, sectionY + y, baseZ + z);
                        // The contains check keeps the list free of duplicates even though chunks
                        // are rescanned every 1200 ticks.
                        if (!index.hives.contains(pos)) {
                            index.hives.add(pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used after fusion; does nothing if the level has no index yet.
     */
    private static void removeHive(Level level, BlockPos pos) {
        BeehiveIndex index = BEEHIVE_INDEXES.get(level);
        if (index != null) {
            index.hives.remove(pos);
        }
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only placements of a hive block in a Level are recorded, and registerHive adds nothing
        // until a search has created that level's index.
        if (!(event.getLevel() instanceof Level level)) return;
        if (!isHive(event.getState())) return;
        registerHive(level, event.getPos().m_7949_());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level) {
            // Indexes are keyed by the Level object, so an unloaded level's index would otherwise
            // never be removed.
            BEEHIVE_INDEXES.remove(level);
        }
    }

    private static void registerHive(Level level, BlockPos pos) {
        BeehiveIndex index = BEEHIVE_INDEXES.get(level);
        if (index == null) return;
        if (!index.hives.contains(pos)) {
            index.hives.add(pos);
        }
    }

    private static final class BeehiveIndex {
        /**
         * Maps the chunk key packed by ChunkPos.m_45589_ to the game time of its last scan; hives
         * holds positions kept free of duplicates by contains checks.
         */
        final Map<Long, Long> scannedChunks = new HashMap<>();
        final List<BlockPos> hives = new ArrayList<>();
    }
    
    @Override
    public boolean m_8045_() {
        if (this.targetBeehivePos == null) {
            return false;
        }
        
        // 检查霓亲和度是否仍然大于等于1
        double neonAffinity = this.creeper.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity < 1.0) {
            return false;
        }
        
        // 检查蜂房是否仍然存在
        Level level = this.creeper.m_9236_();
        // The hive may be gone through fusion by another creeper or by any other block change;
        // either way the pursuit ends.
        if (!isHive(level.m_8055_(this.targetBeehivePos))) {
            return false;
        }
        
        // 检查计时器是否超过30秒
        if (this.fusionTimer >= FUSION_TIMEOUT) {
            return false;
        }
        
        // 检查距离是否在合理范围内（56格）
        double distance = this.creeper.m_20275_(
            this.targetBeehivePos.m_123341_() + 0.5,
            this.targetBeehivePos.m_123342_(),
            this.targetBeehivePos.m_123343_() + 0.5
        );
        
        // Squared distance to the top-face centre of the hive is compared with 56 squared, which
        // is 3136; m_6084_ must also be true.
        return distance <= PURSUIT_RADIUS * PURSUIT_RADIUS && this.creeper.m_6084_();
    }
    
    @Override
    public void m_8056_() {
        if (this.targetBeehivePos != null) {
            // 清除生物当前目标
            if (this.creeper.m_5448_() != null) {
                // The target is cleared once here and again on every tick in m_8037_.
                this.creeper.m_6710_(null);
            }

            this.creeper.m_21310_(20);

            // 设置计时器为0
            this.fusionTimer = 0;

            // 设置导航目标
            this.creeper.m_21573_().m_26519_(
                this.targetBeehivePos.m_123341_() + 0.5,
                this.targetBeehivePos.m_123342_(),
                this.targetBeehivePos.m_123343_() + 0.5,
                1.0D
            );
            
            // Tells m_8041_ that m_8056_ ran with a target, so the timeout check and the m_21310_
            // reset apply only then.
            this.wasTargetingBeehive = true;
        }
    }
    
    @Override
    public void m_8041_() {
        if (this.wasTargetingBeehive) {
            // 如果计时器超过30秒但未成功融合，开始冷却
            if (this.fusionTimer >= FUSION_TIMEOUT) {
                // Only a timeout starts the cooldown. Stopping because affinity dropped, the hive
                // vanished or the distance limit was passed lets m_8036_ search again after its
                // 20-tick throttle.
                this.isOnCooldown = true;
                this.lastFusionAttemptTime = this.creeper.m_9236_().m_46467_();
                
                // 播放放弃融合音效（服务端）
                if (!this.creeper.m_9236_().m_5776_()) {
                    this.creeper.m_9236_().m_6263_(
                        null,
                        this.creeper.m_20185_(),
                        this.creeper.m_20186_(),
                        this.creeper.m_20189_(),
                        SoundEvents.f_11937_,
                        SoundSource.HOSTILE,
                        1.0F,
                        0.5F
                    );
                }
            }
            
            // Resets the m_21310_ value set in m_8056_ and m_8037_.
            this.creeper.m_21310_(0);
        }
        
        // With the target cleared, m_8036_ calls within 20 ticks of the last search return false,
        // because that shortcut needs a non-null target.
        this.targetBeehivePos = null;
        this.wasTargetingBeehive = false;
        this.creeper.m_21573_().m_26573_();
    }
    
    @Override
    public void m_8037_() {
        if (this.targetBeehivePos == null) {
            return;
        }
        
        // 增加计时器
        this.fusionTimer++;
        
        // 持续清除Creeper目标（确保Creeper不会攻击玩家）
        if (this.creeper.m_5448_() != null) {
            // Repeated on every tick so a target set by another goal is dropped again, with
            // m_21310_(10) applied each time.
            this.creeper.m_6710_(null);
            this.creeper.m_21310_(10);
        }
        
        // 让生物看向目标
        this.creeper.m_21563_().m_24950_(
            this.targetBeehivePos.m_123341_() + 0.5,
            this.targetBeehivePos.m_123342_() + 1.0,
            this.targetBeehivePos.m_123343_() + 0.5,
            30.0F,
            30.0F
        );
        
        // 移动到目标位置
        if (this.creeper.f_19797_ % 20 == 0) { // 每20tick更新一次路径
            // Repaths only when f_19797_ is a multiple of 20, for example at 40 and 60, not on
            // every tick.
            this.creeper.m_21573_().m_26519_(
                this.targetBeehivePos.m_123341_() + 0.5,
                this.targetBeehivePos.m_123342_(),
                this.targetBeehivePos.m_123343_() + 0.5,
                1.0D
            );
        }
        
        // 检查是否到达蜂房水平3格范围内
        double dx = this.creeper.m_20185_() - (this.targetBeehivePos.m_123341_() + 0.5);
        double dz = this.creeper.m_20189_() - (this.targetBeehivePos.m_123343_() + 0.5);
        // Y is ignored, so a creeper standing on a layer below the hive can fuse; this matches the
        // stand search reaching 8 layers down.
        double horizontalDistanceSq = dx * dx + dz * dz;
        
        // The threshold is 3 squared, which is 9. Example: dx=2 and dz=2 give 8, so fusion runs.
        if (horizontalDistanceSq <= FUSION_RADIUS_SQ) {
            // 已经移动到蜂房水平3格范围以内，执行融合
            performFusion();
        }
    }
    
    /**
     * 执行融合操作
     */
    private void performFusion() {
        Level level = this.creeper.m_9236_();
        
        // 计算蜂房中心位置
        if (this.targetBeehivePos == null) {
            return;
        }
        double beehiveX = this.targetBeehivePos.m_123341_() + 0.5;
        // Unlike the navigation target, Y is centred here, so sounds, particles and the spawned
        // entity sit at the block's centre.
        double beehiveY = this.targetBeehivePos.m_123342_() + 0.5;
        double beehiveZ = this.targetBeehivePos.m_123343_() + 0.5;
        
        // 获取生物位置
        double creeperX = this.creeper.m_20185_();
        double creeperY = this.creeper.m_20186_();
        double creeperZ = this.creeper.m_20189_();
        
        // 1. 播放音效并生成粒子（在蜂房位置）
        if (!level.m_5776_()) {
            // 播放融合音效
            level.m_6263_(
                null,
                beehiveX, beehiveY, beehiveZ,
                SoundEvents.f_11696_,
                SoundSource.HOSTILE,
                1.0F,
                0.8F
            );
            
            // 生成粒子效果
            ((ServerLevel) level).m_8767_(
                ParticleTypes.f_123810_,
                beehiveX, beehiveY + 1.0, beehiveZ,
                20, 1.0, 0.5, 1.0, 0.05
            );
            
            // 在生物位置生成粒子
            ((ServerLevel) level).m_8767_(
                ParticleTypes.f_123813_,
                creeperX, creeperY + 1.0, creeperZ,
                5, 0.5, 0.5, 0.5, 0.0
            );
        } else {
            // 客户端粒子效果
            for (int i = 0; i < 20; i++) {
                // Offsets fall in [-1,1) on x and z and [0,1.5) on y around the hive centre.
                double offsetX = (level.f_46441_.m_188500_() - 0.5) * 2.0;
                double offsetY = level.f_46441_.m_188500_() * 1.5;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 2.0;
                level.m_7106_(
                    ParticleTypes.f_123810_,
                    beehiveX + offsetX, beehiveY + offsetY, beehiveZ + offsetZ,
                    0.0, 0.05, 0.0
                );
            }
        }
        
        // 2. 删除蜂房方块并生成NeonHelp实体（只在服务端执行）
        if (!level.m_5776_()) {
            // 删除生物实体
            this.creeper.m_146870_();
            
            // 删除蜂房方块（不掉落物品）
            level.m_46961_(this.targetBeehivePos, false);
            
            // 生成NeonHelp实体
            NeonHelpEntity neonHelp = EntityRegister.NEON_HELP_ENTITY.get().m_20615_(level);
            // The hive is already destroyed at this point, so no NeonHelpEntity appears if
            // creation returns null.
            if (neonHelp != null) {
                neonHelp.m_6034_(beehiveX, beehiveY, beehiveZ);
                level.m_7967_(neonHelp);
            }
            
            // 从索引中移除已删除的蜂房
            removeHive(level, this.targetBeehivePos);
            
            // 停止目标
            this.m_8041_();
        }
    }
    
    @Override
    public boolean m_183429_() {
        return true;
    }
}
