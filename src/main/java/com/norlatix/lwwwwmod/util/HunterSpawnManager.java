/*
 * Stores a one-shot hunter spawn in the overworld's data storage and drives it in stages.
 * tryStartWarning picks a player, finds the nearest NEON_CRADLE entity within 50 blocks, rolls a
 * 15% chance and picks a surface spot near that cradle. It then starts a 600-tick warning.
 * tickWarning must be called every tick while the warning runs: it draws smoke, strikes lightning
 * and counts down, then spawnHunter adds one of two hunter mobs and calls setSpawned, which stops
 * further attempts until enable runs again. Each state change marks the data dirty so the save
 * method writes it back.
 */
package com.norlatix.lwwwwmod.util;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.config.HunterSpawnConfig;
import com.norlatix.lwwwwmod.entity.HunterKamishiroOrigaEntity;
import com.norlatix.lwwwwmod.entity.HunterKamiyoOrimiEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

/**
 * 猎魔者生成管理器（基于 SavedData）
 * 跟踪是否已经生成过猎魔者，生成后停止后续生成
 */
public class HunterSpawnManager extends SavedData {
    /**
     * Storage key. get always resolves the overworld's storage, so every dimension shares one
     * instance.
     */
    private static final String DATA_NAME = "hunter_spawn_data";

    // 猎魔者类型
    public static final int HUNTER_KAMIYO_ORIMI = 0;
    /**
     * These are the values held in pendingHunterType. spawnHunter treats any value other than
     * HUNTER_KAMISHIRO_ORIGA as the first type.
     */
    public static final int HUNTER_KAMISHIRO_ORIGA = 1;

    // 是否启用猎魔者生成
    private boolean enabled = false;
    // 是否已经生成过猎魔者
    private boolean spawned = false;

    // 预警状态
    private boolean warningActive = false;
    private long warningStartTime = 0;
    private int warningX = 0;
    private int warningY = 0;
    private int warningZ = 0;
    /**
     * Decremented once per tickWarning call, starting from WARNING_DURATION_TICKS. The hunter
     * spawns on the call that brings it to zero or below.
     */
    private int warningTicksRemaining = 0;
    /**
     * Ticks until the next lightning strike. A new warning sets it to 20-59, and each strike
     * resets it to 60-100.
     */
    private int nextLightningDelay = 30;
    private int pendingHunterType = 0; // 待生成的猎魔者类型

    // 预警持续时间（30秒 = 600 ticks）
    private static final int WARNING_DURATION_TICKS = 600;
    // 闪电间隔（3-5秒 = 60-100 ticks）
    private static final int MIN_LIGHTNING_INTERVAL = 60;
    private static final int MAX_LIGHTNING_INTERVAL = 100;

    /**
     * 获取或创建猎魔者生成管理器
     */
    public static HunterSpawnManager get(ServerLevel level) {
        // Uses the server's overworld whatever level is passed in. It loads the saved instance, or
        // creates an empty one the first time.
        ServerLevel overworld = level.m_7654_().m_129783_();
        DimensionDataStorage storage = overworld.m_8895_();
        return storage.m_164861_(
                HunterSpawnManager::load,
                HunterSpawnManager::new,
                DATA_NAME
        );
    }

    /**
     * 从 NBT 加载数据
     */
    public static HunterSpawnManager load(CompoundTag tag) {
        HunterSpawnManager manager = new HunterSpawnManager();
        // A missing key reads as false or 0, so a tag that lacks a key leaves that field off or at
        // zero. nextLightningDelay is the exception in effect: it becomes 0, not 30.
        manager.enabled = tag.m_128471_("enabled");
        manager.spawned = tag.m_128471_("spawned");
        manager.warningActive = tag.m_128471_("warningActive");
        manager.warningStartTime = tag.m_128454_("warningStartTime");
        manager.warningX = tag.m_128451_("warningX");
        manager.warningY = tag.m_128451_("warningY");
        manager.warningZ = tag.m_128451_("warningZ");
        manager.warningTicksRemaining = tag.m_128451_("warningTicksRemaining");
        manager.nextLightningDelay = tag.m_128451_("nextLightningDelay");
        // The fallback 0 equals HUNTER_KAMIYO_ORIMI.
        manager.pendingHunterType = tag.m_128441_("pendingHunterType") ? tag.m_128451_("pendingHunterType") : 0;
        return manager;
    }

