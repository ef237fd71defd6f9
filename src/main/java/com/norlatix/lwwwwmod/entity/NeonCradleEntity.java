package com.norlatix.lwwwwmod.entity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {

    
    //当前阶段
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135028_);
    
    //是否正在移动
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135035_);
    
    //是否正在逃跑
    private static final EntityDataAccessor<Boolean> DATA_IS_FLEEING =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135035_);
    // 根系扎根状态
    private static final EntityDataAccessor<Boolean> DATA_IS_ROOTED =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135035_);

    //是否能召唤头
    private static final EntityDataAccessor<Boolean> DATA_CAN_SUMMON_HEAD =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135035_);
    
    //收集已满状态
    private static final EntityDataAccessor<Boolean> DATA_COLLECTION_FULL =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135035_);
    
    //重建概率
    private static final EntityDataAccessor<Float> DATA_REBUILD_PROBABILITY =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135029_);

    // NBT数据标签
    private static final String TAG_IS_MOVING = "IsMoving";
    /**
     * NBT keys for saved entities. Renaming one means existing saves no longer load that value.
     */
    private static final String TAG_STAGE = "Stage";
    private static final String TAG_HAS_PLAYED_APPEAR = "HasPlayedAppear";
    private static final String TAG_HAS_GENERATED_ROAD = "HasGeneratedRoad";
    private static final String TAG_TODAY_SPAWN_COUNT = "TodaySpawnCount";
    private static final String TAG_LAST_SPAWN_DAY = "LastSpawnDay";
    private static final String TAG_TODAY_NEON_LANTERN_SPAWN_COUNT = "TodayNeonLanternSpawnCount";
    private static final String TAG_LAST_NEON_LANTERN_SPAWN_DAY = "LastNeonLanternSpawnDay";
    private static final String TAG_HAS_REBUILT = "HasRebuilt";
    private static final String TAG_LAST_CHECK_DAY = "LastCheckDay";
    private static final String TAG_IS_FLEEING = "IsFleeing";
    private static final String TAG_FLEE_DIRECTION = "FleeDirection";
    private static final String TAG_FLEE_TIMER = "FleeTimer";
    private static final String TAG_ORIGINAL_ATTRIBUTES = "OriginalAttributes";
    private static final String TAG_FLEE_COOLDOWN = "FleeCooldown";
    private static final String TAG_FLEE_COOLDOWN_TIMER = "FleeCooldownTimer";
    
    // 时间校对相关字段
    private long lastValidDayTime = -1; // 上一个有效的游戏内时间（ticks形式）
    /**
     * Recomputed on every check, so it is true only while the latest check saw time go back.
     */
    private boolean isTimeBackwardDetected = false; // 时间倒退标志

    private static final String TAG_LAST_VALID_DAY_TIME = "LastValidDayTime";
    private static final String TAG_IS_TIME_BACKWARD_DETECTED = "IsTimeBackwardDetected";
    private static final String TAG_TODAY_NEON_SLIP_SPAWN_COUNT = "TodayNeonSlipSpawnCount";
    private static final String TAG_LAST_NEON_SLIP_SPAWN_DAY = "LastNeonSlipSpawnDay";
    private static final String TAG_HAS_PERFORMED_INITIAL_REPLACEMENT = "HasPerformedInitialReplacement";
    private static final String TAG_ROAD_GENERATION_STARTED = "RoadGenerationStarted";
    
    //GeckoLib 动画支持
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    //出现
    private static final RawAnimation APPEAR_ANIM = RawAnimation.begin().thenPlay("appear");
    //待机
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    //移动
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    //游泳
    private static final RawAnimation SWIM_ANIM = RawAnimation.begin().thenLoop("swim");
    //初始置换标志 - 是否已执行初始置换
    private boolean hasPerformedInitialReplacement = false;
    //道路生成是否已开始
    private boolean roadGenerationStarted = false;
    // 记录最近的几个位置，用于检测原地转圈
    private List<Vec3> previousPositions = new ArrayList<>();
    // 记录位置历史的最大长度
    private static final int POSITION_HISTORY_SIZE = 20;

    //是否已播放出现动画
    private boolean hasPlayedAppear = false;

    //每日生成数量
    private int todaySpawnCount = 0;
    //上次生成日期
    private long lastSpawnDay = -1;
    //上次扩展日期
    private long lastExpansionDay = -1;
    //方块置换计时器
    private int replacementTimer = 0;
    
    //阶段半径配置
    private static final int[] STAGE_RADIUS = {12, 25, 37, 50};
    //每日霓虹灯生成数量上限
    private static final int MAX_NEON_LANTERN_SPAWN_PER_DAY = 4;
    //追踪当日霓虹灯生成数量
    private int todayNeonLanternSpawnCount = 0;
    //上次霓虹灯生成日期
    private long lastNeonLanternSpawnDay = -1;
    
    //每日霓虹之裂生成数量上限
    private static final int MAX_NEON_SLIP_SPAWN_PER_DAY = 3;
    //追踪当日霓虹之裂生成数量
    private int todayNeonSlipSpawnCount = 0;
    //上次霓虹之裂生成日期
    private long lastNeonSlipSpawnDay = -1;
    
    //各阶段定时置换间隔
    private static final int[] REPLACEMENT_INTERVALS = {200, 150, 100, 100};
    //最小置换数量
    private static final int[] MIN_REPLACEMENTS = {1, 4, 4, 8};
    //最大置换数量
    private static final int[] MAX_REPLACEMENTS = {5, 8, 12, 12};
    
    //实体生成计时器
    private int spawnTimer = 0;
    
    //定时生成执行间隔 (单位：tick)
    private static final int[] SPAWN_INTERVALS = {0, 600, 450, 800};
    //各阶段最大生成次数
    private static final int[] MAX_SPAWN_EXECUTIONS = {0, 3, 5, -1};
    //当前已执行生成次数
    private int currentSpawnExecutions = 0;
    //记录生成次数重置的日期
    private long lastSpawnResetDay = -1;
    //响应冷却计时器
    private int responseCooldownTimer = 0;
    
    //各阶段响应冷却时间（单位：tick）
    private static final int[] RESPONSE_COOLDOWNS = {400, 400, 400, 200};
    //事件响应生成数量
    private static final int[] RESPONSE_SPAWN_COUNTS = {2, 3, 4, 5};
    
    //道路生成状态 - 是否已生成道路
    private boolean hasGeneratedRoad = false;
    //道路生成计时器
    private int roadGenerationTimer = 0;
    //道路生成间隔
    private static final int ROAD_GENERATION_INTERVAL = 5;
    //当前道路生成进度
    private int currentRoadProgress = 0;
    private Direction roadDirection;    // 道路方向
    //道路生成宽度（格）
    private static final int ROAD_WIDTH = 5;
    //道路生成长度（格）
    private static final int ROAD_LENGTH = 50;
    //上一段道路的高度
    private int previousRoadHeight = -1;
    //支路生成计时器
    private int branchRoadTimer = 0;
    //支路生成间隔
    private static final int BRANCH_ROAD_GENERATION_INTERVAL = 5;
    //正在生成的支路
    private Map<BlockPos, BranchRoadData> activeBranches = new HashMap<>();
    //路灯对
    private List<LampPair> lampPairs = new ArrayList<>();

    //重建状态
    private boolean hasRebuilt = false;
    private long lastCheckDay = -1;
    private double rebuildProbability = 0.4;

    //逃跑状态
    private boolean isFleeing = false;
    private Direction fleeDirection = null;
    private int fleeTimer = 0;
    /**
     * 200 ticks, ten seconds at 20 ticks per second.
     */
    private static final int FLEE_DURATION = 200;
    private static final int FLEE_SPEED_BOOST_DURATION = 200;
    private double originalMovementSpeed = 0.0;
    private List<LivingEntity> hostileEntities = new ArrayList<>();
    private boolean fleeCooldown = false;
    private int fleeCooldownTimer = 0;
    /**
     * 400 ticks, twenty seconds, during which the cooldown flag stays set.
     */
    private static final int FLEE_COOLDOWN_DURATION = 400;
    private boolean isDying = false;

    //物品收集配置
    private static final int MAX_ITEM_TYPES = 5;
    private static final int PICKUP_RADIUS = 20;
    private static final int PULL_RADIUS = 4;
    private static final int TRACTION_INTERVAL = 5;
    //可拾取物品（首次使用时初始化）
    private static Set<Item> pickupItems = null;

    /**
     * Built on first call rather than at class load, so the registry object .get() calls run after
     * items are registered.
     */
    private static Set<Item> getPickupItems() {
        if (pickupItems == null) {
            pickupItems = new HashSet<>(Arrays.asList(new Item[]{ItemInit.NEON_TOKEN_INJUSTICE.get(),
                    ItemInit.NEON_TOKEN_MEMORY.get(), ItemInit.NEON_TOKEN_HEART.get(),
                    ItemInit.NEON_TOKEN_TIME.get(), ItemInit.NEON_TOKEN_OBSESSION.get()}));
        }
        return pickupItems;
    }

    //已收集的物品
    private final Map<ItemStack, Integer> collectedItems = new HashMap<>();
    private int tractionTimer = 0;
    //每个物品被牵引的时间
    private final Map<UUID, Integer> itemTractionTime = new HashMap<>();
    /**
     * Keyed by item entity UUID. 200 ticks is ten seconds at 20 ticks per second.
     */
    private static final int MAX_TRACTION_TIME = 200;
    private static final String TAG_COLLECTED_ITEMS = "CollectedItems";
    private static final String TAG_ITEM_TYPE = "ItemType";
    private static final String TAG_ITEM_COUNT = "ItemCount";

    //固定主路的Y高度
    private int fixedRoadHeight = -1;

    //任务系统
    private static final int MAX_TASKS = 5;
    private static final EntityDataAccessor<Integer> DATA_TASK_PROGRESS =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the task completion bits listed below.
     */
    private static final EntityDataAccessor<Byte> DATA_TASK_COMPLETED =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> DATA_TASK1_DEATH_COUNT =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135028_);
    //任务完成状态位
    private static final int TASK_1_COMPLETED = 1;
    /**
     * Each task owns one bit, 1 << (task - 1). All five set give 31, which fits in the synched
     * byte.
     */
    private static final int TASK_2_COMPLETED = 2;
    private static final int TASK_3_COMPLETED = 4;
    private static final int TASK_4_COMPLETED = 8;
    private static final int TASK_5_COMPLETED = 16;
    private static final int TASK1_REQUIRED_DEATHS = 25;
    private static final int TASK2_REQUIRED = 1;
    private int task2CheckTimer = 0;
    private static final int TASK2_CHECK_INTERVAL = 100;
    private static final int TASK3_REQUIRED_NEON_AFFINITY = 2;
    private int task3CheckTimer = 0;
    private static final int TASK3_CHECK_INTERVAL = 40;
    private static final int TASK4_REQUIRED = 0;
    private static final int TASK5_REQUIRED = 0;
    private static final String TAG_TASK_PROGRESS = "TaskProgress";
    private static final String TAG_TASK1_DEATH_COUNT = "Task1DeathCount";

    /**
     * Every synched field must be defined here before it is read or set. Head summoning starts
     * enabled, and the rebuild probability starts at 0.4 to match the plain field.
     */
    public NeonCradleEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false; // 保持物理碰撞
        
        //数据参数
        this.f_19804_.m_135372_(DATA_STAGE, 0);
        //移动状态
        this.f_19804_.m_135372_(DATA_IS_MOVING, false);
        //逃跑状态
        this.f_19804_.m_135372_(DATA_IS_FLEEING, false);
        //根系扎根状态
        this.f_19804_.m_135372_(DATA_IS_ROOTED, false);
        //可召唤头部状态（默认为true）
        this.f_19804_.m_135372_(DATA_CAN_SUMMON_HEAD, true);
        //收集完成
        this.f_19804_.m_135372_(DATA_COLLECTION_FULL, false);
        //重建概率
        this.f_19804_.m_135372_(DATA_REBUILD_PROBABILITY, 0.4F);
        //任务进度初始化
        this.f_19804_.m_135372_(DATA_TASK_PROGRESS, 0);
        //任务完成状态位
        this.f_19804_.m_135372_(DATA_TASK_COMPLETED, (byte) 0);
        //任务1死亡计数
        this.f_19804_.m_135372_(DATA_TASK1_DEATH_COUNT, 0);
    }
    
    /**
     * Stage indexes the four-entry per-stage arrays, so it must stay within 0 to 3.
     */
    public int getCurrentStage() {
        return this.f_19804_.m_135370_(DATA_STAGE);
    }
    
    public boolean isRooted() {
        return this.f_19804_.m_135370_(DATA_IS_ROOTED);
    }
    
    //获取可召唤头部状态
    public boolean canSummonHead() {
        return this.f_19804_.m_135370_(DATA_CAN_SUMMON_HEAD);
    }
    
    public double getRebuildProbability() {
        return this.f_19804_.m_135370_(DATA_REBUILD_PROBABILITY);
    }
    
    //设置重建概率
    private void setRebuildProbability(double probability) {
        // Stored as a float, so values round to float precision. For example, 0.4 reads back as
        // about 0.4000000059604645.
        this.f_19804_.m_135381_(DATA_REBUILD_PROBABILITY, (float) probability);
    }
    
    /**
     * Keep stage within 0 to 3; every per-stage array has exactly four entries.
     */
    private void setCurrentStage(int stage) {
        this.f_19804_.m_135381_(DATA_STAGE, stage);
    }
    
    public boolean isFleeing() {
        return this.f_19804_.m_135370_(DATA_IS_FLEEING);
    }
    
    private void setFleeing(boolean fleeing) {
        this.f_19804_.m_135381_(DATA_IS_FLEEING, fleeing);
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        // 500 health, speed 0.25, attack damage 1.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 500.0D)   //最大生命值为500
                .m_22268_(Attributes.f_22279_, 0.25D)    //移动速度
                .m_22268_(Attributes.f_22278_, 1.0D);   //攻击伤害1
    }
    
    /**
     * 主动检测移动状态并同步到客户端
     */
    private void updateMovementState() {
        // Client copies only read the synched value; the server decides it.
        if (!this.m_9236_().f_46443_) { // 只在服务端执行
            // 检测是否真的在移动
            boolean isMoving = isActuallyMoving();
            
            // 当移动状态发生变化时才更新，避免频繁的网络同步
            boolean wasMoving = this.f_19804_.m_135370_(DATA_IS_MOVING);
            // Writes only on change, so the client sees one update per start or stop.
            if (isMoving != wasMoving) {
                this.f_19804_.m_135381_(DATA_IS_MOVING, isMoving);
            }
        }
    }
    
    /**
     * 检测实体是否真的在移动（基于当前速度和目标路径）
     */
    private boolean isActuallyMoving() {
        // 检查当前速度
        if (this.m_20184_().m_82556_() < 0.001) {
            return false;
        }
        
        // 检查是否有活跃的寻路路径
        if (this.f_21344_ != null && !this.f_21344_.m_26571_()) {
            return true;
        }
        
        return false;
    }
    
    //获取移动状态
    public boolean isMoving() {
        return this.f_19804_.m_135370_(DATA_IS_MOVING);
    }
    
    /**
     * The parent tick runs first so AI and movement for this tick are done before the custom logic
     * reads position and velocity.
     */
    @Override
    public void m_8119_() {
        // 首先调用父类方法，确保所有AI正常工作
        super.m_8119_();

        // 时间校对逻辑（每tick检查）
        if (!m_9236_().f_46443_) {
            // Must come before any handler that compares days, so rollback cleanup is applied in
            // the same tick.
            validateAndCleanupTimeStates();
        }

        // 客户端在出现动画播放完后做标记
        if (this.m_9236_().f_46443_ && !hasPlayedAppear && this.f_19797_ >= 58) {
            hasPlayedAppear = true;
        }

        //记录当前位置到历史记录，用于检测原地转圈
        if (!this.m_9236_().f_46443_) { // 只在服务端执行
            // Keeps the last 20 positions, one per tick; the oldest is dropped first.
            this.previousPositions.add(this.m_20182_());
            if (this.previousPositions.size() > POSITION_HISTORY_SIZE) {
                this.previousPositions.remove(0);
            }
            
            // 如果正在逃跑，检查是否陷入困境
            if (this.isFleeing && !this.hostileEntities.isEmpty()) {
                if (this.isStuckInFlee()) {
                    // 如果陷入困境，立即更换方向
                    this.changeFleeDirection();
                }
            }
            
            // 如果处于逃跑状态且在水中，更新视线方向
            if (this.isFleeing && this.f_19797_ % 2 == 0) { // 每2tick检查一次
                // 检查是否在水中或部分在水中
                boolean isInWater = this.m_20069_() || this.isPartiallyInWater();
                if (isInWater) {
                    this.updateWaterFleeingLookDirection();
                }
            }
            
            // 处理逃跑冷却
            this.handleFleeCooldown();
        }
        
        // 主动检测并同步移动状态
        if (!this.m_9236_().f_46443_) {
            this.updateMovementState();

            // 处理逃跑逻辑
            this.handleFleeing();

            // 物品逻辑（只在服务端执行）
            if (!this.m_9236_().f_46443_) {
                this.handleItemTractionAndPickup();
            }

            // 如果正在逃跑，每5tick破坏周围方块
            if (this.isFleeing && this.f_19797_ % 5 == 0) {
                this.breakBlocksAround();
            }

            // 处理冷却计时器
            if (this.responseCooldownTimer > 0) {
                this.responseCooldownTimer--;
            }

            playCustomAmbientSound();

            //在存活第1个tick时执行一次初始置换
            if (this.f_19797_ == 1) {
                if (!this.hasPerformedInitialReplacement) {
                    //扫描并替换附近的方块
                    this.performInitialReplacement();

                    this.hasPerformedInitialReplacement = true;

                    // 标记初始置换已初始化
                    hasInitialReplacement = true;
                } else {
                    // 已执行过初始置换
                    hasInitialReplacement = true;
                }
            }

            // 每次心跳时都检查是否需要扩展阶段
            this.handleStageExpansion();

            this.handleBlockReplacement();

            //实体生成
            this.handleEntitySpawning();
            //生成主路
            this.handleRoadGeneration();
            //生成支路
            this.handleBranchRoadGeneration();

            //每日重置生成计数
            this.resetDailySpawnCount();

            //检查道路尽头是否需要重建
            if (!this.hasRebuilt) {
                this.checkRoadEndForRebuild();
            }

            // 检测村庄损坏计数（任务2）
            //非服务端不执行
            if (!this.m_9236_().f_46443_ && this.getCurrentStage() == 3) {
                //增加计时器
                task2CheckTimer++;

                // 每100tick检测一次村庄损坏情况
                if (task2CheckTimer >= TASK2_CHECK_INTERVAL) {
                    task2CheckTimer = 0;

                    //任务2未完成且满足条件时完成任务
                    if (!isTaskCompleted(1) && isTaskConditionMet(1)) {
                        executeTaskCompletion(1);
                    }
                }
            }

            // 检测霓虹亲和度（任务3）
            //非服务端不执行
            if (!this.m_9236_().f_46443_ && this.getCurrentStage() == 3) {
                //增加计时器
                task3CheckTimer++;

                // 每40tick检测一次玩家霓虹亲和度
                if (task3CheckTimer >= TASK3_CHECK_INTERVAL) {
                    task3CheckTimer = 0;

                    //任务未完成且满足条件时完成任务
                    if (!isTaskCompleted(2) && isTaskConditionMet(2)) {
                        executeTaskCompletion(2);
                    }
                }
            }

            //霓虹亲和度降到0时爆炸并移除自身
            if (!this.m_9236_().f_46443_ && this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null && this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_() <= 0.0D) {
                Level.ExplosionInteraction explosionInteraction = Level.ExplosionInteraction.BLOCK;
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 5.0F, explosionInteraction);

                // The rest of this tick still runs after discard, so the rooted and head flags
                // below are still written.
                this.m_146870_();
            }

            // 阶段1及以上进入扎根状态
            boolean isRooted = this.getCurrentStage() >= 1;
            this.f_19804_.m_135381_(DATA_IS_ROOTED, isRooted);

            // 检查可召唤头部状态：没有重建且附近没有霓虹头
            boolean canSummonHead = !this.hasRebuilt && !this.hasNeonHeadNearby();
            this.f_19804_.m_135381_(DATA_CAN_SUMMON_HEAD, canSummonHead);
        }
    }

    
    private static class BranchRoadData {
        BlockPos startPos;      // 支路起点
        Direction direction;    // 支路方向
        int progress;          // 生成进度
        boolean hasGeneratedEndStructure; // 是否已生成尽头结构
        
        /**
         * A branch starts with no progress and no end structure.
         */
        BranchRoadData(BlockPos startPos, Direction direction) {
            this.startPos = startPos;
            this.direction = direction;
            this.progress = 0;
            this.hasGeneratedEndStructure = false;
        }
    }
    
    
    //处理逃跑冷却
    private void handleFleeCooldown() {
        // Counts down once per server tick and clamps at zero when the cooldown ends.
        if (!this.fleeCooldown) return;
        
        this.fleeCooldownTimer--;
        if (this.fleeCooldownTimer <= 0) {
            this.fleeCooldown = false;
            this.fleeCooldownTimer = 0;
        }
    }
    
    // 检查方块硬度是否小于2
    private boolean isBlockHardnessBreakable(BlockState state) {
        // 检查方块硬度
        float hardness = state.m_60800_(this.m_9236_(), this.m_20183_());
        
        // Negative hardness marks an unbreakable block, so only blocks from 0 up to just under 2
        // pass. Hardness is read at the entity's own position, not the block's.
        return hardness < 2.0f && hardness >= 0.0f;
    }
    
    /**
     * Converts day time into a day number (24000 ticks per day) and returns 0 on the client. If
     * time went backwards it resyncs and raises the flag. A forward jump of more than one day
     * advances the stored time by only one day per call. For example, with last 24000 and current
     * 96000 the first call returns day 2 and the next returns day 3, catching up one day at a
     * time.
     */
    private long getSafeCurrentDay() {
        if (this.m_9236_() == null || this.m_9236_().f_46443_) {
            return 0; // 客户端返回0
        }
        
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        long currentDayTime = serverLevel.m_46468_();
        long currentDay = currentDayTime / 24000L;
        
        // 初始化
        if (lastValidDayTime == -1) {
            lastValidDayTime = currentDayTime;
            return currentDay;
        }
        
        // 检测时间倒退
        if (currentDayTime < lastValidDayTime) {
            // Unlike validateAndCleanupTimeStates, this path raises the flag but does not reset
            // the daily counters.
            isTimeBackwardDetected = true;
            lastValidDayTime = currentDayTime;
            return currentDay;
        }
        
        // 检测异常跳跃
        long timeDifference = currentDayTime - lastValidDayTime;
        // The jump case leaves lastValidDayTime behind the real clock, so the returned day can lag
        // the world's day until enough calls have caught up.
        if (timeDifference > 24000L) {
            isTimeBackwardDetected = false; // 不算作倒退
            lastValidDayTime += 24000L; // 只前进一天
            return lastValidDayTime / 24000L;
        }
        
        // 正常更新
        isTimeBackwardDetected = false;
        lastValidDayTime = currentDayTime;
        return currentDay;
    }
    
    private void cleanupBackwardTimeStates(long currentDay) {
        // 清理所有与时间相关的状态
        lastExpansionDay = currentDay;
        lastSpawnDay = currentDay;
        lastNeonLanternSpawnDay = currentDay;
        lastNeonSlipSpawnDay = currentDay;
        lastSpawnResetDay = currentDay;
        lastCheckDay = currentDay;
        
        // 重置计数器
        todaySpawnCount = 0;
        todayNeonLanternSpawnCount = 0;
        todayNeonSlipSpawnCount = 0;
        currentSpawnExecutions = 0;
    }
    
    /**
     * Runs every server tick before any day-based logic. The first run stamps every last-day field
     * with today, so a newly spawned or newly loaded entity never counts the current day as
     * already passed.
     */
    private void validateAndCleanupTimeStates() {
        if (this.m_9236_() == null || this.m_9236_().f_46443_) {
            return;
        }
        
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        long currentDayTime = serverLevel.m_46468_();
        long currentDay = currentDayTime / 24000L;
        
        // 初始化状态
        if (lastValidDayTime == -1) {
            lastValidDayTime = currentDayTime;
            lastExpansionDay = currentDay;
            lastSpawnDay = currentDay;
            lastNeonLanternSpawnDay = currentDay;
            lastNeonSlipSpawnDay = currentDay;
            lastSpawnResetDay = currentDay;
            lastCheckDay = currentDay;
            return;
        }
        
        // 检测时间倒退
        if (currentDayTime < lastValidDayTime) {
            isTimeBackwardDetected = true;
            cleanupBackwardTimeStates(currentDay);
            lastValidDayTime = currentDayTime;
            return;
        }
        
        // 正常更新
        isTimeBackwardDetected = false;
        lastValidDayTime = currentDayTime;
    }
    
    /**
     * Validates first so a time rollback is cleaned up before any caller compares days. Returns 0
     * on the client.
     */
    private long getCurrentDayWithCleanup() {
        validateAndCleanupTimeStates();
        
        if (this.m_9236_() == null || this.m_9236_().f_46443_) {
            return 0;
        }
        
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        return serverLevel.m_46468_() / 24000L;
    }
    
    /**
     * Strictly greater, so a last day equal to today means no day has passed, including right
     * after a rollback cleanup.
     */
    private boolean hasDayPassed(long lastDay) {
        long currentDay = getCurrentDayWithCleanup();
        
        return currentDay > lastDay;
    }
    
    //检查方块是否是房屋柱支撑方块
    private boolean isHouseSupportBlock(Block block) {
        return block == Blocks.f_50387_ || block == Blocks.f_50222_ || block == Blocks.f_50194_;
    }
    
    //蛙明灯颜色
    private static final Block[] FROGLIGHT_COLORS = {
            Blocks.f_220859_,
            Blocks.f_220861_,
            Blocks.f_220860_
    };
    
    private static class LampPair {
        BlockPos leftLamp;
        BlockPos rightLamp;
        int leftConsecutiveCount; // 左侧连续计数
        int rightConsecutiveCount; // 右侧连续计数
        
        LampPair(BlockPos leftLamp, BlockPos rightLamp) {
            this.leftLamp = leftLamp;
            this.rightLamp = rightLamp;
            this.leftConsecutiveCount = 1; // 初始为1
            this.rightConsecutiveCount = 1; // 初始为1
        }
    }

    
    private static final Random RANDOM = new Random();
    
    
    //是否已经进行过初始置换
    private boolean hasInitialReplacement = false;

}
