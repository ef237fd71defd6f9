/*
 * Defines a stationary mob that builds and keeps up a shell of custom blocks around the spot where
 * it stands, and from time to time summons companion mobs nearby. Each server-side call of m_8119_
 * drives three things in a fixed order. First it checks whether the mob has moved, and if so
 * resets the build. Next it advances the build state machine (IDLE, then inner, mid and outer
 * shells layer by layer, then MAINTENANCE). Last, a separate counter periodically calls
 * performSummon. The build sets and counters are shared between these paths, while only the list
 * of summoned UUIDs is saved to and loaded from NBT.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.init.BlockInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonHeadEntity extends PathfinderMob implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");

    // 成就相关常量定义
    private boolean achievementGranted = false;
    /**
     * Half-width of the cube around the mob in which players are searched, so the box spans 400
     * blocks on each axis.
     */
    private static final int ACHIEVEMENT_RADIUS = 200;

    // ============ 防御系统：壳体建造 ============
    private enum ShellBuildPhase {
        IDLE,           // 空闲
        BUILDING_INNER, // 建造第一层（3格）
        BUILDING_MID,   // 建造第二层（4格）
        BUILDING_OUTER, // 建造第三层（5格）
        MAINTENANCE,    // 维护模式
        COMPLETE        // 完成
    }

    /**
     * While this is IDLE, the next server call starts a fresh construction, so resetting it to
     * IDLE means rebuilding at the current position.
     */
    private ShellBuildPhase buildPhase = NeonHeadEntity.ShellBuildPhase.IDLE;
    private int buildTickCounter = 0;
    /**
     * This is a Y offset relative to centerPos, not an absolute height. The large negative value
     * is only a placeholder until startShellConstruction sets it to -3.
     */
    private int currentLayerY = -2147483647;  // 当前处理的Y层级

    // 存储计算好的坐标集合
    private Set<BlockPos> innerShellPositions = new HashSet<>();    // 内层(3格)
    private Set<BlockPos> midShellPositions = new HashSet<>();      // 中层(4格)
    private Set<BlockPos> outerShellPositions = new HashSet<>();    // 外层(5格)
    private Set<BlockPos> platformPositions = new HashSet<>();      // 平台坐标
    /**
     * Union of the three shells and the platform. Maintenance draws from this set, so only
     * positions listed here are ever repaired.
     */
    private Set<BlockPos> totalRequiredPositions = new HashSet<>(); // 所有需要的坐标

    // 当前层的待建坐标列表
    private List<BlockPos> currentLayerPositions = new ArrayList<>();

    /**
     * Fixed when construction starts. All shell and platform coordinates are absolute positions
     * built from it, so they stay put even if the mob is moved.
     */
    private BlockPos centerPos = BlockPos.f_121853_;
    /**
     * True from the start of construction until the outer shell's last layer is passed. Only while
     * it is true does the tick call performBuildStep.
     */
    private boolean isBuilding = false;  // 是否正在建造
    private int maintenanceTickCounter = 0;
    /**
     * Keeps the platform from being queued more than once. Later shells also pass through layer
     * -1, and there they find an empty layer instead.
     */
    private boolean platformBuilt = false;  // 平台是否已建造
    // 位置检测相关字段
    private BlockPos lastPosition = BlockPos.f_121853_;  // 上一次位置
    private int positionCheckCounter = 0;                // 位置检查计数器
    private static final int POSITION_CHECK_INTERVAL = 20; // 每20 tick检查一次位置（1秒）

    // ============ 召唤系统相关字段 ============
    private int summonTickCounter = 0;                    // 召唤计时器
    private static final int SUMMON_INTERVAL = 600;       // 30秒 = 600 ticks
    private static final int MIN_SUMMON_RADIUS = 7;       // 最小召唤半径
    private static final int MAX_SUMMON_RADIUS = 16;      // 最大召唤半径
    private static final int CHECK_RADIUS = 5;            // 检查半径（用于检查已存在的实体）
    private static final int MAX_ENTITY_COUNT = 1;        // 每种实体最多存在1个

    // 记录当前由本实体召唤的实体
    private List<UUID> summonedEntityUUIDs = new ArrayList<>();

    // 可召唤的实体类型集合（可继续添加）
    private static final Set<EntityType<?>> SUMMONABLE_TYPES = new HashSet<>();

    static {
        // 注册可召唤的实体类型
        SUMMONABLE_TYPES.add(EntityRegister.NEON_LOVE_HATE_ENTITY.get());
        // The set is static, so these entries and anything added through addSummonableType apply
        // to every instance.
        SUMMONABLE_TYPES.add(EntityRegister.NEON_GENE_ASSEMBLY.get());
    }

    // 建造参数配置
    private static final int INNER_RADIUS = 3;      // 内层半径
    private static final int MID_RADIUS = 4;        // 中层半径
    private static final int OUTER_RADIUS = 5;      // 外层半径
    private static final int BUILD_INTERVAL = 20;   // 建造间隔tick数（1秒）
    /**
     * Counts only successful placements. Positions skipped because they are solid do not count
     * against this limit.
     */
    private static final int BLOCKS_PER_BUILD = 5;  // 每次放置的方块数量
    private static final int MAINTENANCE_INTERVAL = 40;  // 维护间隔
    private static final int BLOCKS_PER_MAINTENANCE = 3; // 每次维护放置的方块数量

    // 当前层建造状态
    private int currentLayerIndex = 0;              // 当前层已处理到的索引
    /**
     * Once true, the next build interval skips placing and advances to the next layer.
     */
    private boolean layerFullyChecked = false;      // 当前层是否已检测无可放置方块

    public NeonHeadEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false;
        // The position captured here is the baseline for the first checkPositionChange comparison.
        this.lastPosition = this.m_20183_();
        this.positionCheckCounter = 0;
        this.summonTickCounter = 0;
    }

    public ShellBuildPhase getBuildPhase() {
        return buildPhase;
    }

    public boolean isBuilding() {
        return isBuilding;
    }

    /**
     * Builds the attribute set on top of the PathfinderMob defaults; each m_22268_ call sets one
     * attribute value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 745.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 0.0D)
                .m_22268_(Attributes.f_22284_, 9.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    // ============ 数据持久化 ============
    @Override
    public void m_7380_(CompoundTag compound) {
        // Only the summon list is written. Build progress and achievementGranted are not saved, so
        // after a reload the phase is IDLE again and construction restarts at the current
        // position.
        super.m_7380_(compound);
        // 保存召唤记录
        ListTag summonedList = new ListTag();
        for (UUID uuid : summonedEntityUUIDs) {
            summonedList.add(NbtUtils.m_129226_(uuid));
        }
        compound.m_128365_("SummonedEntities", summonedList);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        // Clearing first keeps a second load from appending duplicates to UUIDs already held in
        // memory.
        super.m_7378_(compound);
        // 读取召唤记录
        summonedEntityUUIDs.clear();
        ListTag summonedList = compound.m_128437_("SummonedEntities", 11);
        for (int i = 0; i < summonedList.size(); i++) {
            summonedEntityUUIDs.add(NbtUtils.m_129233_(summonedList.get(i)));
        }
    }

    // ============ 工具方法：获取召唤范围 ============
    public int getMinSummonRadius() {
        return MIN_SUMMON_RADIUS;
    }

    public int getMaxSummonRadius() {
        return MAX_SUMMON_RADIUS;
    }

    /**
     * Measures from the mob's current block position, not centerPos, and ignores height. For
     * example, a point 10 blocks east gives 100, which lies between 49 and 256, so it passes.
     */
    public boolean isWithinSummonRange(BlockPos pos) {
        BlockPos center = this.m_20183_();
        double dx = pos.m_123341_() - center.m_123341_();
        double dz = pos.m_123343_() - center.m_123343_();
        double horizontalDistSq = dx * dx + dz * dz;
        return horizontalDistSq >= MIN_SUMMON_RADIUS * MIN_SUMMON_RADIUS &&
                horizontalDistSq <= MAX_SUMMON_RADIUS * MAX_SUMMON_RADIUS;
    }

    /**
     * Same horizontal ring as above, with an added height limit. A point 10 east and 11 above
     * fails because 11 exceeds a verticalRange of 10.
     */
    public boolean isWithinSummonRange(BlockPos pos, int verticalRange) {
        BlockPos center = this.m_20183_();
        double dx = pos.m_123341_() - center.m_123341_();
        double dz = pos.m_123343_() - center.m_123343_();
        double dy = pos.m_123342_() - center.m_123342_();
        double horizontalDistSq = dx * dx + dz * dz;
        return horizontalDistSq >= MIN_SUMMON_RADIUS * MIN_SUMMON_RADIUS &&
                horizontalDistSq <= MAX_SUMMON_RADIUS * MAX_SUMMON_RADIUS &&
                Math.abs(dy) <= verticalRange;
    }

    /**
     * Entities are tested with a fixed vertical window of 10 blocks.
     */
    public boolean isWithinSummonRange(Entity entity) {
        return isWithinSummonRange(entity.m_20183_(), 10);
    }

    public BlockPos getCenterPos() {
        return centerPos;
    }

    // ============ 工具方法：检查委托者关系 ============
    public boolean isSummonedByThis(Entity entity) {
        // Only the two known companion types carry a summoner UUID. Any other entity, and a
        // companion whose UUID is null, gives false.
        if (entity == null) return false;

        if (entity instanceof NeonLoveHateEntity loveHate) {
            return loveHate.getSummonerUUID() != null &&
                    loveHate.getSummonerUUID().equals(this.m_20148_());
        }
        if (entity instanceof NeonGeneAssemblyEntity geneAssembly) {
            return geneAssembly.getSummonerUUID() != null &&
                    geneAssembly.getSummonerUUID().equals(this.m_20148_());
        }
        return false;
    }

    // ============ 清理已死亡实体 ============
    private void cleanDeadSummonedEntities(ServerLevel level) {
        // Drops a UUID when the level finds no entity for it or the entity fails the m_6084_
        // check. This keeps the per-type counts limited to companions that are still present.
        summonedEntityUUIDs.removeIf(uuid -> {
            Entity entity = level.m_8791_(uuid);
            return entity == null || !entity.m_6084_();
        });
    }

    // ============ AI Tick ============
    @Override
    public void m_8119_() {
        // Everything below runs only when the level's f_46443_ flag is false. That is also the
        // only case in which the cast to ServerLevel is made.
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();

            // 每tick都清理已死亡实体
            cleanDeadSummonedEntities(serverLevel);

            // Counters in this method advance by one per call. Because of that, the interval
            // constants are measured in calls of this method.
            positionCheckCounter++;
            if (positionCheckCounter >= POSITION_CHECK_INTERVAL) {
                positionCheckCounter = 0;
                checkPositionChange();
            }

            // This check follows the position check, so a reset caused by movement starts the new
            // construction within the same call.
            if (buildPhase == ShellBuildPhase.IDLE) {
                startShellConstruction();
            }

            if (isBuilding) {
                performBuildStep();
            }

            // Maintenance does not run during the building phases. It takes over only after
            // moveToNextLayer leaves the outer shell.
            if (buildPhase == ShellBuildPhase.MAINTENANCE || buildPhase == ShellBuildPhase.COMPLETE) {
                performMaintenance();
            }

            // ============ 召唤逻辑 ============
            summonTickCounter++;
            // With SUMMON_INTERVAL at 600, a summon attempt happens on every 600th call. A failed
            // attempt still restarts the count from zero.
            if (summonTickCounter >= SUMMON_INTERVAL) {
                summonTickCounter = 0;
                performSummon(serverLevel);
            }
        }
    }

    // ============ 核心召唤逻辑 ============
    private void performSummon(ServerLevel serverLevel) {
        // 第一步：清理无效记录（必须第一步执行）
        cleanDeadSummonedEntities(serverLevel);

        // 第二步：统计已召唤且存活的实体数量
        Map<EntityType<?>, Integer> existingCounts = getSummonableEntityCounts(serverLevel);

        // 第三步：收集可召唤的种类（数量低于上限的种类）
        List<EntityType<?>> availableTypes = new ArrayList<>();
        for (EntityType<?> type : SUMMONABLE_TYPES) {
            int count = existingCounts.getOrDefault(type, 0);
            if (count < MAX_ENTITY_COUNT) {
                availableTypes.add(type);
            }
        }

        // Each summonable type already has MAX_ENTITY_COUNT live companions from this mob, so
        // nothing is spawned.
        if (availableTypes.isEmpty()) {
            return;
        }

        // 第四步：寻找合适的位置（7-16格随机，Y-10到+10，且不与其他同类离得太近）
        BlockPos spawnPos = findValidSpawnPosition(serverLevel);
        // A position is found before a type is chosen. If no position is found within 100 tries,
        // no type is picked and the attempt is lost until the next interval.
        if (spawnPos == null) {
            return;
        }

        // 第五步：随机选择一种实体类型
        EntityType<?> selectedType = availableTypes.get(f_19796_.m_188503_(availableTypes.size()));

        // 执行召唤
        spawnEntity(serverLevel, selectedType, spawnPos);
    }

    // ============ 统计可召唤实体的数量 ============
    private Map<EntityType<?>, Integer> getSummonableEntityCounts(ServerLevel serverLevel) {
        // Pre-filling zero for each type lets a type with no live companions still count as
        // available.
        Map<EntityType<?>, Integer> counts = new HashMap<>();
        // 初始化计数为0
        for (EntityType<?> type : SUMMONABLE_TYPES) {
            counts.put(type, 0);
        }

        // ========== 第一步：先清理已死亡的实体记录 ==========
        // 这样可以避免统计到已经不存在但还在记录中的实体
        cleanDeadSummonedEntities(serverLevel);

        // ========== 第二步：基于清理后的记录统计 ==========
        // 只统计UUID记录中存在的实体
        for (UUID uuid : summonedEntityUUIDs) {
            // Only UUIDs this mob recorded are counted. Companions summoned by another head do not
            // affect this mob's limits.
            Entity entity = serverLevel.m_8791_(uuid);
            if (entity != null && entity.m_6084_()) {
                EntityType<?> entityType = entity.m_6095_();
                if (SUMMONABLE_TYPES.contains(entityType)) {
                    counts.put(entityType, counts.getOrDefault(entityType, 0) + 1);
                }
            }
        }

        return counts;
    }

    // ============ 寻找有效的召唤位置 ============
    // 离自身7~16格，且离周围5格不应该有可召唤的实体
    private BlockPos findValidSpawnPosition(ServerLevel serverLevel) {
        BlockPos center = this.m_20183_();
        int maxAttempts = 100;  // 最多尝试100次

        for (int i = 0; i < maxAttempts; i++) {
            // 随机生成水平距离（7-16格）
            double angle = f_19796_.m_188500_() * 2 * Math.PI;
            // The distance is drawn from the range 7 up to, but not including, 16, along a random
            // direction.
            double distance = MIN_SUMMON_RADIUS + f_19796_.m_188500_() * (MAX_SUMMON_RADIUS - MIN_SUMMON_RADIUS);

            int dx = (int) Math.round(Math.cos(angle) * distance);
            int dz = (int) Math.round(Math.sin(angle) * distance);

            // 计算实际水平距离平方
            double actualDistance = dx * dx + dz * dz;
            // Rounding can move a point out of the ring. For example, a distance of 7 at a
            // direction with cos 0.914 and sin 0.411 rounds to (6, 3), which gives 45, less than
            // 49, so that try is discarded.
            if (actualDistance < MIN_SUMMON_RADIUS * MIN_SUMMON_RADIUS ||
                    actualDistance > MAX_SUMMON_RADIUS * MAX_SUMMON_RADIUS) {
                continue;
            }

            // The candidate keeps the mob's own Y; the loop below then searches vertically around
            // it.
            BlockPos candidatePos = center.m_7918_(dx, 0, dz);

            // Y轴查找范围（-10到+10）
            for (int dy = -10; dy <= 10; dy++) {
                // Scans upward from 10 below to 10 above. The lowest block in the column that
                // meets all the checks wins.
                BlockPos checkPos = candidatePos.m_7918_(0, dy, 0);

                // 检查地面：必须是草方块
                BlockState belowState = serverLevel.m_8055_(checkPos);
                // The checked block must be the mod's G_GRASS_BLOCK; the spawn point is the block
                // above it.
                if (belowState.m_60734_() != BlockInit.G_GRASS_BLOCK.get()) {
                    continue;
                }

                BlockPos spawnPos = checkPos.m_7494_();

                // 检查空气
                BlockState airState = serverLevel.m_8055_(spawnPos);
                // The block the companion will stand in must pass m_60795_, the same check
                // tryPlaceBlock uses to decide whether to break a block.
                if (!airState.m_60795_()) {
                    continue;
                }

                // 检查位置是否已被占用
                if (!hasEntityAtPosition(serverLevel, spawnPos) &&
                        !hasSummonableEntityNearby(serverLevel, spawnPos, 5)) {
                    // Rejects a spot if any entity at all touches its block cell, or if any
                    // summonable-type entity, whoever summoned it, lies within 5 blocks.
                    return spawnPos;
                }
            }
        }

        // Every one of the 100 tries failed, which includes columns with no grass block in the
        // 21-block window.
        return null;
    }

    // ============ 检查指定位置是否有实体 ============
    private boolean hasEntityAtPosition(ServerLevel serverLevel, BlockPos pos) {
        // The box covers exactly the one block cell, so items, players or other mobs in it all
        // count as occupants.
        List<Entity> entities = serverLevel.m_45976_(Entity.class, new AABB(
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1));
        return !entities.isEmpty();
    }

    // ============ 检查指定范围内是否存在可召唤的实体 ============
    private boolean hasSummonableEntityNearby(ServerLevel serverLevel, BlockPos pos, int radius) {
        // Radius 5 gives an 11-block cube centered on pos. Only entities whose type is in
        // SUMMONABLE_TYPES are returned.
        List<Entity> entities = serverLevel.m_6443_(Entity.class, new AABB(
                        pos.m_123341_() - radius, pos.m_123342_() - radius, pos.m_123343_() - radius,
                        pos.m_123341_() + radius + 1, pos.m_123342_() + radius + 1, pos.m_123343_() + radius + 1),
                entity -> SUMMONABLE_TYPES.contains(entity.m_6095_()));
        return !entities.isEmpty();
    }

    // ============ 生成实体 ============
    private void spawnEntity(ServerLevel serverLevel, EntityType<?> entityType, BlockPos pos) {
        Entity newEntity = entityType.m_20615_(serverLevel);

        // When m_20615_ gives null, nothing is spawned or recorded.
        if (newEntity != null) {
            // 设置位置（居中在方块上）
            newEntity.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);

            // 添加到世界
            serverLevel.m_7967_(newEntity);

            // 记录到列表
            summonedEntityUUIDs.add(newEntity.m_20148_());

            // 设置召唤者
            if (newEntity instanceof NeonLoveHateEntity loveHate) {
                // The summoner UUID is set after the entity is added to the level.
                // isSummonedByThis relies on this link.
                loveHate.setSummonerUUID(this.m_20148_());
            } else if (newEntity instanceof NeonGeneAssemblyEntity geneAssembly) {
                geneAssembly.setSummonerUUID(this.m_20148_());
            }
        }
    }

    // ============ 注册新的可召唤实体类型 ============
    public static Set<EntityType<?>> getSummonableTypes() {
        // Callers get a read-only view, so changes must go through addSummonableType.
        return Collections.unmodifiableSet(SUMMONABLE_TYPES);
    }

    /**
     * Adds to the shared static set. Types other than the two companion classes can be spawned,
     * but they get no summoner UUID.
     */
    public static void addSummonableType(EntityType<?> entityType) {
        SUMMONABLE_TYPES.add(entityType);
    }

    // ============ 位置检测 + 壳体构建逻辑 ============

    private void checkPositionChange() {
        BlockPos currentPos = this.m_20183_();
        // Compares whole block positions, so movement within the same block does not trigger a
        // rebuild.
        if (!currentPos.equals(lastPosition)) {
            resetConstructionState();
            lastPosition = currentPos;
        }
    }

    private void resetConstructionState() {
        // Clears only the in-memory plan. Shell blocks already placed stay in the world, and
        // construction restarts around the new position.
        buildPhase = ShellBuildPhase.IDLE;
        isBuilding = false;
        platformBuilt = false;
        buildTickCounter = 0;
        maintenanceTickCounter = 0;
        currentLayerIndex = 0;
        currentLayerY = -2147483647;
        layerFullyChecked = false;
        hasPlaceableInLayer = false;
        innerShellPositions.clear();
        midShellPositions.clear();
        outerShellPositions.clear();
        platformPositions.clear();
        totalRequiredPositions.clear();
        currentLayerPositions.clear();
        centerPos = BlockPos.f_121853_;
    }

    private void startShellConstruction() {
        // The center is taken from the current block position, and the three shells and the
        // platform are computed from it right away.
        this.centerPos = this.m_20183_();
        this.buildPhase = ShellBuildPhase.BUILDING_INNER;
        this.isBuilding = true;
        this.buildTickCounter = 0;
        // The inner shell starts at offset -3. Offsets -3 and -2 hold no shell positions, so they
        // pass as empty layers, and -1 loads the platform.
        this.currentLayerY = -3;
        this.platformBuilt = false;

        innerShellPositions = calculateSpherePositions(INNER_RADIUS);
        midShellPositions = calculateSpherePositions(MID_RADIUS);
        outerShellPositions = calculateSpherePositions(OUTER_RADIUS);
        platformPositions.clear();
        // 平台生成：-5~5 范围
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                // The platform is a disk of radius 5, one block below the center. For example, (3,
                // 4) is included because 9 + 16 = 25, while (4, 4) is left out because 32 > 25.
                if (x * x + z * z <= 25) {  // 5格圆形平台
                    platformPositions.add(new BlockPos(centerPos.m_123341_() + x, centerPos.m_123342_() - 1, centerPos.m_123343_() + z));
                }
            }
        }

        totalRequiredPositions.clear();
        totalRequiredPositions.addAll(innerShellPositions);
        totalRequiredPositions.addAll(midShellPositions);
        totalRequiredPositions.addAll(outerShellPositions);
        totalRequiredPositions.addAll(platformPositions);

        // The sets must be filled before this call, because initializeCurrentLayer also checks at
        // once whether any position can take a block.
        initializeCurrentLayer(innerShellPositions);
    }

    /**
     * Returns a one-block-thick shell with squared distance between (r-0.5)² and (r+0.5)², at Y
     * offsets 0 and above. For r = 3 the range is 6.25 to 12.25, so (3,0,0) at 9 and (2,2,2) at 12
     * are included, and (1,1,1) at 3 is not.
     */
    private Set<BlockPos> calculateSpherePositions(int radius) {
        Set<BlockPos> positions = new HashSet<>();
        // 球体范围：从 -radius 开始
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                // 跳过中心以下的部分（y=-1 由平台单独处理）
                if (y < -1 || y == -1) continue;
                for (int z = -radius; z <= radius; z++) {

                    // 球体公式：x² + y² + z² ≤ r²，但调整半径使层数均匀
                    double distSq = x * x + y * y + z * z;
                    // 允许边缘误差0.5，使球体更饱满
                    if (distSq >= (radius - 0.5) * (radius - 0.5) && distSq <= (radius + 0.5) * (radius + 0.5)) {
                        positions.add(new BlockPos(
                                centerPos.m_123341_() + x,
                                centerPos.m_123342_() + y,
                                centerPos.m_123343_() + z
                        ));
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Fills the working list for the current Y offset and resets the scan index. The list is drawn
     * from the given shell set, or from the platform at offset -1.
     */
    private void initializeCurrentLayer(Set<BlockPos> layerSet) {
        currentLayerPositions.clear();
        // At offset -1 the shell sets contain nothing, so the platform is used the first time.
        // Later shells get an empty layer here.
        if (currentLayerY == -1) {
            if (!platformBuilt) {
                currentLayerPositions.addAll(platformPositions);
                platformBuilt = true;
            } else {
                currentLayerPositions.clear();
            }
        } else {
            for (BlockPos pos : layerSet) {
                // Selects the positions of the shell set that lie exactly at centerPos Y plus the
                // current offset.
                if (pos.m_123342_() == centerPos.m_123342_() + currentLayerY) {
                    currentLayerPositions.add(pos);
                }
            }
        }
        // Shuffling spreads each step's placements randomly around the ring rather than in set
        // order.
        Collections.shuffle(currentLayerPositions);

        currentLayerIndex = 0;
        layerFullyChecked = false;
        // A flag left over from the previous layer must not carry into this one.
        hasPlaceableInLayer = false;  // 重置标志

        // 初始化时检查一次是否有可放置的方块
        checkLayerPlaceable();
    }

    private boolean hasPlaceableInLayer = false;

    /**
     * Stops at the first position that can take a block. When no position can, a non-empty layer
     * is marked finished at once, so the next interval moves on without placing anything.
     */
    private void checkLayerPlaceable() {
        hasPlaceableInLayer = false;
        for (BlockPos pos : currentLayerPositions) {
            if (canPlaceBlock(pos)) {
                hasPlaceableInLayer = true;
                break;
            }
        }
        // 如果没有可放置的，且当前层非空，标记层已检查完毕
        if (!hasPlaceableInLayer && !currentLayerPositions.isEmpty()) {
            // An empty list is left unmarked here. In that case buildCurrentLayer marks it on the
            // next interval, so an empty layer takes two intervals to pass.
            layerFullyChecked = true;
            currentLayerIndex = currentLayerPositions.size();
        }
    }


    /**
     * Places at most one batch per BUILD_INTERVAL calls. A finished layer costs one interval just
     * to advance, and nothing is placed in that interval.
     */
    private void performBuildStep() {
        buildTickCounter++;
        if (buildTickCounter >= BUILD_INTERVAL) {
            buildTickCounter = 0;

            // 如果当前层已检查完毕，直接移动到下一层
            if (layerFullyChecked) {
                moveToNextLayer();
                return;
            }

            // 建造当前层（会跳过不可放置的位置）
            buildCurrentLayer();
        }
    }

    /**
     * Walks the shuffled list from currentLayerIndex until five blocks are placed or the list
     * ends. For example, in a 20-position layer where 18 are solid, one call scans all 20, places
     * 2 and marks the layer finished.
     */
    private void buildCurrentLayer() {
        int remainingLimit = BLOCKS_PER_BUILD;
        int totalPlaced = 0;

        // 循环处理当前层的位置，直到放置了 BLOCKS_PER_BUILD 个或者处理完所有位置
        while (currentLayerIndex < currentLayerPositions.size() && totalPlaced < remainingLimit) {
            BlockPos pos = currentLayerPositions.get(currentLayerIndex);

            if (tryPlaceBlock(pos)) {
                totalPlaced++;
            }

            currentLayerIndex++;

            // 如果已经处理完当前层的所有位置，标记为已检查完毕
            if (currentLayerIndex >= currentLayerPositions.size()) {
                // When the layer runs out during the loop, the flag is set here and the loop
                // stops.
                layerFullyChecked = true;
                break;
            }
        }

        // 如果循环还没跑完但是已经放了5个，就保持 layerFullyChecked = false，下次继续
        // 如果已经处理完当前层的所有位置，layerFullyChecked = true
        if (currentLayerIndex >= currentLayerPositions.size()) {
            // Also covers an empty layer, where the loop body never runs because the index 0 is
            // already at the size 0.
            layerFullyChecked = true;
        }
    }

    /**
     * Advances one Y offset. When an offset passes the shell's radius, the next shell starts from
     * its own negative radius. The inner shell covers -3 to 3, the mid shell -4 to 4 and the outer
     * shell -5 to 5.
     */
    private void moveToNextLayer() {
        currentLayerY++;

        switch (buildPhase) {
            case BUILDING_INNER:
                // Past offset 3 the inner dome is done, and the mid shell starts at -4. Its layer
                // at -1 is empty because platformBuilt is already true.
                if (currentLayerY > INNER_RADIUS) {
                    buildPhase = ShellBuildPhase.BUILDING_MID;
                    currentLayerY = -MID_RADIUS;
                    initializeCurrentLayer(midShellPositions);
                } else {
                    initializeCurrentLayer(innerShellPositions);
                }
                break;

            case BUILDING_MID:
                if (currentLayerY > MID_RADIUS) {
                    buildPhase = ShellBuildPhase.BUILDING_OUTER;
                    currentLayerY = -OUTER_RADIUS;
                    initializeCurrentLayer(outerShellPositions);
                } else {
                    initializeCurrentLayer(midShellPositions);
                }
                break;

            case BUILDING_OUTER:
                if (currentLayerY > OUTER_RADIUS) {
                    // After offset 5 of the outer shell, building stops and the maintenance path
                    // in the tick takes over.
                    buildPhase = ShellBuildPhase.MAINTENANCE;
                    isBuilding = false;
                } else {
                    initializeCurrentLayer(outerShellPositions);
                }
                break;
        }
    }

    // 检查方块是否可以被替换（仅检查，不修改）
    private boolean canPlaceBlock(BlockPos pos) {
        // Read-only test. A position counts as placeable when either of the two block-state checks
        // fails, using the same rule as tryPlaceBlock.
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        BlockState currentState = serverLevel.m_8055_(pos);
        serverLevel.m_6425_(pos);

        // 只要不是实心方块就可以放置
        return !currentState.m_280296_() || !currentState.m_60838_(serverLevel, pos);
    }

    /**
     * Returns true when it set the shell block. Positions that fail the solidity test return
     * false, and the world is left unchanged.
     */
    private boolean tryPlaceBlock(BlockPos pos) {
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        BlockState currentState = serverLevel.m_8055_(pos);

        // 检查非实心方块
        boolean isNonSolid = !currentState.m_280296_() || !currentState.m_60838_(serverLevel, pos);

        // 实心方块直接跳过
        if (!isNonSolid) {
            return false;
        }

        // 处理流体：如果有流体，设置为空气
        FluidState fluidState = serverLevel.m_6425_(pos);
        // A position holding fluid is first set to air before the shell block is placed.
        if (!fluidState.m_76178_()) {
            serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }

        // 破坏原有非空气方块
        if (!currentState.m_60795_()) {
            // Any block that is not air is broken first through m_46953_, with this mob passed in,
            // before the shell block replaces it.
            serverLevel.m_46953_(pos, true, this);
        }

        // 放置霓虹壳块
        BlockState targetState = BlockInit.NEON_DECEPTION_BLOCK.get().m_49966_();
        // Flag 3 is the standard setBlock flag value, which both updates neighbors and sends the
        // change to clients.
        serverLevel.m_7731_(pos, targetState, 3);

        return true;
    }

    /**
     * Every MAINTENANCE_INTERVAL calls, tries up to three placements at random positions from the
     * full plan. Positions that are solid are skipped without using up the budget.
     */
    private void performMaintenance() {
        maintenanceTickCounter++;
        if (maintenanceTickCounter >= MAINTENANCE_INTERVAL) {
            maintenanceTickCounter = 0;

            int placed = 0;
            // Copying into a list allows shuffling and leaves the shared set untouched.
            List<BlockPos> allPositions = new ArrayList<>(totalRequiredPositions);
            Collections.shuffle(allPositions);  // 随机顺序检测

            for (BlockPos pos : allPositions) {
                if (placed >= BLOCKS_PER_MAINTENANCE) break;  // 达到上限后退出

                // 直接尝试放置，让 tryPlaceBlock 内部检查是否可放置
                if (tryPlaceBlock(pos)) {
                    placed++;
                }
            }
        }
    }

    /**
     * Public trigger that only starts from a fully idle state. It has no effect while a
     * construction is in progress.
     */
    public void startConstruction() {
        if (!isBuilding && buildPhase == ShellBuildPhase.IDLE) {
            startShellConstruction();
        }
    }

    /**
     * Treats the inner, mid and outer shells as 7, 9 and 11 layers. It counts the layers passed,
     * plus the fraction of the current layer already scanned. For example, inner offset 0 with 5
     * of 20 positions scanned gives 3*100/7 + 0.25*100/7, about 46.
     */
    public int getBuildProgress() {
        if (buildPhase == ShellBuildPhase.IDLE) {
            return 0;
        }
        if (buildPhase == ShellBuildPhase.COMPLETE) {
            return 100;
        }

        int allLayerTotal = 0;
        int allLayerDone = 0;
        float currentProgress = 0.0f;

        // Guards against dividing by zero when the current layer list is empty.
        if (!currentLayerPositions.isEmpty()) {
            currentProgress = (float) currentLayerIndex / currentLayerPositions.size();
        }

        switch (buildPhase) {
            case BUILDING_INNER:
                allLayerTotal = (INNER_RADIUS * 2 + 1);
                allLayerDone = currentLayerY + INNER_RADIUS;
                break;
            case BUILDING_MID:
                allLayerTotal = INNER_RADIUS * 2 + 1 + MID_RADIUS * 2 + 1;
                allLayerDone = INNER_RADIUS * 2 + 1 + (currentLayerY + MID_RADIUS);
                break;
            case BUILDING_OUTER:
                allLayerTotal = INNER_RADIUS * 2 + 1 + MID_RADIUS * 2 + 1 + OUTER_RADIUS * 2 + 1;
                allLayerDone = INNER_RADIUS * 2 + 1 + MID_RADIUS * 2 + 1 + (currentLayerY + OUTER_RADIUS);
                break;
            case MAINTENANCE:
                return 95;
            default:
                return 0;
        }

        // Capping the layer count keeps the result from going over the phase total.
        allLayerDone = Math.min(allLayerDone, allLayerTotal);
        float progress = allLayerDone * 100.0f / allLayerTotal;
        progress += currentProgress * 100.0f / allLayerTotal;

        return Math.min(100, (int) progress);
    }
    // 成就相关方法

    @Override
    public void onAddedToWorld() {
        // Runs only on the server side and only if this instance has not already granted the
        // advancement.
        super.onAddedToWorld();
        if (!this.m_9236_().f_46443_ && !achievementGranted) {
            grantAchievementToNearbyPlayers();
        }
    }

    /**
     * Awards the advancement to every server player inside the cube. If the advancement id is not
     * found, it returns without setting achievementGranted.
     */
    private void grantAchievementToNearbyPlayers() {
        if (achievementGranted) return;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Uses a cube around the mob's exact coordinates rather than a sphere, so players near
            // its corners are also included.
            List<Player> players = serverLevel.m_45976_(Player.class, new AABB(
                    this.m_20185_() - ACHIEVEMENT_RADIUS, this.m_20186_() - ACHIEVEMENT_RADIUS, this.m_20189_() - ACHIEVEMENT_RADIUS,
                    this.m_20185_() + ACHIEVEMENT_RADIUS, this.m_20186_() + ACHIEVEMENT_RADIUS, this.m_20189_() + ACHIEVEMENT_RADIUS));

            ResourceLocation advancementId = new ResourceLocation("lwwwwmod", "neon_head");
            Advancement advancement = serverLevel.m_7654_().m_129889_().m_136041_(advancementId);

            if (advancement == null) return;

            for (Player player : players) {
                if (player instanceof ServerPlayer serverPlayer) {
                    grantAdvancement(serverPlayer, advancement);
                }
            }
            // Set once after the loop, even when no player was inside the cube. Because the flag
            // is not saved, a reloaded mob grants again when it is added to the world.
            achievementGranted = true;
        }
    }

    /**
     * Skips players for whom the advancement already passes the m_8193_ check. Otherwise each
     * criterion is awarded, which completes the advancement.
     */
    private void grantAdvancement(ServerPlayer player, Advancement advancement) {
        PlayerAdvancements playerAdvancements = player.m_8960_();
        if (playerAdvancements.m_135996_(advancement).m_8193_()) {
            return;
        }
        // Awarding every criterion by name makes this work whatever the advancement's criteria are
        // called.
        for (String criterion : advancement.m_138325_().keySet()) {
            playerAdvancements.m_135988_(advancement, criterion);
        }
    }

    // ============ 基础覆写 ============
    @Override
    public boolean m_6094_() {
        // Returns false in every case.
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
    }

    protected void m_6138_() {
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false for every distance; the argument is not used.
        return false;
    }

    // 动画
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers one controller named "controller" with a transition length of 0 that always
        // plays the looping idle animation.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> state.setAndContinue(IDLE_ANIM)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
