/*
 * Drives periodic hazards for players in the ModDimensions.UNIVERSE_41 level. Each server-side
 * end-of-tick for a player there advances a per-player counter, and every 400th such tick queues a
 * task that, on a later tick, rolls lightning, sculk spreaders and batches of mobs around that
 * player's current position. Work moves in stages: player ticks enqueue into PENDING_TASKS and
 * PENDING_SPREADERS, keyed by level, and the next player tick in that level drains them. Entity
 * additions and the first spreader step are handed to the server's executor. Active spreaders live
 * in a per-level DimensionWorldData and are stepped once per game tick until their lifetime runs
 * out or m_222283_ is empty, while all state sits in static concurrent maps that are pruned
 * periodically, on logout and when the server stops.
 */
package com.norlatix.lwwwwmod.spawn;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.entity.MemoryButterflyEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.SculkSpreader;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class DimensionMobSpawnHandler {

    private static final Random RANDOM = new Random();
    /**
     * Half-width of the square around the player used for lightning, sculk and mob positions:
     * offsets come from nextInt(64) - 32, so each of x and z shifts by -32 to 31.
     */
    private static final int SPAWN_RADIUS = 32;
    /**
     * Counted in player ticks spent in the target dimension, not game ticks, so time spent
     * elsewhere pauses the count.
     */
    private static final int SPAWN_COOLDOWN = 20 * 20; // 20秒
    private static final double SPAWN_CHANCE_PER_ATTEMPT = 0.5; // 每次尝试的基础刷怪概率
    private static final int ATTEMPTS_PER_CYCLE = 4; // 每次周期尝试4次
    private static final int MIN_MOBS_PER_SPAWN = 4; // 每次最少4个
    private static final int MAX_MOBS_PER_SPAWN = 6; // 每次最多6个
    private static final double LIGHTNING_CHANCE_PER_ATTEMPT = 0.2; // 每次尝试雷击20%
    private static final double SCULK_SPREAD_CHANCE_PER_ATTEMPT = 0.15; // 每次尝试幽匿扩散15%
    /**
     * Starting tick budget for a spreader; updateAllSpreaders subtracts one per game tick, so a
     * spreader that keeps cursors is dropped after 1200 steps.
     */
    private static final int MAX_LIFETIME = 60 * 20; // 60秒
    /**
     * Once this many spreaders are active, processPendingSpreaders evicts up to ten before adding
     * the next one.
     */
    private static final int MAX_SPREADERS_PER_WORLD = 30; // 每个世界同时存在的扩散器上限
    /**
     * Compared in squared form (40000) by isWithinOriginProtection; inside that range only
     * lightning can happen.
     */
    private static final int ORIGIN_PROTECTION_RADIUS = 200; // 原点保护区域半径
    private static final BlockPos ORIGIN = BlockPos.f_121853_;

    /**
     * Keyed by ServerLevel instance; entries are made only for the target dimension and are
     * removed by cleanupUnloadedWorlds or at server stop.
     */
    private static final Map<ServerLevel, DimensionWorldData> WORLD_DATA = new ConcurrentHashMap<>();
    /**
     * Per-player spawn counters keyed by UUID, removed on logout, on expiry and at server stop.
     */
    private static final Map<UUID, PlayerSpawnData> PLAYER_DATA = new ConcurrentHashMap<>();
    /**
     * Deferred spawn batches per level, drained by processPendingTasks during the next player tick
     * in that level.
     */
    private static final Map<ServerLevel, ConcurrentLinkedQueue<Runnable>> PENDING_TASKS = new ConcurrentHashMap<>();
    /**
     * Spreaders built by queueSculkSpread that are waiting to be registered in DimensionWorldData
     * by processPendingSpreaders.
     */
    private static final Map<ServerLevel, ConcurrentLinkedQueue<SculkSpreadTask>> PENDING_SPREADERS = new ConcurrentHashMap<>();

    /**
     * Per-level spreader state in which activeSpreaders and spreaderLifetime share BlockPos keys,
     * and each removal path drops the key from both; a new spreader at an occupied position
     * replaces the old one.
     */
    private static class DimensionWorldData {
        // 使用 ConcurrentHashMap 存储活跃的 SculkSpreader
        final Map<BlockPos, SculkSpreader> activeSpreaders = new ConcurrentHashMap<>();
        // 记录每个扩散器的剩余生命周期（tick）
        final Map<BlockPos, Integer> spreaderLifetime = new ConcurrentHashMap<>();
        // Game time of the last spreader step, so spreaders advance once per level tick
        long lastSpreaderTick = Long.MIN_VALUE;

        /**
         * Drops spreaders whose m_222283_ result is null or empty, then trims lifetimes to the
         * surviving keys; onPlayerTick calls it when game time is a multiple of 1200.
         */
        void cleanup() {
            activeSpreaders.entrySet().removeIf(entry -> {
                SculkSpreader spreader = entry.getValue();
                return spreader == null || spreader.m_222283_() == null || spreader.m_222283_().isEmpty();
            });
            spreaderLifetime.keySet().retainAll(activeSpreaders.keySet());
        }
    }

    private static class PlayerSpawnData {
        /**
         * Incremented once per player tick in the dimension and reset to zero when it reaches
         * SPAWN_COOLDOWN.
         */
        int spawnTimer = 0;
        /**
         * Wall-clock milliseconds, refreshed on every tick the player spends in the dimension; it
         * stops moving once they leave.
         */
        long lastActiveTime = System.currentTimeMillis();

        void updateActivity() {
            lastActiveTime = System.currentTimeMillis();
        }

        /**
         * True after 300000 ms without a tick in the dimension; it is checked only by
         * cleanupExpiredPlayers, which itself runs from a player tick in the dimension.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - lastActiveTime > 5 * 60 * 1000; // 5分钟过期
        }
    }

    /**
     * Immutable hand-off from queueSculkSpread to processPendingSpreaders.
     */
    private static class SculkSpreadTask {
        final BlockPos pos;
        final SculkSpreader spreader;
        final int lifetime;

        SculkSpreadTask(BlockPos pos, SculkSpreader spreader, int lifetime) {
            this.pos = pos;
            this.spreader = spreader;
            this.lifetime = lifetime;
        }
    }

    /**
     * Runs for every player on every tick, so the queue draining below happens once per player
     * in the dimension, while spreader stepping happens once per level tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase and skips players whose level has f_46443_ set, so the cast
        // to ServerLevel below holds.
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) event.player.m_9236_();
            if (!isTargetDimension(serverLevel)) return;

            ServerPlayer player = (ServerPlayer) event.player;
            BlockPos playerPos = player.m_20183_();
            UUID playerUUID = player.m_20148_();

            DimensionWorldData worldData = getOrCreateWorldData(serverLevel);
            // getOrCreateWorldData returns null only outside the target dimension, which was
            // already excluded above.
            if (worldData == null) return;

            PlayerSpawnData playerData = getOrCreatePlayerData(player);
            playerData.updateActivity();

            // 每5分钟清理一次过期玩家数据
            if (serverLevel.m_46467_() % (20 * 60 * 5) == 0) {
                cleanupExpiredPlayers();
            }

            // Drains before the spawn check below, so a task queued on this tick waits for the
            // next player tick in this level.
            processPendingTasks(serverLevel);
            processPendingSpreaders(serverLevel, worldData);

            // 所有Spreader都持续扩散
            if (worldData.lastSpreaderTick != serverLevel.m_46467_()) {
                worldData.lastSpreaderTick = serverLevel.m_46467_();
                updateAllSpreaders(serverLevel, worldData);
            }

            // 定期清理
            if (serverLevel.m_46467_() % (20 * 60) == 0) {
                worldData.cleanup();
                cleanupUnloadedWorlds();
            }

            // Example: the counter goes 0, 1, …, 399; on the tick it reaches 400 it resets and
            // queues one task, giving one batch per 400 ticks per player.
            playerData.spawnTimer++;
            if (playerData.spawnTimer < SPAWN_COOLDOWN) {
                return;
            }
            playerData.spawnTimer = 0;

            // 加入队列，下一次 tick 时处理生成
            queueSpawnTask(serverLevel, playerUUID, playerPos);
        }
    }

    /**
     * Compares m_123331_ between the player position and ORIGIN against 40000, the square of
     * ORIGIN_PROTECTION_RADIUS.
     */
    private static boolean isWithinOriginProtection(BlockPos playerPos) {
        return playerPos.m_123331_(ORIGIN) <= ORIGIN_PROTECTION_RADIUS * ORIGIN_PROTECTION_RADIUS;
    }

    /**
     * Runs every queued spawn task; an exception is printed and the loop continues, so one failing
     * task does not stop the rest from running.
     */
    private static void processPendingTasks(ServerLevel level) {
        ConcurrentLinkedQueue<Runnable> tasks = PENDING_TASKS.get(level);
        if (tasks == null) return;

        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers each waiting spreader with its lifetime, then schedules one extra m_222255_ step
     * on the server executor, which runs only if m_46749_ holds for its position.
     */
    private static void processPendingSpreaders(ServerLevel level, DimensionWorldData worldData) {
        ConcurrentLinkedQueue<SculkSpreadTask> tasks = PENDING_SPREADERS.get(level);
        if (tasks == null) return;

        SculkSpreadTask task;
        while ((task = tasks.poll()) != null) {
            try {
                // Eviction takes the first ten entries in the map's iteration order, which is not
                // insertion order, so which spreaders go is arbitrary. Example: 30 active leaves
                // 20, and the new one makes 21.
                if (worldData.activeSpreaders.size() >= MAX_SPREADERS_PER_WORLD) {
                    worldData.activeSpreaders.entrySet().stream()
                            .limit(10) // 一次移除10个
                            .forEach(entry -> {
                                worldData.activeSpreaders.remove(entry.getKey());
                                worldData.spreaderLifetime.remove(entry.getKey());
                            });
                }

                // 存储扩散器
                worldData.activeSpreaders.put(task.pos, task.spreader);
                // Putting at an occupied position replaces the old spreader and resets the
                // lifetime to the task's value.
                worldData.spreaderLifetime.put(task.pos, task.lifetime);

                BlockPos finalPos = task.pos;
                SculkSpreader finalSpreader = task.spreader;
                // This step comes on top of the regular stepping in updateAllSpreaders, which runs
                // later in the same onPlayerTick, so a new spreader can advance more than once
                // around its first tick.
                level.m_7654_().execute(() -> {
                    if (level.m_46749_(finalPos)) {
                        finalSpreader.m_222255_(level, finalPos, level.f_46441_, true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The task captures the UUID rather than the player object and resolves it again through the
     * player list when it runs, so a player who has left, or for whom m_6084_ is false, gets
     * nothing.
     */
    private static void queueSpawnTask(ServerLevel level, UUID playerUUID, BlockPos playerPos) {
        ServerLevel finalLevel = level;
        UUID finalPlayerUUID = playerUUID;
        BlockPos finalPlayerPos = playerPos;
        PENDING_TASKS.computeIfAbsent(level, k -> new ConcurrentLinkedQueue<>())
                .add(() -> {
                    // Skips when the server is gone or m_129918_ reports true, the same test
                    // cleanupUnloadedWorlds uses.
                    if (finalLevel.m_7654_() == null || finalLevel.m_7654_().m_129918_()) {
                        return;
                    }
                    ServerPlayer player = finalLevel.m_7654_().m_6846_().m_11259_(finalPlayerUUID);
                    if (player == null || !player.m_6084_()) {
                        return;
                    }
                    BlockPos currentPos = player.m_20183_();
                    DimensionWorldData worldData = WORLD_DATA.get(finalLevel);
                    // WORLD_DATA may have lost this level to cleanup or a server stop between
                    // queueing and running; then nothing spawns.
                    if (worldData != null) {
                        spawnMobsForPlayer(finalLevel, currentPos, worldData);
                    }
                });
    }

    /**
     * Makes four independent attempts, and each one rolls lightning first; only the non-lightning
     * branch can spread sculk or spawn mobs. Outside protection an attempt yields a mob batch with
     * probability 0.8 × 0.5 = 0.4, about 1.6 batches per cycle, and a sculk spread with
     * probability 0.8 × 0.15 = 0.12. Inside protection only lightning occurs, about 0.8 strikes
     * per cycle.
     */
    private static void spawnMobsForPlayer(ServerLevel level, BlockPos playerPos, DimensionWorldData worldData) {
        boolean isProtected = isWithinOriginProtection(playerPos);

        // 每次周期进行4次尝试
        for (int attempt = 0; attempt < ATTEMPTS_PER_CYCLE; attempt++) {
            // 雷击优先级最高，在原点保护区域内也会触发（幽匿扩散和刷怪会检查原点保护）
            if (RANDOM.nextDouble() < LIGHTNING_CHANCE_PER_ATTEMPT) {
                strikeLightning(level, playerPos);
            } else if (!isProtected) {
                // 不在雷击的情况下，尝试幽匿扩散和刷怪
                // 15%概率尝试幽匿扩散
                if (RANDOM.nextDouble() < SCULK_SPREAD_CHANCE_PER_ATTEMPT) {
                    queueSculkSpread(level, playerPos);
                }
                
                // 50%概率刷4-6个怪物
                if (RANDOM.nextDouble() <= SPAWN_CHANCE_PER_ATTEMPT) {
                    // nextInt(3) gives 0 to 2, so 4, 5 or 6 positions are tried; each that fails
                    // isValidSpawnPosition is skipped, not retried, so fewer mobs can appear.
                    int mobsToSpawn = MIN_MOBS_PER_SPAWN + RANDOM.nextInt(3); // 4-6个
                    for (int i = 0; i < mobsToSpawn; i++) {
                        int x = playerPos.m_123341_() + (RANDOM.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS);
                        int z = playerPos.m_123343_() + (RANDOM.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS);
                        // y is the MOTION_BLOCKING heightmap top of that column, so mobs, strikes
                        // and spreaders are placed on the highest blocking surface.
                        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);

                        BlockPos spawnPos = new BlockPos(x, y, z);
                        if (isValidSpawnPosition(level, spawnPos)) {
                            spawnKnightMob(level, spawnPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on the dimension key, so any level instance whose key equals UNIVERSE_41 qualifies.
     */
    private static boolean isTargetDimension(ServerLevel level) {
        return level.m_46472_().equals(ModDimensions.UNIVERSE_41);
    }

    private static DimensionWorldData getOrCreateWorldData(ServerLevel level) {
        if (!isTargetDimension(level)) return null;
        return WORLD_DATA.computeIfAbsent(level, k -> new DimensionWorldData());
    }

    private static PlayerSpawnData getOrCreatePlayerData(ServerPlayer player) {
        return PLAYER_DATA.computeIfAbsent(player.m_20148_(), k -> new PlayerSpawnData());
    }

    private static void cleanupExpiredPlayers() {
        PLAYER_DATA.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }

    private static void cleanupUnloadedWorlds() {
        // Removes levels whose server is gone or whose m_129918_ reports true, so stale
        // ServerLevel keys stop holding their spreaders.
        WORLD_DATA.keySet().removeIf(level -> level.m_7654_() == null || level.m_7654_().m_129918_());
    }

    /**
     * Steps each active spreader once and charges it one tick of lifetime. A spreader with no
     * lifetime entry counts from MAX_LIFETIME, leaving 1199 after its first step. Removal goes
     * through the iterator, which ConcurrentHashMap supports during iteration.
     */
    private static void updateAllSpreaders(ServerLevel level, DimensionWorldData worldData) {
        if (worldData == null) return;

        Iterator<Map.Entry<BlockPos, SculkSpreader>> iterator = worldData.activeSpreaders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, SculkSpreader> entry = iterator.next();
            BlockPos pos = entry.getKey();
            SculkSpreader spreader = entry.getValue();

            // A null spreader or a null m_222283_ result leaves nothing to step, so both map
            // entries are dropped.
            if (spreader == null || spreader.m_222283_() == null) {
                iterator.remove();
                worldData.spreaderLifetime.remove(pos);
                continue;
            }

            try {
                // 推进扩散
                spreader.m_222255_(level, pos, level.f_46441_, true);
                
                // 更新生命周期
                int remaining = worldData.spreaderLifetime.getOrDefault(pos, MAX_LIFETIME) - 1;
                // Example: a fresh spreader at 1200 is stepped and reduced to 1199; after 1200
                // steps it reaches 0 and is removed, or earlier once m_222283_ is empty.
                if (remaining <= 0 || spreader.m_222283_().isEmpty()) {
                    iterator.remove();
                    worldData.spreaderLifetime.remove(pos);
                } else {
                    worldData.spreaderLifetime.put(pos, remaining);
                }
            } catch (Exception e) {
                // 出错时移除该扩散器
                iterator.remove();
                worldData.spreaderLifetime.remove(pos);
            }
        }
    }

    /**
     * Builds a spreader at a random surface column within the spawn square, seeds it and queues it
     * for registration, then plays the sound at once, before the spreader is registered or
     * stepped.
     */
    private static void queueSculkSpread(ServerLevel level, BlockPos playerPos) {
        int x = playerPos.m_123341_() + (RANDOM.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS);
        int z = playerPos.m_123343_() + (RANDOM.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);

        BlockPos centerPos = new BlockPos(x, y, z);
        SculkSpreader spreader = SculkSpreader.m_222274_();

        // 随机增加3~10个电荷点
        int cursorCount = 3 + RANDOM.nextInt(8);

        // All charges are added at the same centerPos.
        for (int i = 0; i < cursorCount; i++) {
            int charge = 50 + RANDOM.nextInt(200); // 电荷量50-249
            spreader.m_222266_(centerPos, charge);
        }

        // 将扩散器加入队列，下一次 tick 时处理
        PENDING_SPREADERS.computeIfAbsent(level, k -> new ConcurrentLinkedQueue<>())
                .add(new SculkSpreadTask(centerPos, spreader, MAX_LIFETIME));

        // Volume is 2 and pitch is 0.8 plus up to 0.4, so pitch lies in [0.8, 1.2).
        level.m_5594_(null, centerPos, SoundEvents.f_215740_,
                SoundSource.BLOCKS, 2F, 0.8F + RANDOM.nextFloat() * 0.4F);
    }

    /**
     * Creates the bolt now at the block center of the column with zero rotation, and defers adding
     * it to the server executor, where it is added only if m_46749_ holds for that position.
     */
    private static void strikeLightning(ServerLevel level, BlockPos playerPos) {
        int x = playerPos.m_123341_() + (RANDOM.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS);
        int z = playerPos.m_123343_() + (RANDOM.nextInt(SPAWN_RADIUS * 2) - SPAWN_RADIUS);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);

        BlockPos lightningPos = new BlockPos(x, y, z);

        LightningBolt lightningBolt = EntityType.f_20465_.m_20615_(level);
        if (lightningBolt != null) {
            lightningBolt.m_7678_(lightningPos.m_123341_() + 0.5D,
                    lightningPos.m_123342_(),
                    lightningPos.m_123343_() + 0.5D,
                    0.0F, 0.0F);
            
            // 使用 final 变量
            BlockPos finalLightningPos = lightningPos;
            LightningBolt finalLightningBolt = lightningBolt;
            level.m_7654_().execute(() -> {
                if (level.m_46749_(finalLightningPos)) {
                    level.m_7967_(finalLightningBolt);
                }
            });
        }
    }

    private static boolean isValidSpawnPosition(ServerLevel level, BlockPos pos) {
        // Positions brighter than 7, with the sky darkened by the time of day, are rejected before
        // the placement check.
        if (level.m_46803_(pos) > 7) {
            return false;
        }
        // The placement check always uses EntityType.f_20524_ with ON_GROUND, whichever mob
        // spawnKnightMob picks afterwards.
        return NaturalSpawner.m_47051_(SpawnPlacements.Type.ON_GROUND, level, pos, EntityType.f_20524_);
    }

    /**
     * Defers to the server executor and skips positions where m_46749_ is false; the mob type is
     * rolled only when the task runs. One nextDouble is compared against the cumulative thresholds
     * 0.1, 0.11, 0.3 and 0.7. For example, 0.25 is past 0.11 but below 0.3 and gives an enderman.
     */
    private static void spawnKnightMob(ServerLevel level, BlockPos pos) {
        // 使用 final 变量以便在 lambda 中使用
        BlockPos finalPos = pos;
        ServerLevel finalLevel = level;
        
        finalLevel.m_7654_().execute(() -> {
            if (!finalLevel.m_46749_(finalPos)) return;

            // 随机选择怪物类型
            double chance = RANDOM.nextDouble();
            
            if (chance < 0.1) {
                // 10% 概率生成回忆蝶
                MemoryButterflyEntity butterfly = EntityRegister.MEMORY_BUTTERFLY.get().m_20615_(finalLevel);
                if (butterfly != null) {
                    butterfly.m_7678_(finalPos.m_123341_() + 0.5D, finalPos.m_123342_(),
                            finalPos.m_123343_() + 0.5D,
                            RANDOM.nextFloat() * 360.0F, 0.0F);
                    finalLevel.m_7967_(butterfly);
                }
            } else if (chance < 0.11) {
                // 1% 概率生成自定义实体
                EntityRegister.CUSTOM_ENTITY.get().m_262496_(finalLevel, finalPos, MobSpawnType.NATURAL);
            } else if (chance < 0.3) {
                // 19% 概率生成末影人
                EnderMan enderman = EntityType.f_20566_.m_20615_(finalLevel);
                if (enderman != null) {
                    enderman.m_7678_(finalPos.m_123341_() + 0.5D, finalPos.m_123342_(),
                            finalPos.m_123343_() + 0.5D,
                            RANDOM.nextFloat() * 360.0F, 0.0F);
                    finalLevel.m_7967_(enderman);
                }
            } else if (chance < 0.7) {
                // 40% 概率生成蝙蝠
                Bat bat = EntityType.f_20549_.m_20615_(finalLevel);
                if (bat != null) {
                    bat.m_7678_(finalPos.m_123341_() + 0.5D, finalPos.m_123342_(),
                            finalPos.m_123343_() + 0.5D,
                            RANDOM.nextFloat() * 360.0F, 0.0F);
                    finalLevel.m_7967_(bat);
                }
            } else {
                // 30% 概率生成全黑猫
                Cat cat = EntityType.f_20553_.m_20615_(finalLevel);
                if (cat != null) {
                    // 设置猫的变种为全黑（all_black）
                    CompoundTag nbt = new CompoundTag();
                    nbt.m_128359_("variant", "minecraft:all_black");
                    // The tag is loaded before the m_7678_ call below, so the position set
                    // afterwards is the one the cat is added with.
                    cat.m_7378_(nbt);
                    
                    cat.m_7678_(finalPos.m_123341_() + 0.5D, finalPos.m_123342_(),
                            finalPos.m_123343_() + 0.5D,
                            RANDOM.nextFloat() * 360.0F, 0.0F);
                    finalLevel.m_7967_(cat);
                }
            }
        });
    }

    /**
     * Dropping the entry means a player who reconnects starts counting from zero toward
     * SPAWN_COOLDOWN.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            PLAYER_DATA.remove(event.getEntity().m_20148_());
        }
    }

    /**
     * Clears all four maps, which also discards queued tasks and waiting spreaders, so nothing
     * carries into a later server session run in the same process.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        WORLD_DATA.clear();
        PLAYER_DATA.clear();
        PENDING_TASKS.clear();
        PENDING_SPREADERS.clear();
    }

    /**
     * Clearing again here leaves the maps empty even if entries were added after onServerStopping
     * ran.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // 清理所有缓存数据
        WORLD_DATA.clear();
        PLAYER_DATA.clear();
        PENDING_TASKS.clear();
        PENDING_SPREADERS.clear();
    }
}