    /**
     * 保存数据到 NBT
     */
    @Nonnull
    @Override
    public CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        // Writes each field under the same key that load reads, so a new field needs a matching
        // line in both methods.
        tag.m_128379_("enabled", enabled);
        tag.m_128379_("spawned", spawned);
        tag.m_128379_("warningActive", warningActive);
        tag.m_128356_("warningStartTime", warningStartTime);
        tag.m_128405_("warningX", warningX);
        tag.m_128405_("warningY", warningY);
        tag.m_128405_("warningZ", warningZ);
        tag.m_128405_("warningTicksRemaining", warningTicksRemaining);
        tag.m_128405_("nextLightningDelay", nextLightningDelay);
        tag.m_128405_("pendingHunterType", pendingHunterType);
        return tag;
    }

    /**
     * 启用猎魔者生成
     */
    public void enable() {
        // The config gate comes first, so while the config is off this call changes nothing, not
        // even the spawned flag.
        if (!HunterSpawnConfig.isHunterSpawnEnabled()) {
            return; // 配置禁用时不启用
        }
        // Only a change from disabled to enabled resets spawned and the warning. Calling enable
        // while already enabled keeps any active warning and its countdown.
        if (!enabled) {
            enabled = true;
            spawned = false; // 重置生成标记
            warningActive = false;
            nextLightningDelay = 30;
            this.m_77762_();
        }
    }

    /**
     * 强制禁用猎魔者生成
     */
    public void forceDisable() {
        // spawned is kept as it is. warningTicksRemaining is zeroed in every case, but the data is
        // marked dirty only if one of the three flags was set.
        boolean changed = enabled || warningActive || spawned;
        enabled = false;
        warningActive = false;
        warningTicksRemaining = 0;
        if (changed) {
            this.m_77762_();
        }
    }

    /**
     * 标记已生成猎魔者
     */
    public void setSpawned() {
        // A second call finds spawned already true, so it changes nothing and does not mark the
        // data dirty.
        if (!spawned) {
            spawned = true;
            enabled = false; // 禁用后续生成
            warningActive = false;
            this.m_77762_();
        }
    }

    /**
     * 检查是否应该尝试生成猎魔者
     */
    public boolean shouldAttempt() {
        // 配置禁用时不尝试
        if (!HunterSpawnConfig.isHunterSpawnEnabled()) {
            return false;
        }
        // An active warning blocks new attempts, so at most one warning runs at a time.
        return enabled && !spawned && !warningActive;
    }

    /**
     * 尝试开始预警（启动倒计时）
     * @return 是否成功开始预警
     */
    public boolean tryStartWarning(ServerLevel level, RandomSource random) {
        if (!shouldAttempt()) {
            return false;
        }

        // 收集所有玩家和生存模式玩家
        List<ServerPlayer> allPlayers = new ArrayList<>();
        List<ServerPlayer> survivalPlayers = new ArrayList<>();
        // Creative and spectator players are chosen only when no other player is in this level.
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Only players in this level are candidates. The game-mode split lets players in other
            // modes be preferred over creative and spectator players.
            if (player.m_9236_() != level) {
                continue;
            }
            allPlayers.add(player);
            GameType gt = player.f_8941_.m_9290_();
            if (gt != GameType.CREATIVE && gt != GameType.SPECTATOR) {
                survivalPlayers.add(player);
            }
        }

        // Returns before any cradle scan or random roll when nobody is in this level.
        if (allPlayers.isEmpty()) {
            return false;
        }

        // 优先选择生存模式玩家
        ServerPlayer target;
        if (!survivalPlayers.isEmpty()) {
            // Uniform pick: with three eligible players, each has a one-in-three chance.
            target = survivalPlayers.get(random.m_188503_(survivalPlayers.size()));
        } else {
            target = allPlayers.get(random.m_188503_(allPlayers.size()));
        }

        // 查找所有霓虹摇篮实体
        List<Entity> cradles = new ArrayList<>();
        // The box spans the full horizontal range and y -64 to 320, so every entity the level
        // returns in that space is scanned on each attempt.
        AABB searchBox = new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000);
        for (Entity entity : level.m_45976_(Entity.class, searchBox)) {
            if (entity.m_6095_() == EntityRegister.NEON_CRADLE.get()) {
                cradles.add(entity);
            }
        }

        if (cradles.isEmpty()) {
            return false;
        }

        // 找到离目标玩家最近的霓虹摇篮
        Entity nearestCradle = null;
        // Starting at 2500 (50 squared) both caps the range and seeds the minimum. A cradle
        // exactly 50 blocks away still qualifies because of <=, and on a tie the cradle later in
        // the list wins.
        double nearestDistSq = 2500; // 50格范围（50² = 2500）
        for (Entity cradle : cradles) {
            double distSq = cradle.m_20280_(target);
            if (distSq <= nearestDistSq) {
                nearestDistSq = distSq;
                nearestCradle = cradle;
            }
        }

        if (nearestCradle == null) {
            return false;
        }

        // 基础生成概率：15%
        if (random.m_188501_() > 0.15f) {
            return false;
        }

        // 寻找合适的生成位置
        BlockPos cradlePos = nearestCradle.m_20183_();
        BlockPos spawnPos = findValidSpawnPosition(level, cradlePos, random);

        if (spawnPos == null) {
            return false;
        }

        // 再次检查配置（防止刚刚被禁用）
        if (!HunterSpawnConfig.isHunterSpawnEnabled()) {
            return false;
        }

        // 随机选择猎魔者类型
        pendingHunterType = random.m_188499_() ? HUNTER_KAMIYO_ORIMI : HUNTER_KAMISHIRO_ORIGA;

        // 开始预警
        warningActive = true;
        // The spawn point is stored as three ints so that a warning interrupted by a save resumes
        // at the same spot after loading.
        warningStartTime = level.m_46467_();
        warningX = spawnPos.m_123341_();
        warningY = spawnPos.m_123342_();
        warningZ = spawnPos.m_123343_();
        warningTicksRemaining = WARNING_DURATION_TICKS;
        nextLightningDelay = 20 + random.m_188503_(40);
        this.m_77762_();

        // 发送预警消息
        String warningKey = pendingHunterType == HUNTER_KAMIYO_ORIMI
                ? "message.lwwwwmod.hunter.kamiyo_orimi.warning"
                : "message.lwwwwmod.hunter.kamishiro_origa.warning";
        Component msg = Component.m_237115_(warningKey);
        // The warning message goes to every player on the server, not only to players in this
        // level.
        level.m_7654_().m_6846_().m_11314_().forEach(p ->
                p.m_213846_(msg));

        // 播放警告音效
        level.m_5594_(null, spawnPos, SoundEvents.f_12288_, SoundSource.HOSTILE, 1.0f, 0.8f);

        return true;
    }

    /**
     * 每tick调用，处理预警状态
     */
    public void tickWarning(ServerLevel level) {
        // tryStartWarning is the only method here that sets warningActive, so this returns at once
        // until a warning has started.
        if (!warningActive) {
            return;
        }

        // 检查配置是否仍然启用（防止运行时修改配置）
        if (!HunterSpawnConfig.isHunterSpawnEnabled()) {
            forceDisable();
            return;
        }

        BlockPos pos = new BlockPos(warningX, warningY, warningZ);

        // Marks the data dirty every tick during a warning, so the remaining count is saved if the
        // server stops.
        warningTicksRemaining--;
        this.m_77762_();

        // 始终生成烟雾效果
        generateSmoke(level, pos);

        // 闪电倒计时
        nextLightningDelay--;
        if (nextLightningDelay <= 0) {
            strikeLightning(level, pos);
            // 设置下次闪电间隔
            RandomSource random = level.m_213780_();
            // The bound is 41, so nextInt yields 0-40 and the interval falls in 60-100 inclusive.
            nextLightningDelay = MIN_LIGHTNING_INTERVAL + random.m_188503_(MAX_LIGHTNING_INTERVAL - MIN_LIGHTNING_INTERVAL + 1);
            this.m_77762_();
        }

        // 时间到，生成猎魔者
        if (warningTicksRemaining <= 0) {
            // 最后检查一次配置
            if (HunterSpawnConfig.isHunterSpawnEnabled()) {
                spawnHunter(level, pos, pendingHunterType);
            }
            // Cleared whether or not the spawn ran. When it did run, setSpawned inside spawnHunter
            // has already cleared this flag and disabled further attempts.
            warningActive = false;
            this.m_77762_();
        }
    }

    /**
     * 生成烟雾粒子
     */
    private void generateSmoke(ServerLevel level, BlockPos pos) {
        // Draws from the level's random source, so the pattern changes each tick. The first loop
        // spreads 15 particles within ±0.75 horizontally and 0-2.5 up; the second draws 8 in a
        // narrow column reaching 4 blocks up.
        RandomSource random = level.m_213780_();
        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 0.5;
        double centerZ = pos.m_123343_() + 0.5;

        // 生成大量烟雾粒子（预警效果）
        for (int i = 0; i < 15; i++) {
            double offsetX = (random.m_188500_() - 0.5) * 1.5;
            double offsetZ = (random.m_188500_() - 0.5) * 1.5;
            double offsetY = random.m_188500_() * 2.5;
            level.m_8767_(
                    ParticleTypes.f_123755_,
                    centerX + offsetX,
                    centerY + offsetY,
                    centerZ + offsetZ,
                    1,
                    (random.m_188500_() - 0.5) * 0.02,
                    random.m_188500_() * 0.03,
                    (random.m_188500_() - 0.5) * 0.02,
                    0.02
            );
        }

        // 额外的烟雾柱（警告效果）
        for (int i = 0; i < 8; i++) {
            double offsetX = (random.m_188500_() - 0.5) * 0.3;
            double offsetZ = (random.m_188500_() - 0.5) * 0.3;
            double offsetY = random.m_188500_() * 4.0;
            level.m_8767_(
                    ParticleTypes.f_123762_,
                    centerX + offsetX,
                    centerY + offsetY,
                    centerZ + offsetZ,
                    1,
                    0.0,
                    0.04,
                    0.0,
                    0.01
            );
        }
    }

    /**
     * 在指定位置生成闪电效果
     */
    private void strikeLightning(ServerLevel level, BlockPos pos) {
        RandomSource random = level.m_213780_();

        // 在指定位置生成闪电
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        // If the entity factory returns null, no bolt is added and only the sound plays.
        if (lightning != null) {
            double offsetX = (random.m_188500_() - 0.5) * 0.3;
            double offsetZ = (random.m_188500_() - 0.5) * 0.3;
            // The bolt lands at the block's base y, offset at most ±0.15 from the block centre.
            lightning.m_6034_(pos.m_123341_() + 0.5 + offsetX, pos.m_123342_(), pos.m_123343_() + 0.5 + offsetZ);
            lightning.m_20874_(false);
            level.m_7967_(lightning);
        }

        // 播放雷声
        level.m_5594_(null, pos, SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8f, 1.0f);
    }

    /**
     * 在指定位置生成猎魔者
     */
    private void spawnHunter(ServerLevel level, BlockPos pos, int hunterType) {
        Mob hunter;
        String spawnKey;

        // Any type value other than HUNTER_KAMISHIRO_ORIGA falls through to the other hunter.
        if (hunterType == HUNTER_KAMISHIRO_ORIGA) {
            hunter = new HunterKamishiroOrigaEntity(EntityRegister.HUNTER_KAMISHIRO_ORIGA.get(), level);
            spawnKey = "message.lwwwwmod.hunter.kamishiro_origa.spawn";
        } else {
            hunter = new HunterKamiyoOrimiEntity(EntityRegister.HUNTER_KAMIYO_ORIMI.get(), level);
            spawnKey = "message.lwwwwmod.hunter.kamiyo_orimi.spawn";
        }

        // Centred on the block horizontally and placed at the block's base y, which
        // findValidSpawnPosition took from the heightmap.
        hunter.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // The mob is added before the particles and the message, so it is already in the level
        // when players are notified.
        level.m_7967_(hunter);

        // 在生成位置创建粒子效果
        RandomSource random = level.m_213780_();
        for (int i = 0; i < 30; i++) {
            double x = pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 2.0;
            double y = pos.m_123342_() + random.m_188500_() * 3.0;
            double z = pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 2.0;
            level.m_8767_(
                    ParticleTypes.f_123755_,
                    x, y, z,
                    1,
                    (random.m_188500_() - 0.5) * 0.05,
                    random.m_188500_() * 0.05,
                    (random.m_188500_() - 0.5) * 0.05,
                    0.03
            );
        }

        // 发送生成通知
        Component msg = Component.m_237115_(spawnKey);
        level.m_7654_().m_6846_().m_11314_().forEach(p ->
                p.m_213846_(msg));

        // Runs last, so the state is marked spawned only after the hunter has been added and
        // announced.
        setSpawned();
    }

    /**
     * 寻找有效的生成位置
     */
    private BlockPos findValidSpawnPosition(ServerLevel level, BlockPos center, RandomSource random) {
        // 在霓虹摇篮周围5-20格范围内随机寻找
        for (int attempt = 0; attempt < 20; attempt++) {
            // Example: an angle of 0 and a distance of 12.7 give dx 12 and dz 0. The int cast
            // truncates toward zero, so the real offset can fall up to a block short of the drawn
            // distance.
            double angle = random.m_188500_() * 2 * Math.PI;
            double distance = 5 + random.m_188500_() * 15; // 5-20格距离

            int dx = (int) (Math.cos(angle) * distance);
            int dz = (int) (Math.sin(angle) * distance);

            int spawnX = center.m_123341_() + dx;
            int spawnZ = center.m_123343_() + dz;
            // Y comes from the heightmap, so each candidate sits on the top motion-blocking
            // surface of its column.
            int spawnY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, spawnX, spawnZ);

            BlockPos pos = new BlockPos(spawnX, spawnY, spawnZ);
            if (isValidSpawn(level, pos)) {
                return pos;
            }
        }
        // After 20 failed candidates the caller gets null and the attempt ends without a warning.
        return null;
    }

    /**
     * 检查位置是否适合生成猎魔者（脚下固体、上方6格为空气）
     */
    private boolean isValidSpawn(ServerLevel level, BlockPos pos) {
        // 检查底部是否是固体方块
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) {
            return false;
        }

        if (!level.m_8055_(pos).m_60795_()) {
            return false;
        }
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return false;
        }

        // 检查上方1-5格是否都是空气
        for (int dy = 1; dy <= 5; dy++) {
            if (!level.m_8055_(pos.m_6630_(dy)).m_60795_()) {
                return false;
            }
        }

        return true;
    }

    // 预警状态查询方法
    public boolean isWarningActive() {
        return warningActive;
    }

    public BlockPos getWarningPosition() {
        // Builds a new position from the stored coordinates. These keep their last values after a
        // warning ends, since no method here clears them.
        return new BlockPos(warningX, warningY, warningZ);
    }
}
