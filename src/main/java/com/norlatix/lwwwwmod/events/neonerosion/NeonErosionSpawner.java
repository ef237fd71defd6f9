/*
 * onServerTick gates on tick phase, config, stage and an 80-tick counter, then calls
 * trySpawnNearPlayer for each player. That method rolls the pools, spawnFromPool picks one type,
 * findSpawnPos searches columns near the player, hasSameTypeNearby filters same-type draws and
 * spawnAt places and sets up the entity. The stage comes from NeonErosionManager's static mirror,
 * and tickCounter is the only state of this class.
 */
package com.norlatix.lwwwwmod.events.neonerosion;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.config.NeonErosionConfig;
import com.norlatix.lwwwwmod.init.BlockInit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 新世生物生成调度器：每 CHECK_INTERVAL_TICKS tick 检查在线玩家周围是否生成新生生物。
 * <p>
 * 生成概率（每次检查对每个玩家独立判定）：<br>
 * · 不同种生物池：80%<br>
 * · 同种生物池：10%（Stage 3+）<br>
 * </p>
 * <p>
 * 生成规则：<br>
 * · 空间：实体碰撞箱所占方块均为空气或可替换方块才能生成<br>
 * · 地面：地表向下 MAX_GRASS_SCAN_DEPTH 格内的第一个草方块<br>
 * · Stage 4+：新生生物的霓虹亲和属性基础值设为 stage–2<br>
 * </p>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeonErosionSpawner {

    // 检查间隔（tick），4 秒 = 80 tick
    private static final int CHECK_INTERVAL_TICKS = 80;

    // 每次尝试的最大寻址次数
    private static final int MAX_POS_ATTEMPTS = 64;

    // 玩家距离生成点的最小/最大距离（方块）
    private static final int MIN_DIST_FROM_PLAYER = 8;
    private static final int MAX_DIST_FROM_PLAYER = 96;

    // 寻找草方块时向下扫描的最大深度
    private static final int MAX_GRASS_SCAN_DEPTH = 16;

    // 概率常量
    private static final float CHANCE_DIFFERENT_TYPE_POOL = 0.80f;
    private static final float CHANCE_SAME_TYPE_POOL      = 0.10f;

    // 同种生物检查范围（方块）
    private static final double SAME_TYPE_CHECK_RADIUS = 100.0;

    // 碰撞箱边界取整时的极小偏移
    private static final double BOX_EPSILON = 1e-7;

    private NeonErosionSpawner() {}

    /**
     * Shared across all levels; it only advances while the feature is enabled and the stage is at
     * least 1, and pauses rather than resets otherwise.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick advances the counter once, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!NeonErosionConfig.INSTANCE.isEnabled) return;

        int stage = NeonErosionManager.getCurrentStage();
        // 阶段 1 未到，不启动生成
        if (stage < 1) return;

        tickCounter++;
        if (tickCounter < CHECK_INTERVAL_TICKS) return;
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        // 遍历所有维度，只处理在线玩家周围
        for (ServerLevel level : server.m_129785_()) {
            // Each player gets independent rolls, so several players in one area raise the spawn
            // rate there.
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_5833_()) continue;      // 跳过旁观者
                if (!player.m_6084_()) continue;     // 跳过死亡玩家

                trySpawnNearPlayer(level, player, stage);
            }
        }
    }

    // 不同种生物池：叠加当前及之前各阶段的不同种生物列表
    public static List<EntityType<?>> buildDifferentTypePool(int stage) {
        // Lists are appended, not merged: a type named in two stages appears twice and is twice as
        // likely to be picked.
        NeonErosionConfig cfg = NeonErosionConfig.INSTANCE;
        List<EntityType<?>> pool = new ArrayList<>();
        // Stage 1 始终生效
        pool.addAll(resolveEntityTypes(cfg.stage1DifferentTypeMobs.get()));
        if (stage >= 2) pool.addAll(resolveEntityTypes(cfg.stage2DifferentTypeMobs.get()));
        if (stage >= 3) pool.addAll(resolveEntityTypes(cfg.stage3DifferentTypeMobs.get()));
        if (stage >= 4) pool.addAll(resolveEntityTypes(cfg.stage4DifferentTypeMobs.get()));
        return pool;
    }

    // 同种生物池：Stage 3 / Stage 4 专用
    public static List<EntityType<?>> buildSameTypePool(int stage) {
        if (stage < 3) return List.of();
        NeonErosionConfig cfg = NeonErosionConfig.INSTANCE;
        List<EntityType<?>> pool = new ArrayList<>();
        pool.addAll(resolveEntityTypes(cfg.stage3SameTypeMobs.get()));
        if (stage >= 4) pool.addAll(resolveEntityTypes(cfg.stage4SameTypeMobs.get()));
        return pool;
    }

    private static List<EntityType<?>> resolveEntityTypes(List<? extends String> ids) {
        List<EntityType<?>> list = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            // Ids that fail to parse or name no registered type are skipped, so a bad config entry
            // only shrinks the pool.
            if (rl == null) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
            if (type != null) list.add(type);
        }
        return list;
    }

    private static void trySpawnNearPlayer(ServerLevel level, ServerPlayer player, int stage) {
        RandomSource random = level.f_46441_;

        // ---- 不同种生物池（80%） ----
        if (random.m_188501_() < CHANCE_DIFFERENT_TYPE_POOL) {
            List<EntityType<?>> pool = buildDifferentTypePool(stage);
            spawnFromPool(level, player, pool, random, false, stage);
        }

        // ---- 同种生物池（10%），Stage 3+ ----
        if (stage >= 3 && random.m_188501_() < CHANCE_SAME_TYPE_POOL) {
            List<EntityType<?>> pool = buildSameTypePool(stage);
            spawnFromPool(level, player, pool, random, true, stage);
        }
    }

    private static void spawnFromPool(ServerLevel level, ServerPlayer player,
                                      List<EntityType<?>> pool, RandomSource random,
                                      boolean checkSameType, int stage) {
        if (pool.isEmpty()) return;

        // 随机选取一种生物
        EntityType<?> type = pool.get(random.m_188503_(pool.size()));
        trySpawn(level, player, type, random, checkSameType, stage);
    }

    private static void trySpawn(ServerLevel level, ServerPlayer player,
                                 EntityType<?> type, RandomSource random,
                                 boolean checkSameType, int stage) {
        // The spot is found first and the same-type check runs around it, so a mob of that type up
        // to 100 blocks from the spot blocks the spawn even if it is far from the player.
        BlockPos spawnPos = findSpawnPos(level, player, type);
        if (spawnPos == null) return;

        // 同种池：范围内已有同种生物则不生成
        if (checkSameType && hasSameTypeNearby(level, spawnPos, type)) return;

        spawnAt(level, spawnPos, type, random, stage);
    }

    private static BlockPos findSpawnPos(ServerLevel level, ServerPlayer player, EntityType<?> type) {
        RandomSource random = level.f_46441_;
        BlockPos playerPos  = player.m_20183_();

        // 以玩家区块为中心随机选取区块，再按距离筛选
        int playerChunkX = playerPos.m_123341_() >> 4;
        int playerChunkZ = playerPos.m_123343_() >> 4;
        // 96 / 16 gives 6, so candidate chunks span 13 by 13 around the player's chunk, offsets -6
        // to 6; the distance test below trims spots farther than 96 blocks or closer than 8.
        int chunkRadius  = Math.max(1, MAX_DIST_FROM_PLAYER / 16);

        double minSq = (double) MIN_DIST_FROM_PLAYER * MIN_DIST_FROM_PLAYER;
        double maxSq = (double) MAX_DIST_FROM_PLAYER * MAX_DIST_FROM_PLAYER;

        for (int i = 0; i < MAX_POS_ATTEMPTS; i++) {
            // 随机区块坐标
            int chunkX = playerChunkX + random.m_188503_(chunkRadius * 2 + 1) - chunkRadius;
            int chunkZ = playerChunkZ + random.m_188503_(chunkRadius * 2 + 1) - chunkRadius;
            // A candidate failing this chunk check is skipped before any block is read, and the
            // attempt still counts toward the 64.
            if (!level.m_7232_(chunkX, chunkZ)) continue;

            // 区块内随机坐标
            int x = (chunkX << 4) + random.m_188503_(16);
            int z = (chunkZ << 4) + random.m_188503_(16);

            // 距离校验（距离平方）
            double dx = x - playerPos.m_123341_();
            double dz = z - playerPos.m_123343_();
            double distSq = dx * dx + dz * dz;
            // Distance is horizontal only, from the player's block X/Z to the column, compared as
            // squares between 64 and 9216.
            if (distSq < minSq || distSq > maxSq) continue;

            // 从顶部向下扫描找草方块
            int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            // At most 17 Y levels are scanned, from the surface height down to 16 below it, never
            // under the level's lower bound.
            int scanMin  = Math.max(level.m_141937_(), surfaceY - MAX_GRASS_SCAN_DEPTH);

            // 找草方块上方的实体可用空间
            for (int scanY = surfaceY; scanY >= scanMin; scanY--) {
                BlockPos scanPos = new BlockPos(x, scanY, z);
                BlockState scanState = level.m_8055_(scanPos);
                if (scanState.m_60713_(BlockInit.G_GRASS_BLOCK.get())) {
                    // pos = 草方块 Y+1（实体脚部位置）
                    BlockPos spawnPos = scanPos.m_7494_();
                    if (hasEnoughSpaceFor(level, spawnPos, type)) return spawnPos;
                    // The first grass block in the column decides it: if the space above is too
                    // tight the column is abandoned rather than searched deeper.
                    break;
                }
            }
        }
        return null;
    }

    private static boolean hasEnoughSpaceFor(ServerLevel level, BlockPos pos, EntityType<?> type) {
        // The box is centred on the block, as spawnAt places the mob, and rises from the block's
        // bottom by the type's height: width 0.6 and height 1.8 at (10, 65, 20) spans x 10.2–10.8,
        // y 65–66.8, z 20.2–20.8, testing blocks (10, 65, 20) and (10, 66, 20).
        EntityDimensions dims = type.m_20680_();
        double halfW = dims.f_20377_ / 2.0;
        double cx = pos.m_123341_() + 0.5;
        double cz = pos.m_123343_() + 0.5;
        double y0 = pos.m_123342_();
        double y1 = pos.m_123342_() + dims.f_20378_;
        return isSpaceClear(level, cx - halfW, y0, cz - halfW, cx + halfW, y1, cz + halfW);
    }

    private static boolean isSpaceClear(ServerLevel level,
                                        double x0, double y0, double z0,
                                        double x1, double y1, double z1) {
        // The epsilon keeps edges lying exactly on block boundaries from pulling in a neighbour: a
        // box from 10.0 to 11.0 floors to 10 and 10 after the nudge, testing one block instead of
        // two.
        int minX = Mth.m_14107_(x0 + BOX_EPSILON);
        int maxX = Mth.m_14107_(x1 - BOX_EPSILON);
        int minY = Mth.m_14107_(y0 + BOX_EPSILON);
        int maxY = Mth.m_14107_(y1 - BOX_EPSILON);
        int minZ = Mth.m_14107_(z0 + BOX_EPSILON);
        int maxZ = Mth.m_14107_(z1 - BOX_EPSILON);

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int bx = minX; bx <= maxX; bx++) {
            for (int by = minY; by <= maxY; by++) {
                for (int bz = minZ; bz <= maxZ; bz++) {
                    mp.m_122178_(bx, by, bz);
                    BlockState state = level.m_8055_(mp);
                    // 只要存在非空气且不可替换的方块就视为空间不足
                    if (!state.m_60795_() && !state.m_247087_()) return false;
                }
            }
        }
        return true;
    }

    private static boolean hasSameTypeNearby(ServerLevel level, BlockPos pos, EntityType<?> type) {
        // new AABB(pos) is the unit cube of the block; inflating by 100 gives a box 201 blocks
        // across on each axis, vertical included.
        AABB box = new AABB(pos).m_82400_(SAME_TYPE_CHECK_RADIUS);
        List<Entity> entities = level.m_6443_(Entity.class, box,
                e -> e.m_6095_() == type);
        return !entities.isEmpty();
    }

    private static void spawnAt(ServerLevel level, BlockPos pos,
                                EntityType<?> type, RandomSource random, int stage) {
        Entity entity = type.m_20615_(level);
        if (entity == null) return;

        // 居中 X/Z，Y 脚部
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5;
        float yRot = random.m_188501_() * 360.0f;
        // Yaw is uniform in 0–360 and pitch is 0; the position is set before finalizing, and both
        // come before the entity is added to the level.
        entity.m_7678_(x, y, z, yRot, 0.0f);

        // 触发生物生成初始化
        if (entity instanceof Mob mob) {
            // Difficulty is taken at the spawn position, and no spawn group data or tag is passed.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(pos),
                    MobSpawnType.NATURAL, null, null);
        }

        // Stage 4+：霓虹亲和属性基础值设为 stage–2
        if (stage >= 4 && entity instanceof LivingEntity living) {
            AttributeInstance attr = living.m_21051_(
                    NeonAffinityAttribute.NEON_AFFINITY.get());
            if (attr != null) {
                // For example 2 at stage 4 and 3 at stage 5, set before the entity joins the
                // level; types lacking the attribute give null and are left unchanged.
                attr.m_22100_(stage - 2);
            }
        }

        level.m_7967_(entity);
    }
}
