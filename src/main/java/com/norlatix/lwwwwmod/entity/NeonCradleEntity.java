/*
 * Runs a large, server-driven mob that grows through stages 0 to 3 as in-game days pass. While it
 * grows, it converts nearby blocks, spawns companion entities, collects up to five token item
 * types and paves a road that ends in a new copy of itself. The tick method m_8119_ drives all of
 * this on the server in a fixed order each tick. That order is: day-clock check, flee handling,
 * item traction, block replacement, timed spawning, main-road and branch-road building, rebuild
 * checks, task polling. Stage, flee, rooted, head, collection-full, rebuild chance, task bits and
 * the task-0 death count live in synched data so the client and the GeckoLib controller can read
 * them; the rest lives in fields saved by m_7380_ and read back by m_7378_. A static Forge handler
 * counts qualifying deaths within 32 blocks toward task 0 of every stage-3 instance.
 */
package com.norlatix.lwwwwmod.entity;
import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.norlatix.lwwwwmod.init.ItemInit;
import com.norlatix.lwwwwmod.init.SoundInit;
import com.norlatix.lwwwwmod.util.BlockHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Forge-bus subscription reaches only the static onLivingDeath handler. All instance behaviour
 * runs from the entity's own overridden methods, with m_8119_ as the hub.
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {

    
    //当前阶段
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135028_);
    
    // 同步的移动状态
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
    
    // 收集物品是否已满（同步到客户端）
    //收集已满状态
    private static final EntityDataAccessor<Boolean> DATA_COLLECTION_FULL =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135035_);
    
    //重建概率
    private static final EntityDataAccessor<Float> DATA_REBUILD_PROBABILITY =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135029_);

    // NBT数据标签
    private static final String TAG_IS_MOVING = "IsMoving";
    /**
     * These names match the string literals that m_7380_ and m_7378_ write and read. Those two
     * methods use the literals directly, so renaming a constant here leaves the stored keys
     * unchanged.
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
    
    // 时间状态监控
    // 上一次有效的时间值
    // 时间校对相关字段
    private long lastValidDayTime = -1; // 上一个有效的游戏内时间（ticks形式）
    // 时间倒退检测标志
    private boolean isTimeBackwardDetected = false; // 时间倒退标志

    /**
     * More key names mirrored as literals in the save code. LastValidDayTime is persisted so that,
     * after a reload, validateAndCleanupTimeStates does not repeat its first-seen seeding of every
     * day marker.
     */
    private static final String TAG_LAST_VALID_DAY_TIME = "LastValidDayTime";
    private static final String TAG_IS_TIME_BACKWARD_DETECTED = "IsTimeBackwardDetected";
    private static final String TAG_TODAY_NEON_SLIP_SPAWN_COUNT = "TodayNeonSlipSpawnCount";
    private static final String TAG_LAST_NEON_SLIP_SPAWN_DAY = "LastNeonSlipSpawnDay";
    private static final String TAG_HAS_PERFORMED_INITIAL_REPLACEMENT = "HasPerformedInitialReplacement";
    private static final String TAG_ROAD_GENERATION_STARTED = "RoadGenerationStarted";
    
    // GeckoLib 动画缓存
    //GeckoLib 动画支持
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 动画定义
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
    /**
     * This stays true once a direction is picked, so a later null direction ends the road instead
     * of restarting it.
     */
    // 道路生成是否已开始
    //道路生成是否已开始
    private boolean roadGenerationStarted = false;
    // 位置历史记录
    /**
     * The oldest entry is index 0. isStuckInFlee needs 20 entries, and changeFleeDirection clears
     * the list so the stuck test starts over.
     */
    // 记录最近的几个位置，用于检测原地转圈
    private List<Vec3> previousPositions = new ArrayList<>();
    // 记录位置历史的最大长度
    private static final int POSITION_HISTORY_SIZE = 20;

    // 出场动画播放状态
    // 标记是否已经播放过一次出场动画
    //是否已播放出现动画
    private boolean hasPlayedAppear = false;

    // 生成属性
    //每日生成数量
    private int todaySpawnCount = 0;
    /**
     * -1L marks no day recorded yet.
     */
    //上次生成日期
    private long lastSpawnDay = -1;
    //上次扩展日期
    private long lastExpansionDay = -1;
    //方块置换计时器
    private int replacementTimer = 0;
    
	/**
	 * Per-stage tables. For example, stage 2 replaces every 100 ticks, choosing 4..12 blocks
	 * within radius 37.
	 */
    //阶段半径配置
    private static final int[] STAGE_RADIUS = {12, 25, 37, 50};
    //每日霓虹灯生成数量上限
    private static final int MAX_NEON_LANTERN_SPAWN_PER_DAY = 4;
    // 新霓虹灯生成相关属性
    //追踪当日霓虹灯生成数量
    private int todayNeonLanternSpawnCount = 0;
    //上次霓虹灯生成日期
    private long lastNeonLanternSpawnDay = -1;
    
    //每日霓虹之裂生成数量上限
    private static final int MAX_NEON_SLIP_SPAWN_PER_DAY = 3;
    // 霓虹滑行生成相关属性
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
    
    // 高级生成调度器变量
    // 生成计时器
    //实体生成计时器
    private int spawnTimer = 0;
    
    //定时生成执行间隔 (单位：tick)
    private static final int[] SPAWN_INTERVALS = {0, 600, 450, 800};
    //各阶段最大生成次数
    private static final int[] MAX_SPAWN_EXECUTIONS = {0, 3, 5, -1};
    // 当前阶段已执行生成次数
    //当前已执行生成次数
    private int currentSpawnExecutions = 0;
    //记录生成次数重置的日期
    private long lastSpawnResetDay = -1;
    // 攻击和恢复属性
    //响应冷却计时器
    private int responseCooldownTimer = 0;
    
    //各阶段响应冷却时间（单位：tick）
    private static final int[] RESPONSE_COOLDOWNS = {400, 400, 400, 200};
    //事件响应生成数量
    private static final int[] RESPONSE_SPAWN_COUNTS = {2, 3, 4, 5};
    
    // 道路生成状态变量
    //道路生成状态 - 是否已生成道路
    private boolean hasGeneratedRoad = false;
    //道路生成计时器
    private int roadGenerationTimer = 0;
    //道路生成间隔
    private static final int ROAD_GENERATION_INTERVAL = 5;
    // 当前铺路进度
    //当前道路生成进度
    private int currentRoadProgress = 0;
    /**
     * Set elsewhere; the lamp-pair spacing check and the choice of axis in getBranchDirection both
     * depend on whether it is NORTH/SOUTH or EAST/WEST.
     */
    // 记录道路方向
    private Direction roadDirection;    // 道路方向
    //道路生成宽度（格）
    private static final int ROAD_WIDTH = 5;
    //道路生成长度（格）
    private static final int ROAD_LENGTH = 50;
    // 记录上一段的高度，-1表示未初始化
    // 记录前一个道路方块的高度
    //上一段道路的高度
    private int previousRoadHeight = -1;
    //支路生成计时器
    private int branchRoadTimer = 0;
    //支路生成间隔
    private static final int BRANCH_ROAD_GENERATION_INTERVAL = 5;
    /**
     * Keyed by each branch's start position, so a second branch with the same start replaces the
     * first one's progress.
     */
    //正在生成的支路
    private Map<BlockPos, BranchRoadData> activeBranches = new HashMap<>();
    //路灯对
    private List<LampPair> lampPairs = new ArrayList<>();

    //重建状态
    private boolean hasRebuilt = false;
    /**
     * Day index (world day time / 24000) of the last rebuild check. The first server tick's
     * day-clock seeding overwrites the -1, so checkRoadEndForRebuild normally finds a real day
     * here.
     */
    private long lastCheckDay = -1;
    /**
     * Chance of a rebuild at each daily roll. A miss adds 0.2, capped at 1.0, so the sequence runs
     * 0.4, 0.6, 0.8, 1.0; a hit resets it to 0.4. The value is copied into
     * DATA_REBUILD_PROBABILITY for clients and saved as RebuildProbability.
     */
    private double rebuildProbability = 0.4;

    // 逃跑状态
    // 逃跑系统相关属性
    //逃跑状态
    private boolean isFleeing = false;
    /**
     * Cardinal direction currently fled toward, null outside a flee. chooseFleeDirection and
     * changeFleeDirection pick it on land; handleWaterFleeing overwrites it each tick from the
     * swimming heading.
     */
    private Direction fleeDirection = null;
    /**
     * Ticks since the flee (re)started. handleFleeing hands control to checkStopFleeing when it
     * reaches 200. That call either ends the flee or, if threats remain, sets the timer back to 0.
     */
    private int fleeTimer = 0;
    /**
     * The flee code compares against the literal 200 in handleFleeing and checkStopFleeing.
     * Changing these two constants alone does not change flee timing.
     */
    private static final int FLEE_DURATION = 200;
    private static final int FLEE_SPEED_BOOST_DURATION = 200;
    /**
     * Movement speed value read in startFleeing just before it is doubled, and written back by
     * stopFleeing. It is saved as OriginalAttributes, so a flee that spans a reload can still
     * restore the speed.
     */
    private double originalMovementSpeed = 0.0;
    // 敌对实体列表
    private List<LivingEntity> hostileEntities = new ArrayList<>();
    /**
     * Set by stopFleeing for 400 ticks; handleFleeCooldown counts fleeCooldownTimer down each tick
     * and clears the flag at 0. While it is set, startFleeing returns at once and m_6469_ skips
     * its flee trigger.
     */
    private boolean fleeCooldown = false;
    private int fleeCooldownTimer = 0;
    private static final int FLEE_COOLDOWN_DURATION = 400;
    // 添加标志位，防止重复执行死亡处理
    private boolean isDying = false;

    //物品收集配置
    private static final int MAX_ITEM_TYPES = 5;
    /**
     * handleItemTractionAndPickup and pickupNearbyItems use the literals 20, 4 and 5 directly.
     * Changing these constants alone does not change pull radius, pickup radius or pull interval.
     */
    private static final int PICKUP_RADIUS = 20;
    private static final int PULL_RADIUS = 4;
    private static final int TRACTION_INTERVAL = 5;
    //可拾取物品（首次使用时初始化）
    private static Set<Item> pickupItems = null;

    /**
     * Fills the static set of the five token items on its first call, so the ItemInit get() calls
     * run then and not when the class loads. The set is shared by every instance and is not
     * rebuilt afterwards.
     */
    private static Set<Item> getPickupItems() {
        if (pickupItems == null) {
            pickupItems = new HashSet<>(Arrays.asList(new Item[]{ItemInit.NEON_TOKEN_INJUSTICE.get(),
                    ItemInit.NEON_TOKEN_MEMORY.get(), ItemInit.NEON_TOKEN_HEART.get(),
                    ItemInit.NEON_TOKEN_TIME.get(), ItemInit.NEON_TOKEN_OBSESSION.get()}));
        }
        return pickupItems;
    }

    /**
     * Holds at most 5 entries, one per item type. Every duplicate check scans the keys by item
     * type rather than using a map lookup.
     */
    // 收集的物品及其数量
    // 物品收集相关属性
    //已收集的物品
    private final Map<ItemStack, Integer> collectedItems = new HashMap<>();
    //物品牵引计时器
    private int tractionTimer = 0;
    //拉取时间
    // 物品牵引时间跟踪
    //每个物品被牵引的时间
    private final Map<UUID, Integer> itemTractionTime = new HashMap<>();
    /**
     * pullItemsInRadius adds one to an item's counter per pull pass, and passes run every 5 ticks.
     * An item still being pulled at the literal 200th pass is grabbed by force, about 1000 ticks
     * after its first pull.
     */
    private static final int MAX_TRACTION_TIME = 200;
    private static final String TAG_COLLECTED_ITEMS = "CollectedItems";
    private static final String TAG_ITEM_TYPE = "ItemType";
    private static final String TAG_ITEM_COUNT = "ItemCount";

    /**
     * Every branch piece is placed at this y, whatever the terrain at the branch position.
     */
    //固定主路的Y高度
    private int fixedRoadHeight = -1;

    //任务系统
    private static final int MAX_TASKS = 5;
    /**
     * Defined and initialised to 0 in the constructor. The TaskProgress save key stores the
     * DATA_TASK_COMPLETED bitmask, not this value.
     */
    private static final EntityDataAccessor<Integer> DATA_TASK_PROGRESS =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135028_);
    //任务完成情况存储
    private static final EntityDataAccessor<Byte> DATA_TASK_COMPLETED =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135027_);
    //任务1专用：死亡计数存储
    private static final EntityDataAccessor<Integer> DATA_TASK1_DEATH_COUNT =
            SynchedEntityData.m_135353_(NeonCradleEntity.class, EntityDataSerializers.f_135028_);
    //任务完成状态位
    private static final int TASK_1_COMPLETED = 1;
    /**
     * Bit values equal to 1 << taskIndex for indices 0 to 4, e.g. index 2 has value 4.
     * isTaskCompleted and markTaskCompleted compute these masks on the fly rather than reading the
     * constants.
     */
    private static final int TASK_2_COMPLETED = 2;
    private static final int TASK_3_COMPLETED = 4;
    private static final int TASK_4_COMPLETED = 8;
    private static final int TASK_5_COMPLETED = 16;
    /**
     * Deaths needed for task index 0. getTask1RequiredDeaths, the two death counters and
     * getTaskDisplayInfo all use the literal 25.
     */
    private static final int TASK1_REQUIRED_DEATHS = 25;
    private static final int TASK2_REQUIRED = 1;
    // 任务进度检查计时器
    private int task2CheckTimer = 0;
    private static final int TASK2_CHECK_INTERVAL = 100;
    /**
     * Task index 2 compares this entity's own neon affinity against the literal 2.0, not a
     * player's value.
     */
    private static final int TASK3_REQUIRED_NEON_AFFINITY = 2;
    private int task3CheckTimer = 0;
    private static final int TASK3_CHECK_INTERVAL = 40;
    private static final int TASK4_REQUIRED = 0;
    private static final int TASK5_REQUIRED = 0;
    /**
     * TaskProgress holds the task bitmask widened to an int. Task1DeathCount holds the synched
     * death counter for task index 0.
     */
    private static final String TAG_TASK_PROGRESS = "TaskProgress";
    private static final String TAG_TASK1_DEATH_COUNT = "Task1DeathCount";

    /**
     * Defines every synched data slot with its default value. Each accessor read by the getters
     * below must be defined here before any read, or the read fails. DATA_CAN_SUMMON_HEAD starts
     * true and the rebuild chance starts at 0.4, matching rebuildProbability.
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
     * Stage read from synched data, so it works on both sides. Callers use it to index the
     * per-stage tables of length 4, so it has to stay within 0 to 3.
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
    
    /**
     * Returns the synched float widened to double, so it carries float precision, not the exact
     * double held in rebuildProbability.
     */
    public double getRebuildProbability() {
        return this.f_19804_.m_135370_(DATA_REBUILD_PROBABILITY);
    }
    
    //设置重建概率
    private void setRebuildProbability(double probability) {
        this.f_19804_.m_135381_(DATA_REBUILD_PROBABILITY, (float) probability);
    }
    
    /**
     * Writes only the synched stage. handleStageExpansion and increaseStage also reset
     * currentSpawnExecutions and lastExpansionDay alongside it; spawnCradleAtRoadEnd sets it on a
     * new entity before spawning.
     */
    private void setCurrentStage(int stage) {
        this.f_19804_.m_135381_(DATA_STAGE, stage);
    }
    
    public boolean isFleeing() {
        return this.f_19804_.m_135370_(DATA_IS_FLEEING);
    }
    
    /**
     * Mirrors the flag for clients and the animation controller. Server logic reads the isFleeing
     * field, so startFleeing, stopFleeing and m_7378_ set both copies together.
     */
    private void setFleeing(boolean fleeing) {
        this.f_19804_.m_135381_(DATA_IS_FLEEING, fleeing);
    }
    
    /**
     * Adds three attributes on top of Mob's defaults: 500 max health, 0.25 movement speed and 1
     * attack damage. startFleeing doubles the speed value to 0.5 for the duration of a flee.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 500.0D)   //最大生命值为500
                .m_22268_(Attributes.f_22279_, 0.25D)    //移动速度
                .m_22268_(Attributes.f_22278_, 1.0D);   //攻击伤害1
    }
    
    /**
     * 主动检测移动状态并同步到客户端
     */
    private void updateMovementState() {
        // Called every server tick, and also from startFleeing and stopFleeing, so the synched
        // moving flag changes in the same tick a flee begins or ends.
        if (!this.m_9236_().f_46443_) { // 只在服务端执行
            // 检测是否真的在移动
            boolean isMoving = isActuallyMoving();
            
            // 当移动状态发生变化时才更新，避免频繁的网络同步
            boolean wasMoving = this.f_19804_.m_135370_(DATA_IS_MOVING);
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
            // Counts as moving only when squared velocity is at least 0.001 and navigation
            // (f_21344_) still has an unfinished path. Knockback or falling with no path leaves
            // the flag false.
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
     * Order matters here. The day clock is validated first, so every later day comparison this
     * tick sees cleaned markers. The position history is appended before the stuck test reads it.
     * Stage expansion runs before block replacement, so a stage raised today already sets this
     * tick's radius and counts.
     */
    @Override
    public void m_8119_() {
        // 首先调用父类方法，确保所有AI正常工作
        super.m_8119_();

        // 时间校对逻辑（每tick检查）
        if (!m_9236_().f_46443_) {
            // A backward clock jump resets every day marker and daily counter to the new day.
            // Without that, the "current day > marker" tests would stay false until the clock
            // caught up.
            validateAndCleanupTimeStates();
        }

        // 客户端在出现动画播放完后做标记
        if (this.m_9236_().f_46443_ && !hasPlayedAppear && this.f_19797_ >= 58) {
            // The client marks the appear animation done after 58 ticks, the same threshold the
            // animation controller uses to stop playing it.
            hasPlayedAppear = true;
        }

        //记录当前位置到历史记录，用于检测原地转圈
        if (!this.m_9236_().f_46443_) { // 只在服务端执行
            // Rolling window of the last 20 positions, oldest at index 0. Because the current
            // position is appended first, isStuckInFlee compares now against the position 19 ticks
            // ago.
            this.previousPositions.add(this.m_20182_());
            if (this.previousPositions.size() > POSITION_HISTORY_SIZE) {
                this.previousPositions.remove(0);
            }
            
            // 如果正在逃跑，检查是否陷入困境
            if (this.isFleeing && !this.hostileEntities.isEmpty()) {
                // Covers both land and water flight. continueFleeing repeats this test on land and
                // also clears blocks when it triggers.
                if (this.isStuckInFlee()) {
                    // 如果陷入困境，立即更换方向
                    this.changeFleeDirection();
                }
            }
            
            // 如果处于逃跑状态且在水中，更新视线方向
            if (this.isFleeing && this.f_19797_ % 2 == 0) { // 每2tick检查一次
                // 检查是否在水中或部分在水中
                boolean isInWater = this.m_20069_() || this.isPartiallyInWater();
                // Even ticks only. handleFleeing already turns the body on every tick in water, so
                // this is an extra turn step on those ticks.
                if (isInWater) {
                    this.updateWaterFleeingLookDirection();
                }
            }
            
            // 处理逃跑冷却
            this.handleFleeCooldown();
        }
        
        // 主动检测并同步移动状态
        if (!this.m_9236_().f_46443_) {
            // Movement sync runs before flee handling, so the flag reflects motion from the
            // previous tick's steering.
            this.updateMovementState();

            // 处理逃跑逻辑
            this.handleFleeing();

            // 物品逻辑（只在服务端执行）
            if (!this.m_9236_().f_46443_) {
                // The inner server test repeats the outer one and is always true at this point.
                this.handleItemTractionAndPickup();
            }

            // 如果正在逃跑，每5tick破坏周围方块
            if (this.isFleeing && this.f_19797_ % 5 == 0) {
                // While fleeing, soft blocks around the body are cleared every 5 ticks, up to 20
                // per call. This is on top of the clears run when a flee starts, restarts or gets
                // stuck.
                this.breakBlocksAround();
            }

            // 处理冷却计时器
            if (this.responseCooldownTimer > 0) {
                // Counts the damage-response cooldown down by one per tick. m_6469_ only triggers
                // the spawn response when it is 0.
                this.responseCooldownTimer--;
            }

            // Fires when the entity's age is a multiple of 2000 ticks, i.e. once every 100 seconds
            // at 20 ticks per second.
            playCustomAmbientSound();

            //在存活第1个tick时执行一次初始置换
            if (this.f_19797_ == 1) {
                // Age 1 is the first tick this object runs. hasPerformedInitialReplacement is
                // saved, so if the age count starts over after a reload, the conversion does not
                // repeat.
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

            // Block replacement runs every tick, but acts only when its timer reaches the stage
            // interval.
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
                // The rebuild is one-shot: hasRebuilt is saved and, once true, rebuild checks stop
                // for good.
                this.checkRoadEndForRebuild();
            }

            // 检测村庄损坏计数（任务2）
            //非服务端不执行
            if (!this.m_9236_().f_46443_ && this.getCurrentStage() == 3) {
                //增加计时器
                task2CheckTimer++;

                // 每100tick检测一次村庄损坏情况
                if (task2CheckTimer >= TASK2_CHECK_INTERVAL) {
                    // Task index 1, the moon task, is polled every 100 ticks in stage 3 only. A
                    // qualifying night is noticed within about 5 seconds.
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
                    // Task index 2 is polled every 40 ticks in stage 3 only, reading this entity's
                    // own neon affinity.
                    task3CheckTimer = 0;

                    //任务未完成且满足条件时完成任务
                    if (!isTaskCompleted(2) && isTaskConditionMet(2)) {
                        executeTaskCompletion(2);
                    }
                }
            }

            //霓虹亲和度降到0时爆炸并移除自身
            if (!this.m_9236_().f_46443_ && this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null && this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_() <= 0.0D) {
                // With the affinity attribute present and its value at 0 or below, a radius-5
                // explosion of interaction type BLOCK goes off at the entity's position, then the
                // entity is removed. The rest of this tick still runs after the removal.
                Level.ExplosionInteraction explosionInteraction = Level.ExplosionInteraction.BLOCK;
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 5.0F, explosionInteraction);

                this.m_146870_();
            }

            // 阶段1及以上进入扎根状态
            boolean isRooted = this.getCurrentStage() >= 1;
            // Written every tick. The synched setter only marks data for sending when the value
            // actually changes, so repeated equal writes cost no traffic.
            this.f_19804_.m_135381_(DATA_IS_ROOTED, isRooted);

            // 检查可召唤头部状态：没有重建且附近没有霓虹头
            boolean canSummonHead = !this.hasRebuilt && !this.hasNeonHeadNearby();
            // The head may be summoned only before a rebuild and with no NeonHeadEntity within 200
            // blocks. That search covers a 400-block cube, and handleItemTractionAndPickup runs
            // the same search every tick.
            this.f_19804_.m_135381_(DATA_CAN_SUMMON_HEAD, canSummonHead);
        }
    }

    
    // 分支道路数据类
    // 侧向分支道路数据类
    private static class BranchRoadData {
        /**
         * One branch road being laid. handleBranchRoadGeneration lays the segment at the current
         * progress and then increments it. When progress reaches 15 (segments 0 to 14), it builds
         * the end room once and removes the entry.
         */
        BlockPos startPos;      // 支路起点
        Direction direction;    // 支路方向
        int progress;          // 生成进度
        boolean hasGeneratedEndStructure; // 是否已生成尽头结构
        
        BranchRoadData(BlockPos startPos, Direction direction) {
            this.startPos = startPos;
            this.direction = direction;
            this.progress = 0;
            this.hasGeneratedEndStructure = false;
        }
    }
    
    
    //处理逃跑冷却
    private void handleFleeCooldown() {
        // Counts the cooldown down by one per tick from 400. At 0 or below it clears both the flag
        // and the timer, so a new flee can start.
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
        
        // Hardness is measured with this entity's position, not the block's. Accepted range is 0
        // <= hardness < 2; negative hardness, which marks unbreakable blocks, is excluded.
        return hardness < 2.0f && hardness >= 0.0f;
    }
    
    /**
     * Returns day = day time / 24000 while tracking lastValidDayTime. A backward move sets the
     * flag and follows the clock. A gap above one day advances the stored time by exactly 24000:
     * from 72100 to 168100 it stores 96100 and returns day 4, not 7. Because
     * validateAndCleanupTimeStates stores the time earlier each tick, the gap seen here is usually
     * zero.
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
            // On the first call there is nothing to compare against, so it only records the time.
            lastValidDayTime = currentDayTime;
            return currentDay;
        }
        
        // 检测时间倒退
        if (currentDayTime < lastValidDayTime) {
            isTimeBackwardDetected = true;
            lastValidDayTime = currentDayTime;
            return currentDay;
        }
        
        // 检测异常跳跃
        long timeDifference = currentDayTime - lastValidDayTime;
        // A jump of more than 24000 ticks is not counted as a backward move; only one day is
        // credited on this call.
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
    
    /**
     * Called after a backward jump. It sets every day marker to the new day and clears the daily
     * counters. Example: after time is set from day 10 back to day 2, markers at 10 would block
     * every "day > marker" test until day 11; resetting them to 2 lets normal daily behaviour
     * resume from day 3.
     */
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
     * Runs every server tick, inside getCurrentDayWithCleanup, and after loading. The first call
     * seeds every day marker with today, so nothing counts as a new day yet. Later calls act only
     * on a backward jump. Forward jumps need no handling here because each daily check stores the
     * new day and so advances at most once per change.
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
            // A backward jump clears the markers, then stores the new time so the next tick
            // compares against it.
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
     * Revalidates before reading, so several calls in one tick each rerun the check. On the
     * client, or with no level, it reports day 0.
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
     * Strictly greater: with lastDay 4, it is true from day 5 on.
     */
    private boolean hasDayPassed(long lastDay) {
        long currentDay = getCurrentDayWithCleanup();
        
        return currentDay > lastDay;
    }
    
    //检查方块是否是房屋柱支撑方块
    private boolean isHouseSupportBlock(Block block) {
        // These are the three block types the road-support code places: f_50387_ fill under the
        // surface, f_50222_ pillars and f_50194_ stairs. Platforms detect them so they can build
        // down through earlier road work.
        return block == Blocks.f_50387_ || block == Blocks.f_50222_ || block == Blocks.f_50194_;
    }
    
    //蛙明灯颜色
    private static final Block[] FROGLIGHT_COLORS = {
            Blocks.f_220859_,
            Blocks.f_220861_,
            Blocks.f_220860_
    };
    
    // 灯对追踪类
    private static class LampPair {
        /**
         * Tracks one pair of street lamps across the road. checkForBranchRoadGeneration compares
         * later lamps against leftLamp to decide whether they continue a run.
         */
        BlockPos leftLamp;
        BlockPos rightLamp;
        /**
         * Both counts start at 1 because a newly created pair already counts itself.
         */
        // 左侧连续路灯数量
        int leftConsecutiveCount; // 左侧连续计数
        // 右侧连续路灯数量
        int rightConsecutiveCount; // 右侧连续计数
        
        LampPair(BlockPos leftLamp, BlockPos rightLamp) {
            this.leftLamp = leftLamp;
            this.rightLamp = rightLamp;
            this.leftConsecutiveCount = 1; // 初始为1
            this.rightConsecutiveCount = 1; // 初始为1
        }
    }

    
    //随机数生成器
    // 静态随机数生成器
    /**
     * Shared by every instance.
     */
    // 随机数生成器
    private static final Random RANDOM = new Random();
    
    
    // 标记是否完成初始替换
    //是否已经进行过初始置换
    private boolean hasInitialReplacement = false;



        /**
         * Task state is a byte bitmask in synched data; bit i set means task index i is done. For
         * example, 5 (binary 101) means indices 0 and 2 are complete.
         */
        private byte getTaskCompleted() {
            return this.f_19804_.m_135370_(DATA_TASK_COMPLETED);
        }

        /**
         * 设置任务完成位图
         */
        private void setTaskCompleted(byte completed) {
            this.f_19804_.m_135381_(DATA_TASK_COMPLETED, completed);
        }

        /**
         * 检查特定任务是否已完成
         *
         * @param taskIndex 任务索引(0-4)
         * @return 是否完成
         */
        private boolean isTaskCompleted(int taskIndex) {
            int mask = 1 << taskIndex;
            return (getTaskCompleted() & mask) != 0;
        }

        /**
         * 标记特定任务为已完成
         *
         * @param taskIndex 任务索引(0-4)
         */
        private void markTaskCompleted(int taskIndex) {
            byte completed = getTaskCompleted();
            // OR keeps the earlier bits: completing index 2 on value 1 gives 5. The synched setter
            // then sends the new byte to clients.
            completed |= (byte) (1 << taskIndex);
            setTaskCompleted(completed);
        }

        /**
         * Expands the first five bits into booleans, index i true when bit i is set. Bits 5 to 7
         * are ignored.
         */
        public boolean[] getTaskCompletionStatus() {
            boolean[] status = new boolean[5];
            byte completed = getTaskCompleted();
            for (int i = 0; i < 5; i++) {
                status[i] = (completed & (1 << i)) != 0;
            }
            return status;
        }

        /**
         * 获取任务1当前的死亡计数
         */
        public int getTask1DeathCount() {
            return this.f_19804_.m_135370_(DATA_TASK1_DEATH_COUNT);
        }

        /**
         * 设置任务1的死亡计数
         */
        private void setTask1DeathCount(int count) {
            this.f_19804_.m_135381_(DATA_TASK1_DEATH_COUNT, count);
        }

        /**
         * The same 25 that onLivingDeath and onSimulatedDeathDetected compare against.
         */
        public int getTask1RequiredDeaths() {
            return 25;
        }

        /**
         * 获取任务对应的代币物品
         *
         * @param taskIndex 任务索引(0-4)
         * @return 代币物品
         */
        public Item getTaskRewardItem(int taskIndex) {
            // Task index i maps to the i-th token of the pickup set. Any other index maps to AIR,
            // which getTaskDisplayInfo passes through as the reward item.
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    return ItemInit.NEON_TOKEN_INJUSTICE.get();
                case 1: // 任务2：记忆聚合
                    return ItemInit.NEON_TOKEN_MEMORY.get();
                case 2: // 任务3：执念枢
                    return ItemInit.NEON_TOKEN_HEART.get();
                case 3: // 任务4：枢点锚存
                    return ItemInit.NEON_TOKEN_TIME.get();
                case 4: // 任务5：复燃引擎
                    return ItemInit.NEON_TOKEN_OBSESSION.get();
                default:
                    return Items.f_41852_; // AIR
            }
        }

        /**
         * 获取任务条件描述的本地化键
         *
         * @param taskIndex 任务索引(0-4)
         * @return 本地化键
         */
        public String getTaskConditionKey(int taskIndex) {
            // Translation keys for display. An out-of-range index yields an empty string rather
            // than failing.
            switch (taskIndex) {
                case 0:
                    return "task.neoncradle.task1.condition";
                case 1:
                    return "task.neoncradle.task2.condition";
                case 2:
                    return "task.neoncradle.task3.condition";
                case 3:
                    return "task.neoncradle.task4.condition";
                case 4:
                    return "task.neoncradle.task5.condition";
                default:
                    return "";
            }
        }

        /**
         * 获取任务条件描述
         */
        public String getTaskConditionDescription(int taskIndex) {
            // 这里返回本地化键，在客户端显示时再进行本地化
            return getTaskConditionKey(taskIndex);
        }

        /**
         * 获取代币物品的本地化键
         *
         * @param taskIndex 任务索引(0-4)
         * @return 本地化键
         */
        public String getTaskRewardKey(int taskIndex) {
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    return "item.lwwwwmod.neon_token_injustice";
                case 1: // 任务2：记忆聚合
                    return "item.lwwwwmod.neon_token_memory";
                case 2: // 任务3：执念枢
                    return "item.lwwwwmod.neon_token_heart";
                case 3: // 任务4：枢点锚存
                    return "item.lwwwwmod.neon_token_time";
                case 4: // 任务5：复燃引擎
                    return "item.lwwwwmod.neon_token_obsession";
                default:
                    return "";
            }
        }

        /**
         * 检查任务条件是否满足
         */
        private boolean isTaskConditionMet(int taskIndex) {
            // Indices 3 and 4 always return false, so checkAndUpdateTasks cannot complete those
            // tasks. Index 0 passes at 25 recorded deaths, which the death handlers normally catch
            // first.
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    return getTask1DeathCount() >= 25;
                case 1: // 任务2：记忆聚合
                    // 条件：阶段3状态下，在月圆之夜或新月之时（月相为0或4）
                    return isTask2ConditionMet();
                case 2: // 任务3：执念枢
                    // 条件：阶段3状态下，霓虹亲和属性值≥2.0
                    return isTask3ConditionMet();
                case 3: // 任务4：枢点锚存
                    return false;
                case 4: // 任务5：复燃引擎
                    return false;
                default:
                    return false;
            }
        }

        /**
         * Returns at once if the bit is already set. It casts the level to ServerLevel, so it must
         * only run on the server; the tick and the death event call it there. Order: spawn the
         * task entity, then store or drop the token, then set the bit. A failed spawn search still
         * awards the token.
         */
        private void executeTaskCompletion(int taskIndex) {
            if (isTaskCompleted(taskIndex)) {
                return; // 已经完成
            }

            // 获取服务器世界
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            BlockPos centerPos = this.m_20183_(); // 当前位置作为中心点


            // 从物品初始化获取对应的代币
            Item tokenItem = getTaskRewardItem(taskIndex);
            ItemStack tokenStack = new ItemStack(tokenItem);

            // 根据任务类型执行特殊逻辑
            switch (taskIndex) {
                case 0: // 任务1：判罚之塔
                    spawnJudgmentTower(serverLevel, centerPos);
                    break;
                case 1: // 任务2：记忆聚合
                    // 生成记忆聚合实体
                    spawnMemoryAggregation(serverLevel, centerPos);
                    break;
                case 2: // 任务3：执念枢
                    // 生成执念枢实体
                    spawnMnemesisMachinery(serverLevel, centerPos);
                    break;
                case 3: // 任务4：枢点锚存
                    spawnTaskEntity(serverLevel, centerPos, 3);
                    break;
                case 4: // 任务5：复燃引擎
                    spawnTaskEntity(serverLevel, centerPos, 4);
                    break;
            }

            // 给予或掉落代币
            giveOrDropToken(tokenStack);

            // 标记任务为已完成
            markTaskCompleted(taskIndex);
        }

        //给予或掉落代币
        private void giveOrDropToken(ItemStack tokenStack) {
            // 检查是否已有相同代币
            Item tokenItem = tokenStack.m_41720_();
            // A token goes into collectedItems with count 1 when no stack of that item is stored
            // and fewer than 5 types are held; otherwise it is dropped. Storing the fifth type
            // sets the full flag, which stops traction and pickup.
            boolean alreadyHas = false;

            for (ItemStack collected : collectedItems.keySet()) {
                if (collected.m_41720_() == tokenItem) {
                    alreadyHas = true;
                    break;
                }
            }

            if (alreadyHas) {
                // 已有相同代币，掉落
                dropSingleToken(tokenStack);
            } else {
                // 检查是否有空位
                if (collectedItems.size() < 5) {
                    collectedItems.put(tokenStack.m_41777_(), 1);
                    this.updateCollectionFullSync();
                    // 播放拾取音效
                    if (!this.m_9236_().f_46443_) {
                        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12275_, this.m_5720_(), 1.0F, 1.0F);
                    }
                } else {
                    // 无空位，掉落
                    dropSingleToken(tokenStack);
                }
            }
        }

        /**
         * Drops exactly one item whatever the incoming count. It appears up to 0.25 blocks off on
         * x and z and 0.5 up, moving up at 0.1 to 0.2 with a sideways speed of at most 0.1.
         */
        private void dropSingleToken(ItemStack tokenStack) {
            if (this.m_9236_().f_46443_) {
                return;
            }
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            Vec3 pos = this.m_20182_();
            // 创建掉落物
            ItemStack dropStack = tokenStack.m_41777_();
            dropStack.m_41764_(1); // 确保数量为1
            // 计算随机掉落位置（在附近随机散开）
            double dropX = pos.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.5;
            double dropY = pos.f_82480_ + 0.5;// 稍微抬高一点
            double dropZ = pos.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.5;
            // 创建物品实体
            ItemEntity itemEntity = new ItemEntity(serverLevel, dropX, dropY, dropZ, dropStack);
            // 设置随机速度（向上并略微散开）
            itemEntity.m_20334_((RANDOM.nextDouble() - 0.5) * 0.2, 0.1 + RANDOM.nextDouble() * 0.1, (RANDOM.nextDouble() - 0.5) * 0.2);
            // 将物品添加到世界
            serverLevel.m_7967_(itemEntity);
            // 播放掉落音效
            if (!this.m_9236_().f_46443_) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12019_, this.m_5720_(), 0.5F, 0.8F);
            }
        }

        // ------ 任务一
        private void spawnJudgmentTower(ServerLevel level, BlockPos centerPos) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            // Task index 0 searches 10 to 20 blocks out only. With no spot found, no tower spawns,
            // but the token is still awarded afterwards.
            if (spawnPos == null) {
                return;
            }

            // 获取判罚之塔实体类型
            EntityType<?> towerType = EntityRegister.NEON_JUDGMENT_TOWER.get();
            if (towerType == null) {
                // 找不到实体类型则放弃生成
                return;
            }

            // 创建实体实例
            Mob entity = (Mob) towerType.m_20615_(level);
            // m_20615_ can return null, so each spawn path checks for it. The entity is positioned
            // at the block centre and set up before m_7967_ adds it to the level.
            if (entity != null) {
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                // 随机生成实体的朝向
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        // ------ 任务二
        private boolean isTask2ConditionMet() {
            // 条件1：阶段3状态
            if (getCurrentStage() != 3) {
                return false;
            }

            // 条件2：在月圆之夜或新月之时
            if (this.m_9236_().f_46443_) {
                return false; // 客户端不检查
            }

            // 获取时间信息
            long dayTime = this.m_9236_().m_46468_() % 24000L;
            // Night here means day time modulo 24000 in [13000, 23000); e.g. 13500 qualifies and
            // 23000 does not. The moon phase from m_46941_ must also be 0 or 4.
            boolean isNight = dayTime >= 13000L && dayTime < 23000L;

            if (!isNight) {
                return false;
            }

            // 检查月相：0=满月，4=新月
            Level level = this.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                int moonPhase = serverLevel.m_46941_();
                boolean isValidMoonPhase = moonPhase == 0 || moonPhase == 4;
                return isValidMoonPhase;
            }

            return false;
        }

        /**
         * Tries 10 to 20 blocks out first, then 5 to 15. If both fail it gives up silently, and
         * executeTaskCompletion still hands out the token.
         */
        private void spawnMemoryAggregation(ServerLevel level, BlockPos centerPos) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            if (spawnPos == null) {
                spawnPos = findSafePositionAtRange(level, centerPos, 5, 15);
                if (spawnPos == null) {
                    return;
                }
            }

            // 创建记忆聚合实体
            NeonMemoryAggregationEntity entity = EntityRegister.NEON_MEMORY_AGGREGATION.get().m_20615_(level);
            if (entity != null) {
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        // ------ 任务三
        private boolean isTask3ConditionMet() {
            // 条件1：阶段3状态
            if (getCurrentStage() != 3) {
                return false;
            }

            // 条件2：霓虹亲和属性值≥2.0
            if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                // Reads this entity's own attribute. If it falls to 0 or below, the tick explodes
                // the entity instead.
                double neonAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
                return neonAffinity >= 2.0;
            }

            return false;
        }

        /**
         * Same two-ring search as spawnMemoryAggregation, with the 5-to-15 fallback.
         */
        private void spawnMnemesisMachinery(ServerLevel level, BlockPos centerPos) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            if (spawnPos == null) {
                spawnPos = findSafePositionAtRange(level, centerPos, 5, 15);
                if (spawnPos == null) {
                    return;
                }
            }

            // 创建执念枢实体
            NeonMnemesisMachineryEntity entity = EntityRegister.NEON_MNEMESIS_MACHINERY.get().m_20615_(level);
            if (entity != null) {
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        //------ 四，五
        private void spawnTaskEntity(ServerLevel level, BlockPos centerPos, int taskIndex) {
            // 寻找安全的生成位置
            BlockPos spawnPos = findSafePositionAtRange(level, centerPos, 10, 20);
            if (spawnPos == null) {
                return;
            }

            // 根据任务类型选择生成的实体类型
            EntityType<?> entityType = null;

            // executeTaskCompletion passes only indices 3 and 4, which pick NEON_CHECK_ENTITY and
            // NEON_LANTERN_ENTITY. The cast to Mob below requires the chosen type to create a Mob.
            switch (taskIndex) {
                case 1:
                    entityType = EntityRegister.NEON_LETTER_ENTITY.get();
                    break;
                case 2:
                    entityType = EntityRegister.NEON_STOP_ENTITY.get();
                    break;
                case 3:
                    entityType = EntityRegister.NEON_CHECK_ENTITY.get();
                    break;
                case 4:
                    entityType = EntityRegister.NEON_LANTERN_ENTITY.get();
                    break;
                default:
                    break;
            }

            // 如果未找到对应类型实体，返回
            if (entityType == null) {
                return;
            }

            // 创建实体实例
            Mob entity = (Mob) entityType.m_20615_(level);
            if (entity != null) {
                entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                // 随机生成实体的朝向
                setRandomEntityRotation(entity);
                level.m_7967_(entity);
            }
        }

        //设置随机方向
        private void setRandomEntityRotation(Entity entity) {
            // Sets yaw, head yaw and body yaw to one random angle in [0, 360), so the spawned
            // entity starts with head and body aligned.
            if (entity == null) {
                return;
            }

            // 生成0-360度的随机yaw角
            float randomYaw = RANDOM.nextFloat() * 360.0F;

            // 设置实体的yaw角（水平旋转）
            entity.m_146922_(randomYaw);

            // 设置实体的头部yaw角（与身体同步）
            entity.m_5616_(randomYaw);

            // 改变身体朝向
            entity.m_5618_(randomYaw);
        }

        //生成位置判定
        private BlockPos findSafePositionAtRange(ServerLevel level, BlockPos centerPos, int minRange, int maxRange) {
            // 1. 首先尝试在指定范围内寻找G草方块
            BlockPos gGrassPos = findGGrassInRange(level, centerPos, minRange, maxRange);
            // The nearest G grass block with two air blocks above wins, and its own position is
            // returned. Failing that, up to 30 random ring points are tried, each scanned from y-5
            // up to y+5 for the first isSpawnPositionSafe spot. Null means both stages failed.
            if (gGrassPos != null) {
                return gGrassPos;
            }

            // 2. 如果没找到G草方块，回退到随机位置逻辑
            for (int attempt = 0; attempt < 30; attempt++) {
                double angle = RANDOM.nextDouble() * 2 * Math.PI;
                double distance = minRange + RANDOM.nextDouble() * (maxRange - minRange);
                // Offsets are truncated toward zero, so a point at distance 10 can land up to one
                // block inside the ring.
                int x = centerPos.m_123341_() + (int) (Math.cos(angle) * distance);
                int z = centerPos.m_123343_() + (int) (Math.sin(angle) * distance);

                for (int yOffset = -5; yOffset <= 5; yOffset++) {
                    int y = centerPos.m_123342_() + yOffset;
                    BlockPos testPos = new BlockPos(x, y, z);

                    if (isSpawnPositionSafe(level, testPos)) {
                        return testPos;
                    }
                }
            }

            return null;
        }

        //在范围内寻找离中心最近的G草方块位置
        private BlockPos findGGrassInRange(ServerLevel level, BlockPos centerPos, int minRange, int maxRange) {
            // Samples 50 random ring points. In each column it takes the lowest qualifying y from
            // -5 to +5 and keeps the one with the smallest m_123331_ value to the centre, so the y
            // difference also counts.
            BlockPos bestGPos = null;
            double bestDistance = Double.MAX_VALUE;
            int sampleAttempts = 50;

            for (int attempt = 0; attempt < sampleAttempts; attempt++) {
                // 随机选择一个位置
                double angle = RANDOM.nextDouble() * 2 * Math.PI;
                double distance = minRange + RANDOM.nextDouble() * (maxRange - minRange);
                int x = centerPos.m_123341_() + (int) (Math.cos(angle) * distance);
                int z = centerPos.m_123343_() + (int) (Math.sin(angle) * distance);

                // 在Y轴方向搜索地面
                for (int yOffset = -5; yOffset <= 5; yOffset++) {
                    int y = centerPos.m_123342_() + yOffset;
                    BlockPos testPos = new BlockPos(x, y, z);

                    // 检查是否是G草方块且上方有足够空间
                    if (isGgrassWithSpace(level, testPos)) {
                        double dist = testPos.m_123331_(centerPos);
                        if (dist < bestDistance) {
                            bestDistance = dist;
                            bestGPos = testPos;
                        }
                        break; // 找到最合适的Y位置，跳出Y轴循环
                    }
                }
            }

            return bestGPos;
        }

        //检查是否是G草方块且有足够空间
        private boolean isGgrassWithSpace(ServerLevel level, BlockPos pos) {
            // The block must be G grass with air in both blocks above it. A plant, fluid or any
            // other block above disqualifies it.
            BlockState state = level.m_8055_(pos);

            // 检查是否是G草方块
            if (state.m_60734_() != BlockInit.G_GRASS_BLOCK.get()) {
                return false;
            }

            // 检查上方两格是否有足够空间
            return level.m_8055_(pos.m_7494_()).m_60795_() &&  // Y+1 空气
                    level.m_8055_(pos.m_6630_(2)).m_60795_(); // Y+2 空气
        }

        /**
         * Returns five Object[] rows of {condition key, reward key, completed, progress text,
         * reward Item}. Progress is "n/25" for index 0 and the affinity to one decimal over 2 for
         * index 2 (e.g. "1.5/2"); other rows show a check or cross. String.format uses the default
         * locale, so the decimal separator may be a comma.
         */
        public Object[] getTaskDisplayInfo() {
            Object[] result = new Object[5];

            for (int i = 0; i < 5; i++) {
                boolean completed = isTaskCompleted(i);
                String conditionKey = getTaskConditionKey(i);
                String rewardKey = getTaskRewardKey(i);

                // 特殊处理不同任务的进度显示
                String progress = "";
                if (i == 0) { // 任务1的特殊进度
                    progress = getTask1DeathCount() + "/25";
                } else if (i == 2) { // 任务3的进度显示（霓虹亲和值）
                    double currentAffinity = 0.0;
                    if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                        currentAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
                    }
                    progress = String.format("%.1f", currentAffinity) + "/2";
                } else {
                    progress = completed ? "✓" : "✗";
                }

                result[i] = new Object[]{
                        conditionKey,
                        rewardKey,
                        completed,
                        progress,
                        getTaskRewardItem(i)
                };
            }

            return result;
        }

        //物品牵引
        private void handleItemTractionAndPickup() {
            // Gates in order: a dying or dead entity does nothing. A rebuilt entity, or one with a
            // neon head within 200 blocks, drops every stored item and clears the pull counters on
            // each such tick. A full collection stops here. Otherwise a pull pass runs every 5
            // ticks over a 20-block cube and a pickup pass runs every tick over a 4-block cube.
            if (isDying || !this.m_6084_()) {
                return;
            }

            // 检查是否应该暂停牵引和拾取
            if (hasRebuilt || hasNeonHeadNearby()) {
                // 丢弃所有已拾取的物品
                if (!collectedItems.isEmpty()) {
                    dropCollectedItems();
                }
                // 清空所有牵引锁定
                itemTractionTime.clear();
                return;
            }

            // 检查强制停止牵引的条件：如果已满，则完全停止
            boolean isFull = this.isCollectionFull();
            if (isFull) {
                // 已满，完全停止牵引和拾取
                return;
            }

            // 每5tick检查一次范围内的物品（20格半径）
            tractionTimer++;
            if (tractionTimer >= 5) {
                tractionTimer = 0;
                pullItemsInRadius(20); // 20格半径
            }

            // 尝试拾取附近的物品
            pickupNearbyItems();
        }

        // 牵引半径内的物品，附带物品计时器
        private void pullItemsInRadius(int radius) {
            // Casts the level to ServerLevel, so this runs on the server only. Items are pulled
            // toward the entity's exact position, while the search box is centred on its block
            // position.
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            BlockPos centerPos = this.m_20183_();

            // 获取范围内的所有物品实体
            List<ItemEntity> items = serverLevel.m_6443_(
                    ItemEntity.class,
                    new AABB(
                            centerPos.m_123341_() - radius,
                            centerPos.m_123342_() - radius,
                            centerPos.m_123343_() - radius,
                            centerPos.m_123341_() + radius,
                            centerPos.m_123342_() + radius,
                            centerPos.m_123343_() + radius
                    ),
                    item -> {
                        // Only live token items of a type not yet stored are pulled. Tokens of
                        // stored types are left where they lie.
                        if (!item.m_6084_()) return false;

                        Item itemType = item.m_32055_().m_41720_();
                        // 1. 检查是否是可拾取的物品
                        if (!getPickupItems().contains(itemType)) {
                            return false;
                        }

                        // 2. 检查是否已有相同的物品
                        for (ItemStack collected : collectedItems.keySet()) {
                            if (collected.m_41720_() == itemType) {
                                return false; // 已有相同物品，不牵引
                            }
                        }

                        return true;
                    }
            );

            Vec3 entityPos = this.m_20182_();

            for (ItemEntity item : items) {
                UUID itemId = item.m_20148_();
                Vec3 itemPos = item.m_20182_();
                Vec3 direction = entityPos.m_82546_(itemPos);
                double distance = direction.m_82553_();

                // Items within 0.5 blocks are skipped, as are items in the cube's corners beyond
                // radius 20 (a corner can be about 34.6 blocks away).
                if (distance > 0.5 && distance <= radius) {
                    // 获取或初始化牵引时间
                    int currentTime = itemTractionTime.getOrDefault(itemId, 0);
                    // Counts passes, not ticks. On the 200th pass for the same item it is picked
                    // up at once, whatever its distance within the radius.
                    itemTractionTime.put(itemId, currentTime + 1);

                    // 检查牵引次数是否达到200次
                    if (currentTime + 1 >= 200) {
                        // 强制立即拾取
                        forcePickupItem(item);
                        continue;
                    }

                    // 根据距离计算牵引力
                    double strength = Math.min(0.3, 0.15 + (radius - distance) / radius * 0.15);

                    // 应用牵引力
                    Vec3 force = direction.m_82541_().m_82490_(strength);

                    // 考虑物品当前速度
                    Vec3 currentMotion = item.m_20184_();
                    // The pull strength above rises linearly from 0.15 at the edge to 0.3 at the
                    // centre. An item 10 blocks away in radius 20 gets 0.15 + 10/20 * 0.15 =
                    // 0.225, added to its velocity; the sum is then capped at speed 1.0.
                    double maxSpeed = 1.0;
                    Vec3 newMotion = currentMotion.m_82549_(force);
                    if (newMotion.m_82553_() > maxSpeed) {
                        newMotion = newMotion.m_82541_().m_82490_(maxSpeed);
                    }

                    item.m_20256_(newMotion);
                }
            }

            // 清理已拾取或消失的物品的计时器
            cleanupItemTractionTracking(items);
        }

        //强制立即拾取
        private void forcePickupItem(ItemEntity item) {
            // Repeats the duplicate and capacity test because an earlier item in the same pass may
            // already have taken the type or the last slot. A rejected item just loses its
            // counter. An accepted one is stored with its full count, plays a sound and is removed
            // from the world.
            if (!item.m_6084_()) {
                return;
            }

            ItemStack stack = item.m_32055_().m_41777_(); // 复制物品堆栈
            Item itemType = stack.m_41720_();

            // 再次检查（双重保险）
            boolean alreadyHas = false;
            for (ItemStack collected : collectedItems.keySet()) {
                if (collected.m_41720_() == itemType) {
                    alreadyHas = true;
                    break;
                }
            }

            if (alreadyHas || collectedItems.size() >= 5) {
                // 如果已有相同或已满，直接移除牵引计时器
                itemTractionTime.remove(item.m_20148_());
                return;
            }

            // 立即添加到收集
            collectedItems.put(stack, stack.m_41613_());
            this.updateCollectionFullSync();

            // 播放音效
            this.m_9236_().m_6263_(null, item.m_20185_(), item.m_20186_(),
                    item.m_20189_(), SoundEvents.f_12019_, this.m_5720_(),
                    0.5F, 1.0F);

            // 移除物品实体
            item.m_146870_();

            // 清理计时器
            itemTractionTime.remove(item.m_20148_());

        }


        //清理物品追踪数据，在牵引过程中，如果物品被拾取或消失，从itemTractionTime中移除对应的UUID。这样可以避免内存泄漏，并确保计时器只跟踪存在的物品。
        private void cleanupItemTractionTracking(List<ItemEntity> activeItems) {
            // Counters for items not returned by this pass are removed. That includes items still
            // in the world that no longer qualify, e.g. after their type was stored.
            Set<UUID> activeIds = new HashSet<>();
            for (ItemEntity item : activeItems) {
                activeIds.add(item.m_20148_());
            }

            // 移除不存在的物品的计时器
            Iterator<Map.Entry<UUID, Integer>> iterator = itemTractionTime.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Integer> entry = iterator.next();
                if (!activeIds.contains(entry.getKey())) {
                    iterator.remove();
                }
            }
        }


    /**
     * Runs every tick within a 4-block cube of the block position and stops once five types are
     * held. Each stored entry keeps the whole stack count, so picking up a stack of 3 tokens
     * stores count 3.
     */
    private void pickupNearbyItems() {
        ServerLevel serverLevel = (ServerLevel) m_9236_();

        BlockPos pos = m_20183_();
        List<ItemEntity> items = serverLevel.m_6443_(ItemEntity.class,
                new AABB(
                        pos.m_123341_() - 4, pos.m_123342_() - 4, pos.m_123343_() - 4,
                        pos.m_123341_() + 4, pos.m_123342_() + 4, pos.m_123343_() + 4
                ),
                itemEntity -> {
                    if (!itemEntity.m_6084_()) return false;
                    ItemStack stack = itemEntity.m_32055_();
                    Item item = stack.m_41720_();

                    // 如果物品不在可拾取列表中，返回false
                    if (!getPickupItems().contains(item)) return false;

                    // 检查是否已经收集过相同类型的物品
                    for (ItemStack existingStack : collectedItems.keySet()) {
                        // Rejects item types already collected before this scan. Entities found in
                        // the same scan are checked against each other in the loop below.
                        if (existingStack.m_41720_() == item) {
                            // 已经收集过相同类型的物品，拒绝拾取
                            return false;
                        }
                    }
                    return true;
                }
        );

        for (ItemEntity item : items) {
            ItemStack stack = item.m_32055_().m_41777_();
            Item stackItem = stack.m_41720_();

            // 如果收集物品槽已满，停止拾取
            if (collectedItems.size() >= 5) {
                break;
            }

            boolean duplicate = false;
            for (ItemStack existingStack : collectedItems.keySet()) {
                if (existingStack.m_41720_() == stackItem) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                continue;
            }

            // 添加到收集物品列表
            collectedItems.put(stack, stack.m_41613_());

            // 同步到客户端
            updateCollectionFullSync();

            // 播放拾取音效
            m_9236_().m_6263_(null, item.m_20185_(), item.m_20186_(), item.m_20189_(),
                    SoundEvents.f_12019_, m_5720_(), 0.5f, 1.0f);

            // 实体消失
            item.m_146870_();

            // 检查是否已满
            if (collectedItems.size() >= 5) {
                break;
            }
        }
    }


    /**
     * Reads the synched flag, not the map size, so it is only as current as the last
     * updateCollectionFullSync call. m_7378_ calls that at the end of loading.
     */
    public boolean isCollectionFull() {
        return this.f_19804_.m_135370_(DATA_COLLECTION_FULL);
    }

    // 更新客户端同步数据
    private void updateCollectionFullSync() {
        // Full means five or more stored types. The setter only sends to clients when the value
        // changes.
        boolean full = collectedItems.size() >= 5;
        this.f_19804_.m_135381_(DATA_COLLECTION_FULL, full);
    }


    // 检查是否准备好重新拼接
    private boolean isReadyForRebuild() {
        // A rebuild needs all five token types stored and stage 3.
        return isCollectionFull() && getCurrentStage() == 3;
    }

    // ======== 收集物品相关方法 ========

    // 获取收集的物品NBT数据
    private List<CompoundTag> getCollectedItemsNBT() {
        // Each entry becomes the stack's own saved tag plus an ItemCount int. Stored stacks keep
        // their full count, so both counts agree.
        List<CompoundTag> itemList = new ArrayList<>();
        for (Map.Entry<ItemStack, Integer> entry : collectedItems.entrySet()) {
            CompoundTag tag = new CompoundTag();
            ItemStack stack = entry.getKey();
            stack.m_41739_(tag);
            tag.m_128405_("ItemCount", entry.getValue());
            itemList.add(tag);
        }
        return itemList;
    }

    // 从NBT数据加载收集的物品
    private void loadCollectedItemsFromNBT(List<CompoundTag> itemList) {
        // Replaces the map entirely. Entries without ItemCount, empty stacks and items outside the
        // token set are skipped, so only token types come back.
        collectedItems.clear();
        for (CompoundTag tag : itemList) {
            if (tag.m_128441_("ItemCount")) {
                ItemStack stack = ItemStack.m_41712_(tag);
                if (!stack.m_41619_() && getPickupItems().contains(stack.m_41720_())) {
                    collectedItems.put(stack, tag.m_128451_("ItemCount"));
                }
            }
        }
    }

    // 掉落收集的物品
    private void dropCollectedItems() {
        // 验证服务器端状态
        if (m_9236_().f_46443_) {
            return;
        }

        // 检查收集的物品列表是否为空
        if (collectedItems.isEmpty()) {
            return;
        }

        // Spawns each stored stack with its stored count, within 0.25 blocks of the body on x and
        // z and 0.5 up, with no added velocity. It then clears the map and updates the full flag.
        // Client calls and an empty map do nothing.
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        Vec3 pos = m_20182_();

        // 遍历收集的物品并掉落
        for (Map.Entry<ItemStack, Integer> entry : collectedItems.entrySet()) {
            ItemStack stack = entry.getKey().m_41777_();
            stack.m_41764_(entry.getValue()); // 设置物品数量

            ItemEntity itemEntity = new ItemEntity(serverLevel, pos.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.5, pos.f_82480_ + 0.5, pos.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.5, stack);

            serverLevel.m_7967_(itemEntity);
        }

        collectedItems.clear();
        // 同步到客户端
        updateCollectionFullSync();
    }


    // 获取头部和身体偏航角
    public float getHeadYaw() {
        // Head and body yaw fields, set together by updateEntityFacingBasedOnMotion while swimming
        // away.
        return this.f_20885_;
    }

    public float getBodyYaw() {
        return this.f_20883_;
    }


    // ======== 处理逃跑状态 ========
    private void handleFleeing() {
        // At fleeTimer 200 it defers to checkStopFleeing. Otherwise it refreshes threats within 20
        // blocks and steers by water or land rules. With no threats and the timer below 200,
        // checkStopFleeing changes nothing, so the flee coasts until the timer reaches 200 and
        // ends there.
        if (!isFleeing) return;

        fleeTimer++;

        if (fleeTimer >= 200) {
            checkStopFleeing();
            return;
        }

        // 更新敌对实体列表
        updateHostileEntities();

        // 检查是否仍在水中
        boolean isInWater = m_20069_() || isPartiallyInWater();

        // 无威胁时停止逃跑
        if (hostileEntities.isEmpty()) {
            checkStopFleeing();
            return;
        }

        if (isInWater) {
            // 水中逃跑 - 朝远离敌对实体的方向
            handleWaterFleeing();
            updateWaterFleeingLookDirection();

        } else {
            // 陆地逃跑
            continueFleeing();
        }
    }

    // ======== 水中逃跑 ========
    private void handleWaterFleeing() {
        // 水中禁用寻路算法，直接控制移动
        if (f_21344_ != null) {
            // Water fleeing steers by setting velocity directly, so the path is stopped first.
            // Threats are refreshed again because this method can also be reached after the
            // caller's own refresh.
            f_21344_.m_26573_();
        }

        // 重新检查威胁
        updateHostileEntities();

        if (hostileEntities.isEmpty()) {
            checkStopFleeing();
            return;
        }

        // 计算远离所有敌对实体的方向
        Vec3 currentPos = m_20182_();
        Vec3 desiredDirection = new Vec3(0, 0, 0);
        int threatCount = 0;

        for (LivingEntity entity : hostileEntities) {
            if (!entity.m_6084_()) continue;

            Vec3 threatPos = entity.m_20182_();
            double distance = currentPos.m_82554_(threatPos);

            // Each live threat within 20 blocks pushes the heading away from itself with weight
            // 1/d². A threat 2 blocks away weighs 0.25 and one at 10 blocks weighs 0.01, so the
            // near one dominates.
            if (distance < 20.0) {
                // 使用反平方权重，距离越近影响越大
                double weight = 1.0 / (distance * distance);
                Vec3 toThreat = threatPos.m_82546_(currentPos);
                desiredDirection = desiredDirection.m_82546_(toThreat.m_82541_().m_82490_(weight));
                threatCount++;
            }
        }

        // With no threat in range, or pushes cancelling out below 0.001 squared length, a random
        // horizontal heading is used instead.
        if (threatCount == 0 || desiredDirection.m_82556_() < 0.001) {
            // 没有威胁或方向无效，生成水平面上的随机方向
            desiredDirection = new Vec3(RANDOM.nextDouble() - 0.5, 0, RANDOM.nextDouble() - 0.5).m_82541_();
        } else {
            desiredDirection = desiredDirection.m_82541_();
        }

        // 获取当前运动方向（排除Y轴）
        Vec3 currentMotion = m_20184_();
        Vec3 currentHorizontalMotion = new Vec3(currentMotion.f_82479_, 0, currentMotion.f_82481_);
        double currentSpeed = currentHorizontalMotion.m_82553_();

        // 平滑转向：当前方向和期望方向的加权平均
        double inertiaFactor = 0.7;  // 惯性因子 (0-1)，越大越平滑
        double steeringFactor = 0.3; // 转向因子

        // 如果当前速度很慢，增加转向灵活性
        if (currentSpeed < 0.1) {
            // The new heading blends the current horizontal motion with the wanted one at 70/30.
            // Below speed 0.1 the blend flips to 30/70 so a slow swimmer turns quickly. Every 10
            // flee ticks the result is jittered by up to ±15 degrees.
            inertiaFactor = 0.3;
            steeringFactor = 0.7;
        }

        Vec3 newMotionDirection;
        if (currentHorizontalMotion.m_82556_() > 0.001) {
            Vec3 normalizedCurrent = currentHorizontalMotion.m_82541_();
            newMotionDirection = normalizedCurrent.m_82490_(inertiaFactor)
                    .m_82549_(desiredDirection.m_82490_(steeringFactor))
                    .m_82541_();
        } else {
            newMotionDirection = desiredDirection;
        }

        // 每10个tick添加随机性
        if (fleeTimer % 10 == 0) {
            double randomAngle = (RANDOM.nextDouble() - 0.5) * Math.PI / 6.0;
            double currentAngle = Math.atan2(newMotionDirection.f_82481_, newMotionDirection.f_82479_);
            double newAngle = currentAngle + randomAngle;

            newMotionDirection = new Vec3(Math.cos(newAngle), 0, Math.sin(newAngle));
        }

        // 速度控制
        double baseSpeed = 0.25;  // 基础游速

        // 检查是否有近距离威胁，增加速度
        double nearestDistance = getNearestThreatDistance();
        // Target horizontal speed is 0.25, raised to 0.30 when the nearest threat is under 10
        // blocks away and 0.35 under 5. With no live threat, getNearestThreatDistance returns
        // Double.MAX_VALUE and the base 0.25 stays.
        if (nearestDistance < 5.0) {
            baseSpeed = 0.35;  // 增加紧迫感
        } else if (nearestDistance < 10.0) {
            baseSpeed = 0.30;
        }

        // 应用平滑加速
        if (currentSpeed < baseSpeed * 0.5) {
            // 速度过低时逐渐加速，避免突然启动
            Vec3 acceleration = newMotionDirection.m_82490_(baseSpeed * 0.1);
            this.m_20256_(currentMotion.m_82549_(acceleration));
        }

        // 设置目标速度
        Vec3 newHorizontalMotion = newMotionDirection.m_82490_(baseSpeed);

        // 保持垂直运动作为平滑下沉
        this.m_20256_(new Vec3(
                newHorizontalMotion.f_82479_,
                currentMotion.f_82480_ * 0.95, // 轻微阻尼垂直速度
                newHorizontalMotion.f_82481_
        ));

        // 限制最大速度
        double newHorizontalSpeed = Math.sqrt(m_20184_().f_82479_ * m_20184_().f_82479_ + m_20184_().f_82481_ * m_20184_().f_82481_);
        // Horizontal speed is capped at 0.5 with y kept. For example (0.4, y, 0.4), length about
        // 0.566, is scaled by about 0.884.
        if (newHorizontalSpeed > 0.5) {
            double scaleFactor = 0.5 / newHorizontalSpeed;
            this.m_20256_(new Vec3(
                    m_20184_().f_82479_ * scaleFactor,
                    m_20184_().f_82480_,
                    m_20184_().f_82481_ * scaleFactor
            ));
        }

        // 防止下沉过快
        if (m_20184_().f_82480_ < -0.05) {
            // Sinking is limited to 0.05 per tick, and every third flee tick adds 0.02 upward.
            this.m_20256_(new Vec3(m_20184_().f_82479_, -0.05, m_20184_().f_82481_));
        }

        // 轻微上浮，防止卡在方块中
        if (fleeTimer % 3 == 0) {
            this.m_20256_(m_20184_().m_82520_(0, 0.02, 0));
        }

        // 检查前方是否有障碍物
        if (hasObstacleInWater(currentPos, newMotionDirection)) {
            // 发现障碍物，尝试垂直绕过
            this.m_20256_(m_20184_().m_82520_(0, 0.15, 0)); // 上浮

            // 添加随机水平方向
            Vec3 randomAdjust = new Vec3(
                    RANDOM.nextDouble() - 0.5,
                    0,
                    RANDOM.nextDouble() - 0.5
            ).m_82541_().m_82490_(0.2);

            // A solid block without water 1 or 2 blocks ahead adds 0.15 upward plus a random
            // sideways push of length 0.2.
            this.m_20256_(m_20184_().m_82549_(randomAdjust));
        }

        // 更新逃跑方向
        this.fleeDirection = Direction.m_122366_(newMotionDirection.f_82479_, 0, newMotionDirection.f_82481_);

        // fleeDirection is set just above to the nearest cardinal of the swimming heading, so
        // continueFleeing starts from that direction if the entity reaches land.
        updateEntityFacingBasedOnMotion();

        // 检查是否还在水中
        if (fleeTimer % 20 == 0) {
            // Every 20 flee ticks, an entity fully out of water hands over to land steering;
            // otherwise the threat list is refreshed.
            if (!m_20069_() && !isPartiallyInWater()) {
                continueFleeing();
            } else {
                // 每20tick重新检查威胁
                updateHostileEntities();
                if (hostileEntities.isEmpty()) {
                    checkStopFleeing();
                }
            }
        }
    }

    /**
     * Turns toward the horizontal velocity. Yaw is atan2(z, x) in degrees minus 90, so motion
     * toward +z gives 0 and toward +x gives -90. Nearly zero horizontal motion leaves the facing
     * unchanged.
     */
    private void updateEntityFacingBasedOnMotion() {
        Vec3 currentMotion = this.m_20184_();

        // 检查是否在移动
        if (Math.abs(currentMotion.f_82479_) < 0.001 && Math.abs(currentMotion.f_82481_) < 0.001) {
            return;
        }

        // 计算目标偏航角（Y轴旋转）
        double motionAngle = Math.atan2(currentMotion.f_82481_, currentMotion.f_82479_);
        float targetYaw = (float) (motionAngle * (180.0 / Math.PI)) - 90.0f;

        // 标准化到 -180~180 度
        while (targetYaw < -180.0f) targetYaw += 360.0f;
        while (targetYaw > 180.0f) targetYaw -= 360.0f;

        // 获取当前偏航角
        float currentYaw = this.m_146908_();

        // 计算角度差
        float yawDifference = targetYaw - currentYaw;
        while (yawDifference < -180.0f) yawDifference += 360.0f;
        while (yawDifference > 180.0f) yawDifference -= 360.0f;

        // 根据移动速度确定最大转向速度
        double horizontalSpeed = Math.sqrt(currentMotion.f_82479_ * currentMotion.f_82479_ + currentMotion.f_82481_ * currentMotion.f_82481_);

        // 转向速度：水中移动时快速转向，但不立即
        float maxTurnSpeed;
        // Turn per call is capped at 25 degrees above horizontal speed 0.3, 15 above 0.1, and 8
        // otherwise. A 90-degree turn at low speed therefore takes about 12 calls.
        if (horizontalSpeed > 0.3) {
            maxTurnSpeed = 25.0f; // 快速移动时快速转向
        } else if (horizontalSpeed > 0.1) {
            maxTurnSpeed = 15.0f; // 中速移动时中等转向
        } else {
            maxTurnSpeed = 8.0f;  // 慢速移动时慢速转向
        }

        // 限制转向速度
        if (Math.abs(yawDifference) > maxTurnSpeed) {
            yawDifference = Math.copySign(maxTurnSpeed, yawDifference);
        }

        // 应用转向
        float newYaw = currentYaw + yawDifference;

        // 标准化新偏航角
        while (newYaw < -180.0f) newYaw += 360.0f;
        while (newYaw > 180.0f) newYaw -= 360.0f;

        // 设置偏航角和俯仰角
        this.m_146922_(newYaw);      // 水平旋转
        // Pitch is held at 0, and head and body yaw are forced to the body yaw, so the model does
        // not tilt or twist while swimming.
        this.m_146926_(0.0f);        // 保持水平，不上下倾斜

        // 设置头部和身体旋转（使它们同步）
        this.f_20885_ = newYaw;      // 头部旋转
        this.f_20883_ = newYaw;      // 身体旋转
    }

    // 检查水中是否有障碍物的辅助方法
    private boolean hasObstacleInWater(Vec3 currentPos, Vec3 direction) {
        // Samples the points 1 and 2 blocks along the heading from the current feet position. A
        // block counts as an obstacle when m_280296_ holds and its fluid is not water.
        if (m_9236_().f_46443_) return false;

        ServerLevel serverLevel = (ServerLevel) m_9236_();

        // 检查前方是否有阻挡（1-2格处）
        for (int i = 1; i <= 2; i++) {
            Vec3 checkPos = currentPos.m_82549_(direction.m_82490_(i));
            BlockPos blockPos = new BlockPos(
                    (int) Math.floor(checkPos.f_82479_),
                    (int) Math.floor(checkPos.f_82480_),
                    (int) Math.floor(checkPos.f_82481_)
            );

            BlockState state = serverLevel.m_8055_(blockPos);
            if (state.m_280296_() && !state.m_60819_().m_192917_(Fluids.f_76193_)) {
                return true; // 发现实心方块阻挡
            }
        }

        return false;
    }

    // 辅助方法：获取最近威胁的距离
    private double getNearestThreatDistance() {
        // Returns Double.MAX_VALUE when no live threat is listed, which keeps the base swimming
        // speed.
        double nearestDistance = Double.MAX_VALUE;
        Vec3 currentPos = m_20182_();

        for (LivingEntity entity : hostileEntities) {
            if (!entity.m_6084_()) continue;

            double distance = currentPos.m_82554_(entity.m_20182_());
            if (distance < nearestDistance) {
                nearestDistance = distance;
            }
        }

        return nearestDistance;
    }

    private void updateWaterFleeingLookDirection() {
        // Turns only during a flee with threats listed and the body at least partly in water.
        if (isFleeing && !hostileEntities.isEmpty()) {
            // 只在水中才更新朝向
            boolean isInWater = m_20069_() || isPartiallyInWater();
            if (isInWater) {
                updateEntityFacingBasedOnMotion();
            }
        }
    }

    private boolean isPartiallyInWater() {
        // Checks the fluid in every block the bounding box touches, including the block just above
        // the top face when that face sits on a block boundary. Any match with Fluids.f_76193_
        // counts.
        AABB boundingBox = m_20191_();

        BlockPos minPos = new BlockPos(
                (int) Math.floor(boundingBox.f_82288_),
                (int) Math.floor(boundingBox.f_82289_),
                (int) Math.floor(boundingBox.f_82290_)
        );
        BlockPos maxPos = new BlockPos(
                (int) Math.floor(boundingBox.f_82291_),
                (int) Math.floor(boundingBox.f_82292_),
                (int) Math.floor(boundingBox.f_82293_)
        );

        for (int x = minPos.m_123341_(); x <= maxPos.m_123341_(); x++) {
            for (int y = minPos.m_123342_(); y <= maxPos.m_123342_(); y++) {
                for (int z = minPos.m_123343_(); z <= maxPos.m_123343_(); z++) {
                    BlockPos checkPos = new BlockPos(x, y, z);
                    if (m_9236_().m_6425_(checkPos).m_192917_(Fluids.f_76193_)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // 开始逃跑方法
    private void startFleeing() {
        // Guarded by isFleeing and the cooldown. It sets both flag copies, clears the position
        // history so the stuck test needs 20 fresh samples, doubles the movement speed value,
        // clears soft blocks, stops the current path and picks a direction. m_6469_ has already
        // filled hostileEntities, which chooseFleeDirection uses.
        if (isFleeing || fleeCooldown) return;

        isFleeing = true;
        setFleeing(true);
        fleeTimer = 0;


        // 清除位置历史
        previousPositions.clear();

        // 给予高速移动能力
        if (m_21051_(Attributes.f_22279_) != null) {
            // The value is read before doubling, so stopFleeing can put back exactly this speed:
            // 0.25 becomes 0.5 and returns to 0.25.
            originalMovementSpeed = m_21051_(Attributes.f_22279_).m_22115_();
            m_21051_(Attributes.f_22279_).m_22100_(originalMovementSpeed * 2.0);
        }

        // 清理周围方块
        breakBlocksAround();

        // 清除现有路径
        if (f_21344_ != null) {
            f_21344_.m_26573_();
        }

        // 选择逃跑方向
        chooseFleeDirection();

        // 启动移动状态更新
        updateMovementState();

    }

    // 停止逃跑方法
    private void stopFleeing() {
        // Ends a flee. In order it starts the 400-tick cooldown, restores the saved speed, stops
        // navigation, zeroes velocity, spawns two messengers and clears the response cooldown. It
        // then heals 30% of max health (150 at 500 max) with particles and reruns the initial
        // block conversion around the new spot.
        if (!isFleeing) return;

        // 设置逃跑状态
        isFleeing = false;
        setFleeing(false);

        // 设置逃跑冷却时间
        setFleeCooldown();

        // 恢复移动速度
        if (m_21051_(Attributes.f_22279_) != null) {
            m_21051_(Attributes.f_22279_).m_22100_(originalMovementSpeed);
        }

        // 清除寻路
        if (f_21344_ != null) {
            f_21344_.m_26573_();
        }

        // 清除速度
        this.m_20256_(Vec3.f_82478_);

        fleeDirection = null;
        fleeTimer = 0;

        // 清除敌对实体列表
        hostileEntities.clear();

        // 逃跑后生成信使
        spawnMessengersAfterFlee();

        // 重置响应冷却时间
        responseCooldownTimer = 0;

        // 逃跑后回血（恢复30%最大生命值）
        if (m_21223_() > 0) { // 确保实体还活着
            float healAmount = m_21233_() * 0.3f;
            this.m_5634_(healAmount);

            // 添加回血时的粒子效果
            if (!m_9236_().f_46443_) {
                ServerLevel serverLevel = (ServerLevel) m_9236_();
                for (int i = 0; i < 10; i++) {
                    double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
                    double offsetY = f_19796_.m_188500_() * 2.0;
                    double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;
                    serverLevel.m_8767_(
                            ParticleTypes.f_123750_, // 使用快乐粒子效果
                            m_20185_() + offsetX,
                            m_20186_() + offsetY,
                            m_20189_() + offsetZ,
                            1,
                            0, 0, 0, 0
                    );
                }
            }
        }

        // 逃离后立即进行初始替换
        if (!m_9236_().f_46443_) {
            performInitialReplacement();
        }

        previousPositions.clear();


        updateMovementState();

    }

    private void spawnMessengersAfterFlee() {
        // Each of the two messengers tries up to 20 random spots within 10 blocks. A slot that
        // finds no spot spawns nothing.
        if (m_9236_().f_46443_) return;

        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        // 生成2只使者
        for (int i = 0; i < 2; i++) {
            // 使者类型：NEON_LETTER_ENTITY
            spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_LETTER_ENTITY.get());

        }
    }

    // 设置逃跑冷却
    private void setFleeCooldown() {
        // 400 ticks during which startFleeing and m_6469_'s flee trigger are blocked.
        fleeCooldown = true;
        fleeCooldownTimer = 400; // 400 tick（20秒）冷却
    }

    // 选择逃跑方向的方法
    private void chooseFleeDirection() {
        // 如果已经在逃跑且路径还有效，继续使用当前方向
        if (fleeDirection != null && f_21344_ != null && !f_21344_.m_26571_() && f_21344_.m_26570_() != null && f_21344_.m_26570_().m_77407_() < 5) {
            return;
        }

        // 默认逃跑方向
        if (hostileEntities.isEmpty()) {
            // Reached unless a direction exists and the current path's m_77407_ value is under 5.
            // With no threats it takes a random cardinal without testing for a path. Otherwise it
            // tries the away direction, a jittered one, then the reverse, then every horizontal
            // direction, keeping the first that yields a path.
            Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);
            fleeDirection = directions[RANDOM.nextInt(directions.length)];
        } else {
            // 计算远离敌人的方向
            Vec3 awayVector = new Vec3(0, 0, 0);
            for (LivingEntity entity : hostileEntities) {
                Vec3 toEntity = entity.m_20182_().m_82546_(m_20182_());
                awayVector = awayVector.m_82546_(toEntity.m_82541_());
            }

            if (awayVector.m_82556_() > 0.001) {
                awayVector = awayVector.m_82541_();

                // 尝试计算出来的方向
                Direction[] preferredDirections = {
                        Direction.m_122366_(awayVector.f_82479_, 0, awayVector.f_82481_),
                        Direction.m_122366_(awayVector.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.5, 0,
                                awayVector.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.5),
                        Direction.m_122366_(-awayVector.f_82479_, 0, -awayVector.f_82481_),
                };

                for (Direction dir : preferredDirections) {
                    if (tryMoveInDirection(dir)) {
                        fleeDirection = dir;
                        return;
                    }
                }

                // 如果都不行，尝试所有水平面方向
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    if (tryMoveInDirection(dir)) {
                        fleeDirection = dir;
                        return;
                    }
                }
            }
        }

        // 最后方法：依次尝试各水平方向，选第一个可用的方向
        if (fleeDirection == null) {
            Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);
            for (Direction dir : directions) {
                if (tryMoveInDirection(dir)) {
                    fleeDirection = dir;
                    return;
                }
            }
        }
    }

    // 尝试移动方向的方法
    private boolean tryMoveInDirection(Direction direction) {
        // Aims 15 to 24 blocks along the direction at the current height, snapped by
        // findGroundForPath, and asks navigation for a path with argument 1.5. On failure it tries
        // 5, 4, 3, 2 and 1 blocks away. It stops the current path first, so a false result leaves
        // the entity with no path.
        if (direction == null) return false;

        // 计算路径
        int distance = 15 + RANDOM.nextInt(10); // 15-24格距离
        Vec3 targetPos = m_20182_().m_82520_(direction.m_122429_() * distance, 0, direction.m_122431_() * distance);

        ServerLevel level = (ServerLevel) m_9236_();
        BlockPos groundPos = findGroundForPath(level, targetPos);


        if (f_21344_ != null) {
            f_21344_.m_26573_();

            boolean success = f_21344_.m_26519_(groundPos.m_123341_() + 0.5, groundPos.m_123342_(), groundPos.m_123343_() + 0.5, 1.5);

            if (!success) {
                // 如果计算路线太远，尝试设置更近的目标
                for (int i = 5; i >= 1; i--) {
                    Vec3 closerPos = m_20182_().m_82520_(direction.m_122429_() * i, 0, direction.m_122431_() * i);
                    BlockPos closerGroundPos = findGroundForPath(level, closerPos);

                    success = f_21344_.m_26519_(closerGroundPos.m_123341_() + 0.5, closerGroundPos.m_123342_(), closerGroundPos.m_123343_() + 0.5, 1.5);
                    if (success) {
                        break;
                    }
                }

            }

            return success;
        }

        return false;
    }


    private BlockPos findGroundForPath(ServerLevel level, Vec3 position) {
        // From a solid block it climbs to the first non-solid one, bounded by m_151558_. From air
        // it descends until the block below is solid, bounded by m_141937_. Anything else, such as
        // water, is returned unchanged. A target 3 blocks inside a hill therefore becomes the
        // first open block above its surface.
        BlockPos pos = new BlockPos((int) Math.floor(position.f_82479_), (int) Math.floor(position.f_82480_), (int) Math.floor(position.f_82481_));

        if (level.m_8055_(pos).m_280296_()) {
            while (pos.m_123342_() < level.m_151558_() && level.m_8055_(pos).m_280296_()) {
                pos = pos.m_7494_();
            }
            return pos;
        }

        if (level.m_8055_(pos).m_60795_()) {
            while (pos.m_123342_() > level.m_141937_() && !level.m_8055_(pos.m_7495_()).m_280296_() && level.m_8055_(pos).m_60795_()) {
                pos = pos.m_7495_();
            }
        }

        return pos;
    }

    private void continueFleeing() {
        // Land steering. With no direction or a finished path it chooses again. A stuck entity
        // changes direction and clears blocks. Every 50 flee ticks it also chooses again if the
        // path end lies within 10 blocks of any threat.
        if (fleeDirection == null) {
            chooseFleeDirection();
            return;
        }

        if (f_21344_ == null || f_21344_.m_26571_()) {
            chooseFleeDirection();
            return;
        }

        // 检查是否卡住
        if (isStuckInFlee()) {
            changeFleeDirection();
            // 卡住时主动破坏方块帮助突破
            breakBlocksAround();
            return;
        }

        if (fleeTimer % 50 == 0) {
            boolean targetStillSafe = true;
            if (f_21344_.m_26570_() != null) {
                BlockPos targetPos = f_21344_.m_26570_().m_77406_();
                for (LivingEntity entity : hostileEntities) {
                    if (targetPos.m_123314_(entity.m_20183_(), 10.0)) {
                        targetStillSafe = false;
                        break;
                    }
                }
            }

            if (!targetStillSafe) {
                chooseFleeDirection();
            }
        }
    }

    private void breakBlocksAround() {
        // Scans the bounding box widened by 1 on x and z and breaks at most 20 blocks per call
        // through tryBreakBlock. If the cap is not reached, it also clears the layer just above
        // the box, limited to the 3x3 columns around the entity's own column.
        if (m_9236_().m_5776_()) return;

        ServerLevel serverLevel = (ServerLevel) m_9236_();
        final int MAX_BLOCKS_PER_TICK = 20;

        AABB entityBox = m_20191_();
        AABB expandedBox = entityBox.m_82377_(1.0, 0.0, 1.0);

        int minX = (int) Math.floor(expandedBox.f_82288_);
        int minY = (int) Math.floor(expandedBox.f_82289_);
        int minZ = (int) Math.floor(expandedBox.f_82290_);
        int maxX = (int) Math.floor(expandedBox.f_82291_);
        int maxY = (int) Math.floor(expandedBox.f_82292_);
        int maxZ = (int) Math.floor(expandedBox.f_82293_);

        int blocksBrokenThisTick = 0;

        for (int x = minX; x <= maxX && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; x++) {
            for (int z = minZ; z <= maxZ && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; z++) {
                for (int y = minY; y <= maxY && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; y++) {
                    // The layer containing the box's bottom face is skipped.
                    if (y == minY) continue;

                    BlockPos targetPos = new BlockPos(x, y, z);
                    if (tryBreakBlock(serverLevel, targetPos)) {
                        blocksBrokenThisTick++;
                    }
                }
            }
        }

        if (blocksBrokenThisTick < MAX_BLOCKS_PER_TICK) {
            int topY = maxY + 1;
            for (int x = minX; x <= maxX && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; x++) {
                for (int z = minZ; z <= maxZ && blocksBrokenThisTick < MAX_BLOCKS_PER_TICK; z++) {
                    BlockPos targetPos = new BlockPos(x, topY, z);
                    if (Math.abs(x - (int)Math.floor(m_20185_())) <= 1 &&
                            Math.abs(z - (int)Math.floor(m_20189_())) <= 1) {
                        if (tryBreakBlock(serverLevel, targetPos)) {
                            blocksBrokenThisTick++;
                        }
                    }
                }
            }
        }
    }

    private boolean isStuckInFlee() {
        // Stuck means the oldest of 20 recorded positions is under 0.3 blocks from now, i.e. less
        // than 0.3 blocks of travel in about 19 ticks. It is checked only after 20 flee ticks and
        // with a full history.
        if (!isFleeing || fleeTimer < 20) return false;

        if (previousPositions.size() < 20) return false;

        Vec3 firstPos = previousPositions.get(0);
        Vec3 currentPos = m_20182_();
        double distanceMoved = currentPos.m_82554_(firstPos);

        return distanceMoved < 0.3;
    }

    private void changeFleeDirection() {
        // Jitters the summed away vector by up to ±0.25 on x and z and retries up to 10 times for
        // a cardinal different from the current one; after 10 tries it may still keep the same
        // one. It clears the history so the stuck test waits for 20 new samples, then requests a
        // path in the new direction.
        if (hostileEntities.isEmpty()) return;

        Vec3 awayVector = new Vec3(0, 0, 0);

        for (LivingEntity entity : hostileEntities) {
            Vec3 toEntity = entity.m_20182_().m_82546_(m_20182_());
            awayVector = awayVector.m_82546_(toEntity.m_82541_());
        }

        if (awayVector.m_82556_() > 0.001) {
            awayVector = awayVector.m_82541_();

            int attempts = 0;
            Direction newDirection;
            do {
                Vec3 randomVector = awayVector.m_82520_(
                        (RANDOM.nextDouble() - 0.5) * 0.5,
                        0,
                        (RANDOM.nextDouble() - 0.5) * 0.5
                ).m_82541_();

                newDirection = Direction.m_122366_(randomVector.f_82479_, 0, randomVector.f_82481_);
                attempts++;
            } while (newDirection == fleeDirection && attempts < 10);

            fleeDirection = newDirection;
        } else {
            Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);
            int attempts = 0;
            Direction newDirection;
            do {
                newDirection = directions[RANDOM.nextInt(directions.length)];
                attempts++;
            } while (newDirection == fleeDirection && attempts < 10);

            fleeDirection = newDirection;
        }

        previousPositions.clear();
        tryMoveInDirection(fleeDirection);
    }

    private boolean tryBreakBlock(ServerLevel level, BlockPos pos) {
        // Skips air, states matching m_247087_, blocks whose fluid matches m_76170_, f_50752_, and
        // any block with hardness above 2 or below 0. Hardness exactly 2 is broken here, unlike
        // isBlockHardnessBreakable. Broken blocks are destroyed without drops (second argument
        // false), credited to this entity.
        BlockState state = level.m_8055_(pos);
        float hardness = state.m_60800_(level, pos);

        if (state.m_60795_() ||
                state.m_247087_() ||
                state.m_60819_().m_76170_() ||
                state.m_60734_() == Blocks.f_50752_ ||
                hardness > 2.0F ||
                hardness < 0.0F) {
            return false;
        }

        level.m_46953_(pos, false, this);
        return true;
    }

    private void updateHostileEntities() {
        // Rebuilds the list from scratch with every live entity in the box grown by 20 that
        // isHostileTo accepts.
        hostileEntities.clear();
        AABB searchArea = m_20191_().m_82400_(20.0);

        List<LivingEntity> nearbyEntities = m_9236_().m_6443_(
                LivingEntity.class,
                searchArea,
                entity -> entity != this && entity.m_6084_() && isHostileTo(entity)
        );

        hostileEntities.addAll(nearbyEntities);
    }

    private boolean isHostileTo(LivingEntity entity) {
        // Any player not matching m_5833_ or m_7500_ counts as a threat, whether or not it
        // attacked. A mob counts only when m_5448_ returns this entity. Every other living entity
        // is ignored.
        if (entity instanceof Player) {
            Player player = (Player) entity;
            if (player.m_5833_()) return false;
            if (player.m_7500_()) return false;
            return true;
        }

        if (entity instanceof Mob) {
            Mob mob = (Mob) entity;
            return mob.m_5448_() == this;
        }

        return false;
    }

    private void checkStopFleeing() {
        // At timer 200, no threats ends the flee; otherwise the timer restarts at 0 with a new
        // direction and a block clear, so the flee lasts as long as threats remain. Below 200 it
        // only chooses again, every 40 ticks, when the path has ended and threats exist.
        updateHostileEntities();

        if (isFleeing) {
            if (fleeTimer >= 200) {
                if (hostileEntities.isEmpty()) {
                    stopFleeing();
                } else {
                    fleeTimer = 0;
                    chooseFleeDirection();
                    // 恢复时也破坏一些方块帮助逃脱
                    breakBlocksAround();
                }
            }
            else if (!hostileEntities.isEmpty() && fleeTimer % 40 == 0) {
                if (f_21344_ == null || f_21344_.m_26571_()) {
                    chooseFleeDirection();
                }
            }
        }
    }

    private void removePlayersFromThreatList() {
        // Keeps non-players and players not matching m_5833_, and replaces the list object with
        // the filtered copy.
        List<LivingEntity> validThreats = new ArrayList<>();
        for (LivingEntity entity : hostileEntities) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
                if (!player.m_5833_()) {
                    validThreats.add(entity);
                }
            } else {
                validThreats.add(entity);
            }
        }
        hostileEntities = validThreats;
    }

    /**
     * Damage entry point. Two damage sources and six damage types are refused before any reaction
     * runs. After the flee trigger and the spawn response, the parent applies the damage.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.equals(m_269291_().m_269318_()) ||
                source.equals(m_269291_().m_269354_())) {
            return false;
        }

        if (source.m_276093_(DamageTypes.f_268631_) ||
                source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_276093_(DamageTypes.f_268434_) ||
                source.m_276093_(DamageTypes.f_268684_) ||
                source.m_276093_(DamageTypes.f_268556_)) {
            return false;
        }

        // Only stage 0 can start a flee. From stage 1 on, damage never triggers one, though the
        // spawn response below still can.
        if (!m_9236_().f_46443_ && !isFleeing && !fleeCooldown && getCurrentStage() == 0) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity) {
                LivingEntity livingAttacker = (LivingEntity) attacker;

                if (isHostileTo(livingAttacker)) {
                    updateHostileEntities();

                    if (!hostileEntities.contains(livingAttacker)) {
                        hostileEntities.add(livingAttacker);
                    }

                    // Health is read before the parent applies this hit. At 500 max health, a hit
                    // that lands when health is already 240 starts the flee, but the hit that
                    // takes it from 260 to 240 does not.
                    float healthPercentage = m_21223_() / m_21233_();
                    boolean shouldFlee = healthPercentage < 0.5f;

                    if (shouldFlee) {
                        startFleeing();
                    }
                }
            }
        }

        // The response fires once per cooldown, 400 ticks or 200 in stage 3, and only for a living
        // attacker, including direct and indirect sources from m_7639_.
        if (!m_9236_().f_46443_ && responseCooldownTimer <= 0) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity) {
                LivingEntity livingAttacker = (LivingEntity) attacker;

                if (livingAttacker.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                    double neonAffinity = livingAttacker.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();
                    // An attacker with affinity above 0 is exempt. One without the attribute at
                    // all always triggers the response.
                    if (neonAffinity <= 0.0) {
                        handleNeonAffinityDamageResponse();
                    }
                } else {
                    handleNeonAffinityDamageResponse();
                }
            }
        }

        return super.m_6469_(source, amount);
    }

    private void addPlayerAsTemporaryThreat(LivingEntity player) {
        // Adds the entity if absent. It stays only until the next updateHostileEntities rebuilds
        // the list.
        if (!hostileEntities.contains(player)) {
            hostileEntities.add(player);
        }
    }

    private void checkRoadEndForRebuild() {
        // Runs while in stage 3, not yet rebuilt, and holding all five tokens. The first
        // qualifying call with no day recorded only records one. On each later new day it skips if
        // a neon head is within 200 blocks, else rolls shouldRebuild; a hit rebuilds once and sets
        // hasRebuilt.
        if (getCurrentStage() != 3 || hasRebuilt) return;

        if (!isReadyForRebuild()) return;

        long currentDay = getCurrentDayWithCleanup();

        if (lastCheckDay == -1) {
            lastCheckDay = currentDay;
            return;
        }

        if (currentDay > lastCheckDay) {
            lastCheckDay = currentDay;

            if (hasNeonHeadNearby()) {
                return;
            }

            if (shouldRebuild()) {
                rebuildStructure();
                hasRebuilt = true;
            }
        }
    }

    private boolean hasNeonHeadNearby() {
        // Looks for any NeonHeadEntity in a cube reaching 200 blocks each way. It casts the level
        // to ServerLevel, so it must run on the server.
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        List<NeonHeadEntity> nearbyHeads = serverLevel.m_45976_(
                NeonHeadEntity.class,
                new AABB(
                        centerPos.m_123341_() - 200, centerPos.m_123342_() - 200, centerPos.m_123343_() - 200,
                        centerPos.m_123341_() + 200, centerPos.m_123342_() + 200, centerPos.m_123343_() + 200
                )
        );

        return !nearbyHeads.isEmpty();
    }

    private boolean shouldRebuild() {
        // One roll per call. A miss raises the chance by 0.2, capped at 1.0. At 1.0 the roll
        // always hits, since nextDouble is below 1, so a rebuild comes by the fourth daily roll at
        // the latest; a hit resets the chance to 0.4. The new value is pushed to synched data.
        if (rebuildProbability >= 1.0) {
            rebuildProbability = 1.0;
        }

        boolean willRebuild = RANDOM.nextDouble() < rebuildProbability;

        if (!willRebuild) {
            rebuildProbability += 0.2;
            if (rebuildProbability > 1.0) {
                rebuildProbability = 1.0;
            }
        } else {
            rebuildProbability = 0.4;
        }

        setRebuildProbability(rebuildProbability);
        return willRebuild;
    }

    private void rebuildStructure() {
        // Order: scatter all tokens, rework the structure top 8 blocks up, then spawn a neon head
        // 9 blocks up on the new lamp floor.
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        dropAllCollectedItemsForRebuild();
        replaceTopGlassWithSmoothStone(serverLevel, centerPos);
        spawnNeonHeadOnTop(serverLevel, centerPos);
    }

    private void dropAllCollectedItemsForRebuild() {
        // Like dropCollectedItems but scattered up to 0.5 blocks sideways and thrown up at 0.2 to
        // 0.4, with one sound for the whole batch.
        if (m_9236_().f_46443_) return;

        if (collectedItems.isEmpty()) return;

        ServerLevel serverLevel = (ServerLevel) m_9236_();
        Vec3 pos = m_20182_();

        for (Map.Entry<ItemStack, Integer> entry : collectedItems.entrySet()) {
            ItemStack stack = entry.getKey().m_41777_();
            stack.m_41764_(entry.getValue());

            ItemEntity itemEntity = new ItemEntity(
                    serverLevel,
                    pos.f_82479_ + (RANDOM.nextDouble() - 0.5) * 1.0,
                    pos.f_82480_ + 0.5,
                    pos.f_82481_ + (RANDOM.nextDouble() - 0.5) * 1.0,
                    stack
            );
            itemEntity.m_20334_(
                    (RANDOM.nextDouble() - 0.5) * 0.3,
                    0.2 + RANDOM.nextDouble() * 0.2,
                    (RANDOM.nextDouble() - 0.5) * 0.3
            );
            serverLevel.m_7967_(itemEntity);
        }

        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12019_, m_5720_(), 1.0F, 0.5F);

        collectedItems.clear();
        updateCollectionFullSync();
    }

    private void replaceTopGlassWithSmoothStone(ServerLevel level, BlockPos centerPos) {
        // Clears a radius-5 disc from y+9 to y+12, keeping f_50752_. It then traces a cyan neon
        // lamp circle at y+8 with 360 one-degree steps and turns any f_50203_ left inside the disc
        // at y+8 into black neon lamps. Over a circular structure centred here, that replaces its
        // glass ceiling rim and fill.
        int radius = 5;
        int outerRadius = 5;
        int topHeight = 8;
        int clearHeight = 4;
        Block blackNeonLamp = BlockInit.NEON_LAMPS.get(DyeColor.BLACK).get();
        Block cyanNeonLamp = BlockInit.NEON_LAMPS.get(DyeColor.CYAN).get();

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    for (int y = 1; y <= clearHeight; y++) {
                        BlockPos clearPos = new BlockPos(
                                centerPos.m_123341_() + x,
                                centerPos.m_123342_() + topHeight + y,
                                centerPos.m_123343_() + z
                        );
                        if (level.m_8055_(clearPos).m_60734_() != Blocks.f_50752_) {
                            level.m_7731_(clearPos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }

        for (int angle = 0; angle < 360; angle++) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(outerRadius * Math.cos(rad));
            int z = (int) Math.round(outerRadius * Math.sin(rad));
            BlockPos targetPos = new BlockPos(
                    centerPos.m_123341_() + x,
                    centerPos.m_123342_() + topHeight,
                    centerPos.m_123343_() + z
            );
            level.m_7731_(targetPos, cyanNeonLamp.m_49966_(), 3);
        }

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    BlockPos targetPos = new BlockPos(
                            centerPos.m_123341_() + x,
                            centerPos.m_123342_() + topHeight,
                            centerPos.m_123343_() + z
                    );

                    if (level.m_8055_(targetPos).m_60734_() == Blocks.f_50203_) {
                        level.m_7731_(targetPos, blackNeonLamp.m_49966_(), 3);
                    }
                }
            }
        }
    }

    private void spawnNeonHeadOnTop(ServerLevel level, BlockPos centerPos) {
        // The head appears at block centre, y+9, one block above the lamp floor placed by
        // replaceTopGlassWithSmoothStone.
        BlockPos spawnPos = new BlockPos(centerPos.m_123341_(), centerPos.m_123342_() + 9, centerPos.m_123343_());

        NeonHeadEntity neonHead = EntityRegister.NEON_HEAD_ENTITY.get().m_20615_(level);
        if (neonHead != null) {
            neonHead.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            neonHead.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
            level.m_7967_(neonHead);
        }
    }

    private void playCustomAmbientSound() {
        // Uses the entity's age, not world time, so each instance plays on its own 2000-tick
        // cycle.
        if (f_19797_ % 2000 == 0) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundInit.NEON_CRADLE_AMBIENT.get(), m_5720_(), 1.0F, 1.0F);
        }
    }

    private void resetDailySpawnCount() {
        // All three daily counters are keyed off lastSpawnDay alone; the lantern and slip day
        // markers are only updated alongside it. On a new day all three counters reset together.
        long currentDay = getSafeCurrentDay();

        if (lastSpawnDay == -1) {
            lastSpawnDay = currentDay;
            lastNeonLanternSpawnDay = currentDay;
            lastNeonSlipSpawnDay = currentDay;
        } else if (currentDay > lastSpawnDay) {
            todaySpawnCount = 0;
            lastSpawnDay = currentDay;

            todayNeonLanternSpawnCount = 0;
            lastNeonLanternSpawnDay = currentDay;

            todayNeonSlipSpawnCount = 0;
            lastNeonSlipSpawnDay = currentDay;
        }
    }

    private boolean trySpawnNeonSlip(ServerLevel level, BlockPos centerPos) {
        // Allowed 3 per day, after a 40% roll. Up to 20 attempts pick x and z offsets from -10 to
        // 9 and y from -2 to +2, and the first isSpawnPositionSafe spot gets the slip.
        resetDailySpawnCount();

        if (todayNeonSlipSpawnCount >= 3) return false;

        if (RANDOM.nextFloat() >= 0.4f) return false;

        int radius = 10;
        for (int attempts = 0; attempts < 20; attempts++) {
            int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
            int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
            int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;

            BlockPos spawnPos = new BlockPos(x, y, z);

            if (isSpawnPositionSafe(level, spawnPos)) {
                NeonSlipEntity slip = EntityRegister.NEON_SLIP_ENTITY.get().m_20615_(level);
                if (slip != null) {
                    slip.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    slip.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                    level.m_7967_(slip);
                    todayNeonSlipSpawnCount++;
                    return true;
                }
            }
        }
        return false;
    }

    // 霓虹灯生成方法
    private boolean trySpawnNeonLantern(ServerLevel level, BlockPos centerPos) {
        // Allowed 4 per day, after a 50% roll, using the same 20-attempt search as
        // trySpawnNeonSlip.
        resetDailySpawnCount();

        if (todayNeonLanternSpawnCount >= 4) {
            return false;
        }

        if (RANDOM.nextFloat() >= 0.5f) {
            return false;
        }

        int radius = 10;
        for (int attempts = 0; attempts < 20; attempts++) {
            int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
            int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
            int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;

            BlockPos spawnPos = new BlockPos(x, y, z);

            if (isSpawnPositionSafe(level, spawnPos)) {
                NeonLanternEntity lantern = EntityRegister.NEON_LANTERN_ENTITY.get().m_20615_(level);
                if (lantern != null) {
                    lantern.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    lantern.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                    level.m_7967_(lantern);
                    todayNeonLanternSpawnCount++;

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs for every living death on the server. A victim with neon affinity of at least 1 adds
     * one to task 0 of each stage-3 cradle within 32 blocks of its box, completing the task at 25.
     * Each such cradle may also spawn a neon light, even when task 0 is already done. Victims
     * without the attribute are ignored.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        LivingEntity killedEntity = event.getEntity();
        ServerLevel level = (ServerLevel) killedEntity.m_9236_();

        if (killedEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double neonAffinity = killedEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();

            if (neonAffinity >= 1.0) {
                List<NeonCradleEntity> nearbyCradles = level.m_45976_(
                        NeonCradleEntity.class,
                        killedEntity.m_20191_().m_82400_(32.0)
                );

                for (NeonCradleEntity cradle : nearbyCradles) {
                    if (cradle.getCurrentStage() == 3) {
                        if (!cradle.isTaskCompleted(0)) {
                            cradle.setTask1DeathCount(cradle.getTask1DeathCount() + 1);
                            if (cradle.getTask1DeathCount() >= 25) {
                                cradle.executeTaskCompletion(0);
                            }
                        }

                        cradle.trySpawnNeonLightAtDeath(killedEntity);
                    }
                }
            }
        }
    }

    public void onSimulatedDeathDetected(LivingEntity deadEntity) {
        // Same counting as onLivingDeath, but for this one cradle and with no 32-block search.
        // There is no server check here; the neon-light spawn casts the level to ServerLevel.
        if (this.getCurrentStage() != 3) {
            return;
        }

        if (deadEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double neonAffinity = deadEntity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();

            if (neonAffinity >= 1.0) {
                if (!this.isTaskCompleted(0)) {
                    this.setTask1DeathCount(this.getTask1DeathCount() + 1);
                    if (this.getTask1DeathCount() >= 25) {
                        this.executeTaskCompletion(0);
                    }
                }

                this.trySpawnNeonLightAtDeath(deadEntity);
            }
        }
    }

    private void trySpawnNeonLightAtDeath(LivingEntity killedEntity) {
        // At most one neon light per day, through todaySpawnCount, which resetDailySpawnCount
        // clears on a new day. Each qualifying death has a 50% chance.
        if (this.todaySpawnCount >= 1) {
            return;
        }

        if (RANDOM.nextFloat() < 0.5f) {
            BlockPos deathPos = killedEntity.m_20183_();
            ServerLevel level = (ServerLevel) this.m_9236_();

            BlockPos spawnPos = findSafeGroundPosition(level, deathPos);

            if (spawnPos != null) {
                NeonLightEntity neonLight = EntityRegister.NEON_LIGHT_ENTITY.get().m_20615_(level);
                if (neonLight != null) {
                    neonLight.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                    neonLight.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
                    level.m_7967_(neonLight);
                    this.todaySpawnCount++;
                }
            }
        }
    }

    private BlockPos findSafeGroundPosition(ServerLevel level, BlockPos deathPos) {
        // Tries 10 columns with offsets -5 to 4, scanning each from y+2 down to y-5 for a spot
        // with a solid block below and two air blocks. Failing that, it uses the block above the
        // death position if it and the one above are air; otherwise it returns null.
        int searchRadius = 5;

        for (int attempt = 0; attempt < 10; attempt++) {
            int x = deathPos.m_123341_() + RANDOM.nextInt(searchRadius * 2) - searchRadius;
            int z = deathPos.m_123343_() + RANDOM.nextInt(searchRadius * 2) - searchRadius;

            for (int y = deathPos.m_123342_() + 2; y >= deathPos.m_123342_() - 5; y--) {
                BlockPos testPos = new BlockPos(x, y, z);
                BlockPos belowPos = testPos.m_7495_();

                if (level.m_8055_(belowPos).m_280296_() &&
                        level.m_8055_(testPos).m_60795_() &&
                        level.m_8055_(testPos.m_7494_()).m_60795_()) {
                    return testPos;
                }
            }
        }

        BlockPos abovePos = deathPos.m_7494_();
        if (level.m_8055_(abovePos).m_60795_() &&
                level.m_8055_(abovePos.m_7494_()).m_60795_()) {
            return abovePos;
        }

        return null;
    }

    private void handleBranchRoadGeneration() {
        // Every 5 ticks in stage 3, each active branch lays one segment. Removal goes through the
        // iterator so the map can shrink during the loop. A branch added while this loop runs
        // comes from the main road, which is built earlier in the tick, so it is not added
        // mid-iteration.
        if (this.getCurrentStage() != 3 || this.activeBranches.isEmpty()) {
            return;
        }

        this.branchRoadTimer++;

        if (this.branchRoadTimer >= 5) {
            this.branchRoadTimer = 0;

            Iterator<Map.Entry<BlockPos, BranchRoadData>> iterator = this.activeBranches.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<BlockPos, BranchRoadData> entry = iterator.next();
                BranchRoadData branchData = entry.getValue();

                generateBranchRoadSegment(branchData);
                branchData.progress++;

                if (branchData.progress >= 15 && !branchData.hasGeneratedEndStructure) {
                    generateBranchEndStructure((ServerLevel) this.m_9236_(), branchData);
                    branchData.hasGeneratedEndStructure = true;
                    iterator.remove();
                }
            }
        }
    }

    private void handleRoadGeneration() {
        // Stage 3 only, once. The first call picks a direction whose end point 50 blocks out has
        // no other cradle near it and marks the start; with all four blocked, the road is marked
        // done unbuilt. Then one segment is laid every 5 ticks. After 50 segments (250 ticks) both
        // end areas get circular structures and a new stage-1 cradle spawns at the far end.
        if (this.getCurrentStage() != 3 || hasGeneratedRoad) {
            return;
        }

        if (this.roadDirection == null) {
            if (this.roadGenerationStarted) {
                return;
            }

            Direction availableDirection = findAvailableRoadDirection();
            if (availableDirection == null) {
                this.hasGeneratedRoad = true;
                return;
            }

            this.roadDirection = availableDirection;
            this.roadGenerationStarted = true;

            // The road height is fixed to the block below the entity at the moment the direction
            // is chosen. Every main and branch segment uses it, whatever the terrain.
            this.fixedRoadHeight = this.m_20183_().m_7495_().m_123342_();
            if (this.fixedRoadHeight < 0) {
                this.fixedRoadHeight = (int)Math.floor(this.m_20186_()) - 1;
            }
        }

        roadGenerationTimer++;

        if (roadGenerationTimer >= 5) {
            roadGenerationTimer = 0;

            // 先生成道路
            generateRoadSegment();
            currentRoadProgress++;

            if (currentRoadProgress >= 50) {
                hasGeneratedRoad = true;
                this.replaceStartAndEndAreas();
                spawnCradleAtRoadEnd();
            }
        }
    }

    private Direction findAvailableRoadDirection() {
        // Random choice among the cardinals not blocked by another cradle, so a cradle does not
        // pave toward another cradle's spot.
        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        List<Direction> availableDirections = new ArrayList<>();

        for (Direction dir : directions) {
            if (!hasCradleInDirection(dir)) {
                availableDirections.add(dir);
            }
        }

        if (!availableDirections.isEmpty()) {
            return availableDirections.get(RANDOM.nextInt(availableDirections.size()));
        }

        return null;
    }

    private boolean hasCradleInDirection(Direction direction) {
        // Queries a 2-block box at every point of a 21x11x21 grid around the spot 50 blocks out.
        // That is 4851 entity queries per direction, and up to four directions on the choosing
        // tick.
        ServerLevel level = (ServerLevel) this.m_9236_();
        BlockPos centerPos = this.m_20183_();
        BlockPos endPos = centerPos.m_5484_(direction, 50);

        int checkRadius = 10;
        for (int x = -checkRadius; x <= checkRadius; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -checkRadius; z <= checkRadius; z++) {
                    BlockPos checkPos = endPos.m_7918_(x, y, z);
                    List<NeonCradleEntity> cradles = level.m_45976_(
                            NeonCradleEntity.class,
                            new AABB(
                                    checkPos.m_123341_() - 1, checkPos.m_123342_() - 1, checkPos.m_123343_() - 1,
                                    checkPos.m_123341_() + 1, checkPos.m_123342_() + 1, checkPos.m_123343_() + 1
                            )
                    );

                    for (NeonCradleEntity cradle : cradles) {
                        if (cradle != this) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void generateRoadSegment() {
        // Segment n is centred 4+n blocks from the block below the entity, along roadDirection, at
        // fixedRoadHeight. The entity's position is read on each call, so the road follows it if
        // it moves. Order: clear above, tunnel test, tunnel build, surface, supports every fourth
        // segment, lamps every tenth.
        ServerLevel level = (ServerLevel) this.m_9236_();
        int progress = currentRoadProgress;

        // 计算道路位置
        BlockPos centerPos = this.m_20183_().m_7495_();
        BlockPos roadStart = centerPos.m_5484_(roadDirection, 4);
        BlockPos roadCenter = roadStart.m_5484_(roadDirection, progress);

        // 使用固定高度
        BlockPos targetHeightPos = new BlockPos(roadCenter.m_123341_(), fixedRoadHeight, roadCenter.m_123343_());

        // 1. 销毁道路上方的方块（基岩除外）
        destroyBlocksAboveRoad(level, targetHeightPos);

        // 2. 检测是否在隧道中
        boolean isTunnel = detectTunnelArea(level, targetHeightPos);

        // 3. 如果需要，建造隧道结构
        if (isTunnel) {
            buildSimpleTunnel(level, targetHeightPos);
        }

        // 4. 生成道路表面
        generateRoadSurface(level, targetHeightPos);

        // 5. 道路支撑
        buildRoadSupports(level, targetHeightPos);

        // 6. 路旁路灯系统
        generateRoadExtensions(level, targetHeightPos);

        this.previousRoadHeight = targetHeightPos.m_123342_();
    }

    /**
     * 找到平滑的道路高度，确保相邻段高度差不大于1
     */
    private BlockPos findSmoothRoadHeight(ServerLevel level, BlockPos centerPos) {
        // For each y from previous+1 down to previous-1, finds the first spot above a solid block
        // and keeps the one nearest the requested y that stays within ±1 of the previous height.
        // Example: previous 64, requested 70, and 65, 64, 63 all sitting on solid blocks gives 65.
        // With no match, the requested y is clamped into that band.
        int originalY = centerPos.m_123342_();

        // 如果是第一段，从原始位置开始找
        if (previousRoadHeight == -1) {
            return findSolidGround(level, centerPos);
        }

        // 计算高度范围：只允许 previousRoadHeight ± 1
        int maxAllowedChange = 1;
        int minY = previousRoadHeight - maxAllowedChange;
        int maxY = previousRoadHeight + maxAllowedChange;

        // 从允许的高度范围内寻找地面
        BlockPos bestPos = null;
        int bestDistance = Integer.MAX_VALUE;

        // 从高到低搜索，优先选择接近原始高度的位置
        for (int testY = maxY; testY >= minY; testY--) {
            if (testY < level.m_141937_() || testY > level.m_151558_()) {
                continue;
            }

            BlockPos testPos = new BlockPos(centerPos.m_123341_(), testY, centerPos.m_123343_());
            BlockPos groundPos = findSolidGround(level, testPos);

            // 验证这个高度是否在允许范围内
            if (groundPos.m_123342_() >= minY && groundPos.m_123342_() <= maxY) {
                // 计算与原始高度的距离
                int distance = Math.abs(groundPos.m_123342_() - originalY);

                // 选择最接近原始高度且满足高度差限制的位置
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestPos = groundPos;
                }
            }
        }

        if (bestPos != null) {
            return bestPos;
        } else {
            int clampedY = Math.max(minY, Math.min(maxY, originalY));
            BlockPos clampedPos = new BlockPos(centerPos.m_123341_(), clampedY, centerPos.m_123343_());
            return clampedPos;
        }
    }

    private BlockPos findSolidGround(ServerLevel level, BlockPos startPos) {
        // Walks down until the block below is solid and returns that spot, the open position above
        // ground. Reaching m_141937_ + 1 returns the start instead.
        BlockPos current = startPos;
        while (current.m_123342_() > level.m_141937_() + 1) {
            if (level.m_8055_(current.m_7495_()).m_280296_()) {
                return current;
            }
            current = current.m_7495_();
        }
        return startPos;
    }

    private void destroyBlocksAboveRoad(ServerLevel level, BlockPos roadPos) {
        // Sets air, with flag 3, for 5 blocks above a 7-wide strip (offsets -3 to 3) across the
        // road, keeping f_50752_. This runs before the tunnel test, so the test sees only the
        // walls at ±4 and the ceiling at y+6, which lie outside the cleared zone.
        int roadWidth = 7;
        int heightAboveRoad = 5; // 销毁道路上方5格

        // 遍历道路宽度
        for (int width = -roadWidth / 2; width <= roadWidth / 2; width++) {
            Direction perpendicularDir = getPerpendicularDirection(roadDirection);
            BlockPos widthPos = roadPos.m_5484_(perpendicularDir, width);

            // 从道路上方1格开始向上遍历
            for (int y = 1; y <= heightAboveRoad; y++) {
                BlockPos destroyPos = widthPos.m_6630_(y);

                // 不销毁基岩，其他方块都销毁
                if (level.m_8055_(destroyPos).m_60734_() != Blocks.f_50752_) {
                    level.m_7731_(destroyPos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private boolean detectTunnelArea(ServerLevel level, BlockPos roadPos) {
        // Samples 5 blocks up each side wall at offsets ±4 plus 7 ceiling blocks at y+6, 17
        // samples in all. The segment is a tunnel when more than 60% are solid, i.e. 11 or more.
        int roadWidth = 7;
        int tunnelHeight = 5;

        int samplePoints = 0;
        int solidPoints = 0;

        // 获取垂直于道路的方向
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        // 检查两侧墙壁
        BlockPos leftEdge = roadPos.m_5484_(perpendicularDir, -roadWidth / 2 - 1);
        solidPoints += checkVerticalWall(level, leftEdge, tunnelHeight);
        samplePoints += tunnelHeight;

        BlockPos rightEdge = roadPos.m_5484_(perpendicularDir, roadWidth / 2 + 1);
        solidPoints += checkVerticalWall(level, rightEdge, tunnelHeight);
        samplePoints += tunnelHeight;

        // 检查上方天花板
        BlockPos topCenter = roadPos.m_6630_(tunnelHeight + 1);
        solidPoints += checkHorizontalCeiling(level, topCenter, roadWidth);
        samplePoints += roadWidth;

        double solidRatio = (double) solidPoints / samplePoints;
        return solidRatio > 0.6;
    }

    private int checkVerticalWall(ServerLevel level, BlockPos startPos, int height) {
        // Counts solid blocks from the start upward over height blocks, the start itself included.
        int solidCount = 0;
        for (int y = 0; y < height; y++) {
            BlockPos checkPos = startPos.m_6630_(y);
            if (level.m_8055_(checkPos).m_280296_()) {
                solidCount++;
            }
        }
        return solidCount;
    }

    private int checkHorizontalCeiling(ServerLevel level, BlockPos centerPos, int width) {
        // Counts solid blocks at offsets -width/2 to width/2 across roadDirection at the given
        // height.
        int solidCount = 0;
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        for (int w = -width / 2; w <= width / 2; w++) {
            BlockPos checkPos = centerPos.m_5484_(perpendicularDir, w);
            if (level.m_8055_(checkPos).m_280296_()) {
                solidCount++;
            }
        }
        return solidCount;
    }

    private void buildSimpleTunnel(ServerLevel level, BlockPos roadPos) {
        // Builds f_50222_ walls 5 high at offsets ±4 and an f_50470_ ceiling 9 wide (offsets -4 to
        // 4) at y+5.
        int roadWidth = 7;
        int tunnelHeight = 5;

        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        // 左侧墙壁
        BlockPos leftWall = roadPos.m_5484_(perpendicularDir, -roadWidth / 2 - 1);
        buildVerticalWall(level, leftWall, tunnelHeight);

        // 右侧墙壁
        BlockPos rightWall = roadPos.m_5484_(perpendicularDir, roadWidth / 2 + 1);
        buildVerticalWall(level, rightWall, tunnelHeight);

        // 天花板
        BlockPos ceilingStart = roadPos.m_6630_(tunnelHeight);
        buildHorizontalCeiling(level, ceilingStart, roadWidth + 2);

        // 隧道照明
        if (currentRoadProgress % 4 == 0) {
            // Every fourth segment hangs a lantern at y+4, just under the ceiling. The ceiling was
            // placed first, so the block above is usually not air and the extra f_50470_ is rarely
            // needed.
            BlockPos lanternPos = ceilingStart.m_7495_();
            BlockState lanternState = Blocks.f_50682_.m_49966_()
                    .m_61124_(LanternBlock.f_153459_, true);
            level.m_7731_(lanternPos, lanternState, 3);

            BlockPos abovePos = lanternPos.m_7494_();
            if (level.m_8055_(abovePos).m_60795_()) {
                level.m_7731_(abovePos, Blocks.f_50470_.m_49966_(), 3);
            }
        }
    }

    private void generateRoadExtensions(ServerLevel level, BlockPos roadPos) {
        // On segments 0, 10, 20, 30 and 40, lamps go 6 blocks out on each side. Each lamp's arm
        // points back toward the road.
        int roadWidth = 7;

        // 路旁附属建筑系统（仅路灯 + 分支生成）
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);

        // 每10格生成一次路灯
        if (currentRoadProgress % 10 == 0) {
            // 左侧路灯
            BlockPos leftLampPos = roadPos.m_5484_(perpendicularDir.m_122424_(), roadWidth / 2 + 3);
            generateStreetLamp(level, leftLampPos, perpendicularDir);

            // 右侧路灯
            BlockPos rightLampPos = roadPos.m_5484_(perpendicularDir, roadWidth / 2 + 3);
            generateStreetLamp(level, rightLampPos, perpendicularDir.m_122424_());

            // 检查是否形成连续的路灯对
            checkForBranchRoadGeneration(level, leftLampPos, rightLampPos, perpendicularDir);
        }
    }

    /**
     * Tracks runs of lamps per side. A lamp continues a run when a tracked pair's left lamp sits
     * exactly 10 blocks back along the road, with under 3 sideways. That side's count rises and,
     * at 2 or more, a 75% roll starts a branch and resets the count to 0. So the first branch can
     * begin on segment 10. Otherwise a new pair is added unless one is already close.
     */
    private void checkForBranchRoadGeneration(ServerLevel level, BlockPos leftLamp, BlockPos rightLamp,
                                              Direction perpendicularDir) {
        // 追踪左侧灯
        boolean foundLeftPair = false;
        for (LampPair pair : this.lampPairs) {
            if (isSameSide(pair.leftLamp, leftLamp, perpendicularDir)) {
                // 新灯应该是同方向的连续灯（距离合适）
                if (isConsecutiveLampPair(pair, leftLamp, rightLamp, perpendicularDir)) {
                    pair.leftConsecutiveCount++;
                    foundLeftPair = true;

                    // 如果达到2对连续路灯
                    if (pair.leftConsecutiveCount >= 2) {
                        // A failed roll leaves the count at 2 or more, so the next consecutive
                        // lamp rolls again.
                        if (RANDOM.nextFloat() < 0.75f) {
                            generateBranchRoad(level, pair.leftLamp, pair.rightLamp, perpendicularDir.m_122424_(), true);
                            pair.leftConsecutiveCount = 0;
                        }
                    }
                    break;
                }
            }
        }

        if (!foundLeftPair) {
            // 检查是否需要创建新的灯对组追踪
            boolean alreadyExists = false;
            for (LampPair pair : this.lampPairs) {
                // An existing pair with an m_123331_ value under 5.0 to the new lamp counts as
                // already tracked, so no duplicate pair is added.
                if (pair.leftLamp.m_123331_(leftLamp) < 5.0) {
                    alreadyExists = true;
                    break;
                }
            }

            if (!alreadyExists) {
                LampPair newPair = new LampPair(leftLamp, rightLamp);
                newPair.leftConsecutiveCount = 1;
                newPair.rightConsecutiveCount = 1;
                this.lampPairs.add(newPair);
            }
        }

        // 追踪右侧灯（镜像逻辑）
        boolean foundRightPair = false;
        for (LampPair pair : this.lampPairs) {
            if (isSameSide(pair.rightLamp, rightLamp, perpendicularDir)) {
                // 新灯应该是同方向的连续灯（距离合适）
                if (isConsecutiveLampPair(pair, leftLamp, rightLamp, perpendicularDir)) {
                    pair.rightConsecutiveCount++;
                    foundRightPair = true;

                    // 如果达到2对连续路灯
                    if (pair.rightConsecutiveCount >= 2) {
                        if (RANDOM.nextFloat() < 0.75f) {
                            generateBranchRoad(level, pair.leftLamp, pair.rightLamp, perpendicularDir, false);
                            pair.rightConsecutiveCount = 0;
                        }
                    }
                    break;
                }
            }
        }

        if (!foundRightPair) {
            // 检查是否需要创建新的灯对组追踪
            boolean alreadyExists = false;
            for (LampPair pair : this.lampPairs) {
                if (pair.rightLamp.m_123331_(rightLamp) < 5.0) {
                    alreadyExists = true;
                    break;
                }
            }

            if (!alreadyExists) {
                LampPair newPair = new LampPair(leftLamp, rightLamp);
                newPair.leftConsecutiveCount = 1;
                newPair.rightConsecutiveCount = 1;
                this.lampPairs.add(newPair);
            }
        }

        // 清理旧的灯对
        cleanupOldLampPairs(leftLamp);
    }

    /**
     * Sides come from the sign of the offset from the entity's block below: along x for an
     * east/west perpendicular, along z otherwise. A lamp exactly on the centre line belongs to
     * neither side.
     */
    private boolean isSameSide(BlockPos existingLamp, BlockPos newLamp, Direction perpendicularDir) {
        // 检查两个灯是否在道路的同一侧
        int existingOffset = getPerpendicularOffset(existingLamp, perpendicularDir);
        int newOffset = getPerpendicularOffset(newLamp, perpendicularDir);

        // 同一侧指的是偏移方向相同
        return (existingOffset > 0 && newOffset > 0) || (existingOffset < 0 && newOffset < 0);
    }

    /**
     * Offsets are measured from the entity's current position, so they shift if it moves between
     * lamp placements.
     */
    private int getPerpendicularOffset(BlockPos lampPos, Direction perpendicularDir) {
        BlockPos centerPos = m_20183_().m_7495_();
        if (perpendicularDir == Direction.EAST || perpendicularDir == Direction.WEST) {
            return lampPos.m_123341_() - centerPos.m_123341_();
        } else {
            return lampPos.m_123343_() - centerPos.m_123343_();
        }
    }

    /**
     * Compares the left lamps only, even when called for the right side. For a north/south road it
     * needs dz exactly 10 with dx under 3; for an east/west road, dx exactly 10 with dz under 3.
     */
    private boolean isConsecutiveLampPair(LampPair existingPair, BlockPos newLeftLamp, BlockPos newRightLamp, Direction perpendicularDir) {
        int dx = Math.abs(existingPair.leftLamp.m_123341_() - newLeftLamp.m_123341_());
        int dz = Math.abs(existingPair.leftLamp.m_123343_() - newLeftLamp.m_123343_());

        int distance = dx + dz;


        int expectedDistance = 10;

        if (roadDirection == Direction.NORTH || roadDirection == Direction.SOUTH) {
            return dz == expectedDistance && dx < 3;
        } else {
            return dx == expectedDistance && dz < 3;
        }
    }

    /**
     * With lamps every 10 blocks, a tracked pair survives until the new left lamp is more than 30
     * blocks away (Manhattan), i.e. at the fourth later placement, 40 blocks on.
     */
    private void cleanupOldLampPairs(BlockPos currentLamp) {
        lampPairs.removeIf(pair -> {
            int distance = Math.abs(pair.leftLamp.m_123341_() - currentLamp.m_123341_()) +
                    Math.abs(pair.leftLamp.m_123343_() - currentLamp.m_123343_());
            return distance > 30;
        });
    }

    /**
     * Starts 5 blocks further along the road from the chosen lamp, at the fixed road height, then
     * one block back toward the road. It lays a base strip one more block back, registers the
     * branch keyed by its start, and clears and tunnels the spot behind the start. A second branch
     * with the same start replaces the first in the map.
     */
    private void generateBranchRoad(ServerLevel level, BlockPos leftLamp, BlockPos rightLamp, Direction branchDirection, boolean isLeftSide) {
        int mainRoadHeight = fixedRoadHeight;

        BlockPos branchStart;
        if (isLeftSide) {
            branchStart = leftLamp.m_5484_(roadDirection, 5);
        } else {
            branchStart = rightLamp.m_5484_(roadDirection, 5);
        }

        branchStart = new BlockPos(branchStart.m_123341_(), mainRoadHeight, branchStart.m_123343_());
        branchStart = branchStart.m_5484_(branchDirection.m_122424_(), 1);

        BlockPos extendedBasePos = branchStart.m_5484_(branchDirection.m_122424_(), 1);
        generateExtendedBranchBase(level, extendedBasePos, branchDirection);

        BranchRoadData branchData = new BranchRoadData(branchStart, branchDirection);
        activeBranches.put(branchStart, branchData);

        performInitialBranchDestruction(level, branchStart, branchDirection);
    }

    /**
     * A 5-wide f_50387_ strip across the branch (offsets -2 to 2). Any air or f_49990_ below each
     * block is also filled with f_50387_.
     */
    private void generateExtendedBranchBase(ServerLevel level, BlockPos basePos, Direction branchDirection) {
        int branchRoadWidth = 2;
        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos baseBlockPos = basePos.m_5484_(perpendicularDir, width);

            level.m_7731_(baseBlockPos, Blocks.f_50387_.m_49966_(), 3);

            BlockPos belowPos = baseBlockPos.m_7495_();
            if (level.m_8055_(belowPos).m_60795_() ||
                    level.m_8055_(belowPos).m_60734_() == Blocks.f_49990_) {
                level.m_7731_(belowPos, Blocks.f_50387_.m_49966_(), 3);
            }
        }
    }

    /**
     * Clears and, if needed, tunnels the block just behind the start, joining the branch to the
     * road before segment 0 is laid.
     */
    private void performInitialBranchDestruction(ServerLevel level, BlockPos startPos, Direction branchDirection) {
        BlockPos behindPos = startPos.m_5484_(branchDirection.m_122424_(), 1);

        destroyBlocksAboveBranchRoadOnly(level, behindPos, branchDirection);

        boolean isTunnel = detectBranchTunnelArea(level, behindPos, branchDirection);
        if (isTunnel) {
            buildSimpleBranchTunnel(level, behindPos, branchDirection);
        }
    }

    /**
     * Sets air for 4 blocks above offsets -3 to 3 across the branch, keeping f_50752_.
     */
    private void destroyBlocksAboveBranchRoadOnly(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int heightAboveRoad = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos widthPos = roadPos.m_5484_(perpendicularDir, width);

            for (int y = 1; y <= heightAboveRoad; y++) {
                BlockPos destroyPos = widthPos.m_6630_(y);

                if (level.m_8055_(destroyPos).m_60734_() == Blocks.f_50752_) {
                    continue;
                }

                level.m_7731_(destroyPos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Picks the cardinal of the larger offset from the entity's block to the point. A tie with
     * |dx| = |dz| goes to north or south.
     */
    private Direction calculateBranchDirection(BlockPos branchCenter) {
        BlockPos mainRoadCenter = m_20183_();

        int dx = branchCenter.m_123341_() - mainRoadCenter.m_123341_();
        int dz = branchCenter.m_123343_() - mainRoadCenter.m_123343_();

        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        } else {
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
    }

    /**
     * Maps a perpendicular to a side direction. For a north/south road, EAST gives EAST and
     * anything else gives WEST; for other roads, NORTH gives NORTH and anything else gives SOUTH.
     */
    private Direction getBranchDirection(Direction perpendicularDir) {
        if (roadDirection == Direction.NORTH || roadDirection == Direction.SOUTH) {
            return perpendicularDir == Direction.EAST ? Direction.EAST : Direction.WEST;
        } else {
            return perpendicularDir == Direction.NORTH ? Direction.NORTH : Direction.SOUTH;
        }
    }

    /**
     * Segment n sits n blocks from startPos at the fixed height. The order mirrors the main road:
     * clear, tunnel test and build, surface, supports every third segment, and two small lamps on
     * segment 5 only.
     */
    private void generateBranchRoadSegment(BranchRoadData branchData) {
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();

        int progress = branchData.progress;
        BlockPos segmentCenter = branchData.startPos.m_5484_(branchData.direction, progress);

        BlockPos targetHeightPos = findSmoothBranchRoadHeight(serverLevel, segmentCenter, branchData);

        destroyBlocksAboveBranchRoadOnly(serverLevel, targetHeightPos, branchData.direction);

        boolean isTunnel = detectBranchTunnelArea(serverLevel, targetHeightPos, branchData.direction);
        if (isTunnel) {
            buildSimpleBranchTunnel(serverLevel, targetHeightPos, branchData.direction);
        }

        generateBranchRoadSurface(serverLevel, targetHeightPos, branchData.direction);

        buildBranchRoadSupports(serverLevel, targetHeightPos, branchData.direction, progress);

        if (progress == 5) {
            generateBranchRoadLamps(serverLevel, targetHeightPos, branchData.direction);
        }
    }

    /**
     * Lamp bases sit at offsets ±3, on the f_50387_ edge strips that generateBranchRoadSurface
     * places in the same segment.
     */
    private void generateBranchRoadLamps(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        Direction perpendicularDir = getPerpendicularDirection(branchDirection);
        int branchRoadWidth = 2;

        BlockPos leftLampBase = roadPos.m_5484_(perpendicularDir, -branchRoadWidth - 1);
        generateSmallLamp(level, leftLampBase);

        BlockPos rightLampBase = roadPos.m_5484_(perpendicularDir, branchRoadWidth + 1);
        generateSmallLamp(level, rightLampBase);
    }

    /**
     * Skips unless the base is f_50387_, so a lamp appears only where the edge strip was laid. It
     * then places an f_50132_ post and an f_50681_ lantern with the hanging property false on top.
     */
    private void generateSmallLamp(ServerLevel level, BlockPos basePos) {
        if (level.m_8055_(basePos).m_60734_() != Blocks.f_50387_) {
            return;
        }

        BlockPos fencePos = basePos.m_7494_();
        level.m_7731_(fencePos, Blocks.f_50132_.m_49966_(), 3);

        BlockPos lanternPos = fencePos.m_7494_();
        BlockState lanternState = Blocks.f_50681_.m_49966_()
                .m_61124_(LanternBlock.f_153459_, false);
        level.m_7731_(lanternPos, lanternState, 3);
    }

    /**
     * Ignores terrain and branchData: every branch segment uses the main road's fixed height.
     */
    private BlockPos findSmoothBranchRoadHeight(ServerLevel level, BlockPos centerPos, BranchRoadData branchData) {
        return new BlockPos(centerPos.m_123341_(), fixedRoadHeight, centerPos.m_123343_());
    }

    /**
     * Same clearing as destroyBlocksAboveBranchRoadOnly: 4 blocks above offsets -3 to 3, keeping
     * f_50752_.
     */
    private void destroyBlocksAboveBranchRoad(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int heightAboveRoad = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos widthPos = roadPos.m_5484_(perpendicularDir, width);

            for (int y = 1; y <= heightAboveRoad; y++) {
                BlockPos destroyPos = widthPos.m_6630_(y);

                if (level.m_8055_(destroyPos).m_60734_() == Blocks.f_50752_) {
                    continue;
                }

                level.m_7731_(destroyPos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Samples 4 blocks of wall at offsets ±4 plus 5 ceiling blocks at y+5, 13 samples in all. The
     * segment is a tunnel above 60%, i.e. 8 or more solid.
     */
    private boolean detectBranchTunnelArea(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int tunnelHeight = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);
        int solidCount = 0;
        int sampleCount = 0;

        BlockPos leftEdge = roadPos.m_5484_(perpendicularDir, -branchRoadWidth - 1);
        solidCount += checkVerticalWall(level, leftEdge, tunnelHeight);
        sampleCount += tunnelHeight;

        BlockPos rightEdge = roadPos.m_5484_(perpendicularDir, branchRoadWidth + 1);
        solidCount += checkVerticalWall(level, rightEdge, tunnelHeight);
        sampleCount += tunnelHeight;

        BlockPos topCenter = roadPos.m_6630_(tunnelHeight + 1);
        solidCount += checkHorizontalCeiling(level, topCenter, branchRoadWidth + 2);
        sampleCount += (branchRoadWidth + 2);

        double solidRatio = (double) solidCount / sampleCount;
        return solidRatio > 0.6;
    }

    /**
     * Builds f_50222_ walls 4 high at offsets ±4 and an f_50470_ ceiling 9 wide at y+4, across the
     * branch.
     */
    private void buildSimpleBranchTunnel(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 3;
        int tunnelHeight = 4;

        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        for (int side = -1; side <= 1; side += 2) {
            BlockPos wallPos = roadPos.m_5484_(perpendicularDir, (branchRoadWidth + 1) * side);
            for (int y = 0; y < tunnelHeight; y++) {
                level.m_7731_(wallPos.m_6630_(y), Blocks.f_50222_.m_49966_(), 3);
            }
        }

        BlockPos ceilingPos = roadPos.m_6630_(tunnelHeight);
        for (int w = -(branchRoadWidth + 1); w <= (branchRoadWidth + 1); w++) {
            level.m_7731_(ceilingPos.m_5484_(perpendicularDir, w), Blocks.f_50470_.m_49966_(), 3);
        }
    }

    /**
     * Lays f_50470_ across offsets -2 to 2, with f_50387_ under any air or f_49990_. f_50387_ edge
     * strips go at ±3, level with the surface.
     */
    private void generateBranchRoadSurface(ServerLevel level, BlockPos roadPos, Direction branchDirection) {
        int branchRoadWidth = 2;
        Direction perpendicularDir = getPerpendicularDirection(branchDirection);

        for (int width = -branchRoadWidth; width <= branchRoadWidth; width++) {
            BlockPos surfacePos = roadPos.m_5484_(perpendicularDir, width);
            level.m_7731_(surfacePos, Blocks.f_50470_.m_49966_(), 3);

            BlockPos belowPos = surfacePos.m_7495_();
            if (level.m_8055_(belowPos).m_60795_() ||
                    level.m_8055_(belowPos).m_60734_() == Blocks.f_49990_) {
                level.m_7731_(belowPos, Blocks.f_50387_.m_49966_(), 3);
            }
        }

        for (int side = -1; side <= 1; side += 2) {
            BlockPos stripPos = roadPos.m_5484_(perpendicularDir, (branchRoadWidth + 1) * side);
            level.m_7731_(stripPos, Blocks.f_50387_.m_49966_(), 3);
        }
    }

    /**
     * On segments 0, 3, 6, 9 and 12, checks under offsets -2 and +2 only (the loop steps by 4).
     */
    private void buildBranchRoadSupports(ServerLevel level, BlockPos roadPos, Direction branchDirection, int progress) {
        if (progress % 3 == 0) {
            Direction perpendicularDir = getPerpendicularDirection(branchDirection);

            for (int width = -2; width <= 2; width += 4) {
                BlockPos supportPos = roadPos.m_5484_(perpendicularDir, width);
                BlockPos supportCheckPos = supportPos.m_7495_();

                buildBranchSupportPillarIfNeeded(level, supportCheckPos, branchDirection);
            }
        }
    }

    /**
     * Builds only where the block under the surface is f_50387_ and the one below that is air or
     * f_49990_. An f_50222_ column then runs from just above the ground found by findGroundLevel
     * up to, but not including, the top block, which the stairs step fills.
     */
    private void buildBranchSupportPillarIfNeeded(ServerLevel level, BlockPos supportCheckPos, Direction branchDirection) {
        if (level.m_8055_(supportCheckPos).m_60734_() != Blocks.f_50387_) {
            return;
        }

        BlockPos belowPos = supportCheckPos.m_7495_();
        if (level.m_8055_(belowPos).m_60795_() ||
                level.m_8055_(belowPos).m_60734_() == Blocks.f_49990_) {

            BlockPos pillarTopPos = belowPos;

            BlockPos groundPos = findGroundLevel(level, belowPos);

            for (int y = groundPos.m_123342_() + 1; y < pillarTopPos.m_123342_(); y++) {
                BlockPos pillarPos = new BlockPos(supportCheckPos.m_123341_(), y, supportCheckPos.m_123343_());
                level.m_7731_(pillarPos, Blocks.f_50222_.m_49966_(), 3);
            }

            buildBranchInvertedStairsAroundPillar(level, pillarTopPos, branchDirection);
        }
    }

    /**
     * Top block f_50222_, then top-half f_50194_ stairs one block ahead and one behind along the
     * branch, each facing back toward the pillar. Stairs go only on air or f_49990_.
     */
    private void buildBranchInvertedStairsAroundPillar(ServerLevel level, BlockPos pillarTop, Direction branchDirection) {
        level.m_7731_(pillarTop, Blocks.f_50222_.m_49966_(), 3);

        BlockState invertedStairs = Blocks.f_50194_.m_49966_()
                .m_61124_(StairBlock.f_56842_, Half.TOP);

        BlockPos frontPos = pillarTop.m_121945_(branchDirection);
        if (level.m_8055_(frontPos).m_60795_() || level.m_8055_(frontPos).m_60734_() == Blocks.f_49990_) {
            level.m_7731_(frontPos, invertedStairs
                    .m_61124_(StairBlock.f_56841_, branchDirection.m_122424_()), 3);
        }

        BlockPos backPos = pillarTop.m_121945_(branchDirection.m_122424_());
        if (level.m_8055_(backPos).m_60795_() || level.m_8055_(backPos).m_60734_() == Blocks.f_49990_) {
            level.m_7731_(backPos, invertedStairs
                    .m_61124_(StairBlock.f_56841_, branchDirection), 3);
        }
    }

    /**
     * The room is centred 15 blocks along the branch from its start and one block up, then a
     * villager is placed in it.
     */
    private void generateBranchEndStructure(ServerLevel level, BranchRoadData branchData) {
        BlockPos endPos = branchData.startPos.m_5484_(branchData.direction, 15);
        endPos = endPos.m_7494_();

        generatePinkGlassStructure(level, endPos, branchData.direction);

        spawnVillagerAtBranchEnd(level, endPos);
    }

    /**
     * Order matters. The platform and clearing come first so later rings are not erased. The
     * decorations come last, and most of them need air, so they land in the cleared room. The
     * froglight colour is picked once per room.
     */
    private void generatePinkGlassStructure(ServerLevel level, BlockPos centerPos, Direction branchDirection) {
        int radius = 5;

        Block froglightColor = FROGLIGHT_COLORS[RANDOM.nextInt(FROGLIGHT_COLORS.length)];

        generateStonePlatform(level, centerPos, radius);

        clearAreaAbovePlatform(level, centerPos, radius);

        generateFroglightRing(level, centerPos, radius, froglightColor);

        buildBlueGlassPillars(level, centerPos, radius);

        buildStoneRing(level, centerPos, radius, 4);

        buildPinkGlassRings(level, centerPos, radius, 5, 7);

        buildPinkGlassCeiling(level, centerPos, radius, 8);

        addBranchInteriorDecorations(level, centerPos, branchDirection);
    }

    /**
     * Every 5 degrees on radius 5, rounded to blocks, at y-1, replacing the platform rim with the
     * chosen froglight.
     */
    private void generateFroglightRing(ServerLevel level, BlockPos center, int radius, Block froglightBlock) {
        for (int angle = 0; angle < 360; angle += 5) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos froglightPos = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_() - 1,
                    center.m_123343_() + z
            );

            level.m_7731_(froglightPos, froglightBlock.m_49966_(), 3);
        }
    }

    /**
     * On the same 5-degree steps as the froglight ring, stacks f_50211_ four high from y to y+3.
     */
    private void buildBlueGlassPillars(ServerLevel level, BlockPos center, int radius) {
        for (int angle = 0; angle < 360; angle += 5) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos pillarBase = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_(),
                    center.m_123343_() + z
            );

            for (int y = 0; y < 4; y++) {
                BlockPos pillarPos = pillarBase.m_6630_(y);
                level.m_7731_(pillarPos, Blocks.f_50211_.m_49966_(), 3);
            }
        }
    }

    /**
     * One-degree steps on radius 5 for each height. Neighbouring angles often round to the same
     * block, which is simply set again.
     */
    private void buildPinkGlassRings(ServerLevel level, BlockPos center, int radius, int startHeight, int endHeight) {
        for (int height = startHeight; height <= endHeight; height++) {
            for (int angle = 0; angle < 360; angle++) {
                double rad = Math.toRadians(angle);
                int x = (int) Math.round(radius * Math.cos(rad));
                int z = (int) Math.round(radius * Math.sin(rad));

                BlockPos glassPos = new BlockPos(
                        center.m_123341_() + x,
                        center.m_123342_() + height,
                        center.m_123343_() + z
                );

                level.m_7731_(glassPos, Blocks.f_50206_.m_49966_(), 3);
            }
        }
    }

    /**
     * Fills the 81 blocks with x²+z² <= 25 at the given height.
     */
    private void buildPinkGlassCeiling(ServerLevel level, BlockPos center, int radius, int height) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    BlockPos glassPos = new BlockPos(
                            center.m_123341_() + x,
                            center.m_123342_() + height,
                            center.m_123343_() + z
                    );
                    level.m_7731_(glassPos, Blocks.f_50206_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Positions are relative to branchDirection: bed 2 ahead and 3 right, workstation 3 ahead and
     * 2 left, door 5 back on the wall ring, chest 4 left.
     */
    private void addBranchInteriorDecorations(ServerLevel level, BlockPos centerPos, Direction branchDirection) {
        Direction front = branchDirection;
        Direction back = branchDirection.m_122424_();
        Direction right = front.m_122427_();
        Direction left = front.m_122428_();

        int height = centerPos.m_123342_();

        BlockPos bedPos = centerPos
                .m_5484_(front, 2)
                .m_5484_(right, 3);
        placePinkBed(level, bedPos, front);

        BlockPos workstationPos = centerPos
                .m_5484_(front, 3)
                .m_5484_(left, 2);
        placeRandomWorkstation(level, workstationPos, front);

        BlockPos doorPos = centerPos
                .m_5484_(back, 5);
        placeDarkOakDoor(level, doorPos, front);

        BlockPos chestPos = centerPos
                .m_5484_(left, 4);
        placeChestWithLootTable(level, chestPos, right);
    }

    /**
     * Places the chest only on air or f_50211_, facing the given direction. It links the chest to
     * the lwwwwmod:chests/neon_cradle_branch loot table with a seed from the level random and
     * marks it changed; the loot is generated when the chest is first opened.
     */
    private void placeChestWithLootTable(ServerLevel level, BlockPos pos, Direction direction) {
        if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60734_() == Blocks.f_50211_) {
            BlockState chestState = Blocks.f_50087_.m_49966_()
                    .m_61124_(ChestBlock.f_51478_, direction);
            level.m_7731_(pos, chestState, 3);

            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof ChestBlockEntity chestBlockEntity) {
                chestBlockEntity.m_59626_(
                        new ResourceLocation("lwwwwmod", "chests/neon_cradle_branch"),
                        level.m_213780_().m_188505_()
                );
                chestBlockEntity.m_6596_();
            }
        }
    }

    /**
     * 放置粉色床
     */
    private void placePinkBed(ServerLevel level, BlockPos pos, Direction direction) {
        // 检查位置是否适合放置床（需要两个方块的空间）
        if (level.m_8055_(pos).m_60795_()) {
            // Places the foot at pos and the head one block in the facing direction, each only on
            // air. If the head spot is taken, the foot stays alone.
            BlockState bedBottom = Blocks.f_50020_.m_49966_()
                    .m_61124_(BedBlock.f_54117_, direction)
                    .m_61124_(BedBlock.f_49440_, BedPart.FOOT);

            level.m_7731_(pos, bedBottom, 3);

            // 放置床的头部
            BlockPos headPos = pos.m_121945_(direction);
            if (level.m_8055_(headPos).m_60795_()) {
                BlockState bedHead = Blocks.f_50020_.m_49966_()
                        .m_61124_(BedBlock.f_54117_, direction)
                        .m_61124_(BedBlock.f_49440_, BedPart.HEAD);

                level.m_7731_(headPos, bedHead, 3);
            }
        }
    }

    /**
     * 放置随机工作站
     */
    private void placeRandomWorkstation(ServerLevel level, BlockPos pos, Direction direction) {
        // Places one of seven blocks at random, only on air.
        if (!level.m_8055_(pos).m_60795_()) {
            return;
        }

        Block[] workstations = {
                Blocks.f_50625_,
                Blocks.f_50621_,
                Blocks.f_50622_,
                Blocks.f_50256_,
                Blocks.f_50255_,
                Blocks.f_50617_,
                Blocks.f_50679_
        };

        Block selectedWorkstation = workstations[RANDOM.nextInt(workstations.length)];
        level.m_7731_(pos, selectedWorkstation.m_49966_(), 3);
    }

    /**
     * 放置深色橡木门
     */
    private void placeDarkOakDoor(ServerLevel level, BlockPos pos, Direction direction) {
        // 放置门的下半部分
        BlockState doorBottom = Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, direction)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)
                .m_61124_(DoorBlock.f_52727_, false);

        // Both halves are set closed with the given facing, replacing whatever is there. Here that
        // is the wall ring 5 blocks behind the centre.
        level.m_7731_(pos, doorBottom, 3);

        // 放置门的上半部分
        BlockState doorTop = Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, direction)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER)
                .m_61124_(DoorBlock.f_52727_, false);

        level.m_7731_(pos.m_7494_(), doorTop, 3);
    }

    /**
     * 在分支道路的尽头生成村民
     */
    private void spawnVillagerAtBranchEnd(ServerLevel level, BlockPos endPos) {
        // 找到合适的高度放置村民
        BlockPos spawnPos = findSuitableSpawnHeight(level, endPos);

        // 生成村民
        Villager villager = EntityType.f_20492_.m_20615_(level);
        // Stands on the first spot up to 10 blocks above endPos with solid ground and two air
        // blocks, else endPos itself. Setting the villager's neon affinity to 1.0 means its later
        // death counts toward task 0 of nearby stage-3 cradles.
        if (villager != null) {
            villager.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            villager.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);

            // 设置霓虹亲和力属性
            if (villager.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                villager.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.0);
            }
            level.m_7967_(villager);
        }
    }

    /**
     * 生成路灯
     */
    private void generateStreetLamp(ServerLevel level, BlockPos basePos, Direction lampDirection) {
        // 根据道路高度动态调整路灯生成位置
        int baseY = basePos.m_123342_(); // 使用道路方块的高度
        // Needs six non-solid blocks above and some solid block within five below; otherwise
        // nothing is placed. From road height upward it places f_152571_, f_50387_, f_50609_, then
        // three f_50132_ posts. At +6 go two closed bottom trapdoors, the second one block toward
        // lampDirection with a hanging lantern beneath it at +5.
        boolean hasEnoughSpace = true;

        // 检查路灯上方是否有足够的空间
        for (int y = 1; y <= 6; y++) {
            BlockPos checkPos = new BlockPos(basePos.m_123341_(), baseY + y, basePos.m_123343_());
            if (level.m_8055_(checkPos).m_280296_()) {
                hasEnoughSpace = false;
                break;
            }
        }

        if (!hasEnoughSpace) {
            return; // 空间不足，不生成路灯
        }

        // 检查路灯下方5格内是否有支撑
        boolean hasSupportBelow = false;
        for (int y = 1; y <= 5; y++) {
            BlockPos checkPos = new BlockPos(basePos.m_123341_(), baseY - y, basePos.m_123343_());
            if (level.m_8055_(checkPos).m_280296_()) {
                hasSupportBelow = true;
                break;
            }
        }

        if (!hasSupportBelow) {
            return; // 下方无支撑，不生成路灯
        }

        // 第一层：与道路同一高度（无抬高）
        BlockPos waxedCopperPos = new BlockPos(basePos.m_123341_(), baseY, basePos.m_123343_());
        // The base goes at road height, then buildLampSupportIfNeeded fills the gap below if the
        // base was placed over air.
        level.m_7731_(waxedCopperPos, Blocks.f_152571_.m_49966_(), 3);
        buildLampSupportIfNeeded(level, basePos); // 如果需要，建造支撑

        // 第二、三层：灯柱底座
        BlockPos level1Pos = new BlockPos(basePos.m_123341_(), baseY + 1, basePos.m_123343_());
        level.m_7731_(level1Pos, Blocks.f_50387_.m_49966_(), 3); // 第二层
        BlockPos level2Pos = level1Pos.m_7494_();
        level.m_7731_(level2Pos, Blocks.f_50609_.m_49966_(), 3); // 第三层

        // 第四到六层：栅栏
        for (int y = 3; y <= 5; y++) {
            BlockPos fencePos = new BlockPos(basePos.m_123341_(), baseY + y, basePos.m_123343_());
            level.m_7731_(fencePos, Blocks.f_50132_.m_49966_(), 3);
        }

        // 第七层：两个并排的活板门
        BlockPos level6BasePos = new BlockPos(basePos.m_123341_(), baseY + 6, basePos.m_123343_());

        // 第一个活板门：在灯柱顶部
        BlockState firstTrapdoor = Blocks.f_50217_.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, lampDirection)
                .m_61124_(TrapDoorBlock.f_57514_, false)
                .m_61124_(TrapDoorBlock.f_57515_, Half.BOTTOM);
        level.m_7731_(level6BasePos, firstTrapdoor, 3);

        // 第二个活板门：朝路灯方向伸出一格，朝相同方向
        BlockPos secondTrapdoorPos = level6BasePos.m_121945_(lampDirection);
        BlockState secondTrapdoor = Blocks.f_50217_.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, lampDirection)
                .m_61124_(TrapDoorBlock.f_57514_, false) // 闭合
                .m_61124_(TrapDoorBlock.f_57515_, Half.BOTTOM);
        level.m_7731_(secondTrapdoorPos, secondTrapdoor, 3);

        // 灯笼：悬挂在第二个活板门下方
        BlockPos lanternPos = secondTrapdoorPos.m_7495_();
        BlockState lantern = Blocks.f_50682_.m_49966_()
                .m_61124_(LanternBlock.f_153459_, true);
        level.m_7731_(lanternPos, lantern, 3);
    }

    /**
     * 如果需要，为路灯建造支撑柱
     */
    private void buildLampSupportIfNeeded(ServerLevel level, BlockPos lampBasePos) {
        // When the block under the base is air, it fills downward with f_50222_ through any
        // non-solid blocks, water included, until a solid block. generateStreetLamp already
        // required a solid block within 5 below, so the column is at most 4 blocks.
        BlockPos belowPos = lampBasePos.m_7495_();
        BlockState belowState = level.m_8055_(belowPos);

        // 如果下方是空气，则向下建造支撑柱直到遇到固体方块
        if (belowState.m_60795_()) {
            BlockPos currentPos = belowPos;
            while (currentPos.m_123342_() > level.m_141937_() + 1) {
                BlockState currentState = level.m_8055_(currentPos);
                if (!currentState.m_280296_()) {
                    level.m_7731_(currentPos, Blocks.f_50222_.m_49966_(), 3);
                    currentPos = currentPos.m_7495_();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 建造垂直墙面
     */
    private void buildVerticalWall(ServerLevel level, BlockPos startPos, int height) {
        // Places f_50222_ from the start upward over height blocks, replacing whatever is there.
        for (int y = 0; y < height; y++) {
            BlockPos wallPos = startPos.m_6630_(y);
            level.m_7731_(wallPos, Blocks.f_50222_.m_49966_(), 3);
        }
    }

    /**
     * 建造顶层封顶
     */
    private void buildHorizontalCeiling(ServerLevel level, BlockPos startPos, int width) {
        // Takes its axis from roadDirection, so it runs across the main road. Width 9 gives
        // offsets -4 to 4.
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);
        for (int w = -width / 2; w <= width / 2; w++) {
            BlockPos ceilingPos = startPos.m_5484_(perpendicularDir, w);
            level.m_7731_(ceilingPos, Blocks.f_50470_.m_49966_(), 3);
        }
    }

    /**
     * 生成道路表面
     */
    private void generateRoadSurface(ServerLevel level, BlockPos roadPos) {
        // 道路宽度
        int roadWidth = 7;
        // Lays f_50505_ across offsets -3 to 3 at one y, with f_50387_ under any air, f_49990_ or
        // water. Edge strips of f_50387_ go at ±4 on the same level.
        int baseY = roadPos.m_123342_();

        // 生成道路表面
        for (int width = -roadWidth / 2; width <= roadWidth / 2; width++) {
            Direction perpendicularDir = getPerpendicularDirection(roadDirection);
            BlockPos surfacePos = new BlockPos(
                    roadPos.m_123341_() + perpendicularDir.m_122429_() * width,
                    baseY, // 使用一致的Y坐标，确保没有倾斜
                    roadPos.m_123343_() + perpendicularDir.m_122431_() * width
            );

            // 放置道路表面方块
            level.m_7731_(surfacePos, Blocks.f_50505_.m_49966_(), 3);

            // 在道路下方放置支撑块（下方为空气或水时）
            BlockPos belowPos = surfacePos.m_7495_();
            BlockState belowState = level.m_8055_(belowPos);
            if (belowState.m_60795_() ||
                    belowState.m_60734_() == Blocks.f_49990_ ||
                    belowState.m_60819_().m_192917_(Fluids.f_76193_)) {
                level.m_7731_(belowPos, Blocks.f_50387_.m_49966_(), 3);
            }

            // 在道路中央放置中线方块
            if (width == 0 && currentRoadProgress % 3 != 2) { // 跳过某些位置以创建间隙
                // The centre block becomes f_50542_ unless progress mod 3 is 2, giving a dashed
                // centre line of two on and one off: segments 0 and 1 marked, segment 2 plain.
                level.m_7731_(surfacePos, Blocks.f_50542_.m_49966_()
                        , 3);
            }
        }

        // 在道路两侧边缘外放置边条方块
        Direction perpendicularDir = getPerpendicularDirection(roadDirection);
        BlockPos leftStripPos = new BlockPos(
                roadPos.m_123341_() + perpendicularDir.m_122429_() * (-roadWidth / 2 - 1),
                baseY,
                roadPos.m_123343_() + perpendicularDir.m_122431_() * (-roadWidth / 2 - 1)
        );
        level.m_7731_(leftStripPos, Blocks.f_50387_.m_49966_(), 3);
        BlockPos rightStripPos = new BlockPos(
                roadPos.m_123341_() + perpendicularDir.m_122429_() * (roadWidth / 2 + 1),
                baseY,
                roadPos.m_123343_() + perpendicularDir.m_122431_() * (roadWidth / 2 + 1)
        );
        level.m_7731_(rightStripPos, Blocks.f_50387_.m_49966_(), 3);
    }

    /**
     * 每4个道路段构建道路支撑
     */
    private void buildRoadSupports(ServerLevel level, BlockPos roadPos) {
        // 每4个道路方块构建一次支撑柱
        int roadWidth = 7;
        // Every fourth segment, checks under the outermost surface blocks at offsets ±3.
        if (currentRoadProgress % 4 == 0) {
            // 检查两侧的边缘是否都需要支撑
            Direction perpendicularDir = getPerpendicularDirection(roadDirection);

            // 检查左边缘支撑
            BlockPos leftEdge = roadPos.m_5484_(perpendicularDir, -roadWidth / 2);
            BlockPos leftSupportPos = leftEdge.m_7495_();
            buildSupportPillarIfNeeded(level, leftSupportPos);

            // 检查右边缘支撑
            BlockPos rightEdge = roadPos.m_5484_(perpendicularDir, roadWidth / 2);
            BlockPos rightSupportPos = rightEdge.m_7495_();
            buildSupportPillarIfNeeded(level, rightSupportPos);
        }
    }

    /**
     * 如果需要，构建支撑柱
     */
    private void buildSupportPillarIfNeeded(ServerLevel level, BlockPos supportCheckPos) {
        // 只处理道路下方的支撑块
        if (level.m_8055_(supportCheckPos).m_60734_() == Blocks.f_50387_) {
            // 检查下方是否为空气或水
            BlockState belowState = level.m_8055_(supportCheckPos.m_7495_());
            // Acts only under the f_50387_ fill that generateRoadSurface leaves where ground was
            // missing, and only when the block below that is still air or f_49990_. The f_50222_
            // column runs from just above the ground up to, but not including, the pillar top.
            if (belowState.m_60795_() ||
                    belowState.m_60734_() == Blocks.f_49990_) {
                // 从该位置向下构建支撑，直到找到地面
                BlockPos pillarTopPos = supportCheckPos.m_7495_(); // 支撑柱在支撑块下方生成
                BlockPos pillarBottomPos = findGroundLevel(level, pillarTopPos); // 找到地面高度作为支撑柱底部

                // 构建支撑柱
                for (int y = pillarBottomPos.m_123342_() + 1; y < pillarTopPos.m_123342_(); y++) {
                    BlockPos pillarPos = new BlockPos(supportCheckPos.m_123341_(), y, supportCheckPos.m_123343_());
                    level.m_7731_(pillarPos, Blocks.f_50222_.m_49966_(), 3);
                }

                // 在支撑柱顶端前后建造倒置台阶
                buildInvertedStairsAroundPillar(level, pillarTopPos);
            }
        }
    }

    /**
     * 在支撑柱顶部前后建造两个倒置台阶
     */
    private void buildInvertedStairsAroundPillar(ServerLevel level, BlockPos pillarTop) {
        // 放置支撑柱顶部方块
        level.m_7731_(pillarTop, Blocks.f_50222_.m_49966_(), 3);

        // 倒置台阶
        BlockState invertedStairs = Blocks.f_50194_.m_49966_()
                .m_61124_(StairBlock.f_56842_, Half.TOP); // 倒置（上半部分）

        // 前方
        BlockPos frontPos = pillarTop.m_121945_(roadDirection);
        // The pillar top is f_50222_, with top-half stairs ahead and behind along roadDirection,
        // each facing back toward the pillar. They go only on air or f_49990_.
        if (level.m_8055_(frontPos).m_60795_() ||
                level.m_8055_(frontPos).m_60734_() == Blocks.f_49990_) {
            level.m_7731_(frontPos, invertedStairs.m_61124_(StairBlock.f_56841_, roadDirection.m_122424_()), 3);
        }

        // 后方
        BlockPos backPos = pillarTop.m_121945_(roadDirection.m_122424_());
        if (level.m_8055_(backPos).m_60795_() ||
                level.m_8055_(backPos).m_60734_() == Blocks.f_49990_) {
            level.m_7731_(backPos, invertedStairs.m_61124_(StairBlock.f_56841_, roadDirection), 3);
        }
    }

    /**
     * 向下查找地面高度
     */
    private BlockPos findGroundLevel(ServerLevel level, BlockPos startPos) {
        // Returns the first solid block going down; pillar loops then start one above it. This
        // differs from findSolidGround, which returns the open spot above the solid block. With no
        // solid block above m_141937_ + 1, the start is returned.
        BlockPos currentPos = startPos;
        while (currentPos.m_123342_() > level.m_141937_() + 1) {
            if (!level.m_8055_(currentPos).m_280296_()) {
                currentPos = currentPos.m_7495_();
            } else {
                return currentPos;
            }
        }
        return startPos;
    }

    /**
     * 获取与给定方向垂直的方向
     */
    private Direction getPerpendicularDirection(Direction dir) {
        // Always returns EAST or NORTH, never WEST or SOUTH. Callers reach the other side with
        // negative offsets or m_122424_.
        switch (dir) {
            case NORTH:
            case SOUTH:
                return Direction.EAST;
            case EAST:
            case WEST:
                return Direction.NORTH;
            default:
                return Direction.EAST;
        }
    }

    /**
     * 获取基于道路方向的垂直方向
     */
    private Direction getPerpendicularDirection(int roadWidth) {
        // 道路沿Z轴时宽度方向为东，否则为北
        return roadDirection.m_122434_() == Direction.Axis.Z ? Direction.EAST : Direction.NORTH;
    }

    /**
     * 替换道路起点和终点区域
     */
    private void replaceStartAndEndAreas() {
        // Builds at the entity's block and 50 blocks along roadDirection. The platforms sit at
        // y-1, the road's height, so they overwrite the road surface within radius 5 at both ends.
        // The road was finished first, so the structures win.
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos centerPos = m_20183_();

        BlockPos endPos = centerPos.m_5484_(roadDirection, 50); // 终点在50格之后

        // 在起点和终点生成圆形结构
        generateCircularStructure(serverLevel, centerPos);
        generateCircularStructure(serverLevel, endPos);
    }

    /**
     * 在指定中心生成圆形结构
     */
    private void generateCircularStructure(ServerLevel level, BlockPos centerPos) {
        // Order: platform at y-1, clear y to y+8, an f_50222_ ring at y-1 over the platform rim,
        // f_50609_ pillars every 30 degrees four high, an f_50470_ ring at y+4, f_50203_ walls
        // from y+5 to y+7, and an f_50203_ disc at y+8. A later rebuild turns that disc into
        // lamps.
        int radius = 5; // 结构的圆半径

        // 首先创建石台地基
        generateStonePlatform(level, centerPos, radius);

        // 清除石台上方的区域
        clearAreaAbovePlatform(level, centerPos, radius);

        // 构建中空砖环作为地基
        buildBrickHollowRing(level, centerPos, radius);

        // 在砖环上构建柱子
        buildPillarsOnBrickRing(level, centerPos, radius);

        // 用石台搭建框架（第4格）
        buildStoneRing(level, centerPos, radius, 4);

        // 用于外墙的玻璃（第5-7格）
        buildGlassRings(level, centerPos, radius, 5, 7);

        // 用于顶部的玻璃（第8格）
        buildGlassCeiling(level, centerPos, radius, 8);
    }

    /**
     * 在地基高度构建中空砖环
     */
    private void buildBrickHollowRing(ServerLevel level, BlockPos center, int radius) {
        // One-degree steps on radius 5 at y-1. Rounding makes many angles share a block, so the
        // ring has far fewer than 360 distinct blocks.
        for (int angle = 0; angle < 360; angle++) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos ringPos = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_() - 1, // 比基点低 1 格
                    center.m_123343_() + z
            );

            level.m_7731_(ringPos, Blocks.f_50222_.m_49966_(), 3);
        }
    }

    /**
     * 在砖环上构建柱子
     */
    private void buildPillarsOnBrickRing(ServerLevel level, BlockPos center, int radius) {
        // 12 pillars at 30-degree steps, rounded onto radius 5. For example, 0 degrees gives (5,
        // 0) and 30 degrees gives (4, 3), since 4.33 and 2.5 round to 4 and 3.
        for (int angle = 0; angle < 360; angle += 30) { // 每30度一个柱子
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos pillarBase = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_(),
                    center.m_123343_() + z
            );

            // 从砖环上方构建柱子
            for (int y = 0; y < 4; y++) { // 4格高
                BlockPos pillarPos = pillarBase.m_6630_(y);
                level.m_7731_(pillarPos, Blocks.f_50609_.m_49966_(), 3);
            }
        }
    }

    /**
     * 生成石台地基
     */
    private void generateStonePlatform(ServerLevel level, BlockPos center, int radius) {
        // 在 Y 比基点低 1 格的位置生成圆形平面
        for (int x = -radius; x <= radius; x++) {
            // The disc holds the 81 blocks with x²+z² <= 25 at y-1. Under each one it looks 1 and
            // 2 blocks down for a road-support block. If one is found, or the block directly below
            // is not solid, buildSupportToGround runs first; then f_50470_ is placed.
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    BlockPos groundPos = new BlockPos(
                            center.m_123341_() + x,
                            center.m_123342_() - 1, // 比基点低 1 格
                            center.m_123343_() + z
                    );

                    // 检查下方是否有房屋支撑方块
                    boolean shouldBuildSupport = false;
                    BlockPos belowPos = groundPos.m_7495_();
                    for (int i = 0; i < 2; i++) { // 检查最多 2 格
                        BlockPos checkPos = belowPos.m_6625_(i);
                        BlockState checkState = level.m_8055_(checkPos);
                        if (isHouseSupportBlock(checkState.m_60734_())) {
                            shouldBuildSupport = true;
                            break;
                        }
                    }

                    // 如果没有房屋支撑方块且下方不是固体，则构建到地面的支撑
                    if (!shouldBuildSupport && !level.m_8055_(groundPos.m_7495_()).m_280296_()) {
                        // Both branches call the same builder, so a support column is built
                        // whenever the block below is not solid or a road-support block lies
                        // within two blocks under it.
                        buildSupportToGround(level, groundPos);
                    } else if (shouldBuildSupport) {
                        // 即使有支撑块，也要生成到地面的支撑
                        buildSupportToGround(level, groundPos);
                    }

                    // 放置石台地基
                    level.m_7731_(groundPos, Blocks.f_50470_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * 清除石台上方的区域
     */
    private void clearAreaAbovePlatform(ServerLevel level, BlockPos center, int radius) {
        // 清除石台上方的区域（0到8格）
        for (int x = -radius; x <= radius; x++) {
            // Sets air from y to y+8 over the same 81-column disc, keeping f_50752_: at most 729
            // block writes.
            for (int z = -radius; z <= radius; z++) {
                for (int y = 0; y <= 8; y++) {
                    double distanceSq = x * x + z * z;
                    if (distanceSq <= radius * radius) {
                        BlockPos clearPos = new BlockPos(
                                center.m_123341_() + x,
                                center.m_123342_() + y,
                                center.m_123343_() + z
                        );

                        // 跳过保留方块，只清除其他方块
                        if (level.m_8055_(clearPos).m_60734_() != Blocks.f_50752_) {
                            level.m_7731_(clearPos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * 在指定高度构建石台环（圆形）
     */
    private void buildStoneRing(ServerLevel level, BlockPos center, int radius, int height) {
        // One-degree steps on radius 5 at the given height. Angles that round to the same block
        // set it again.
        for (int angle = 0; angle < 360; angle++) {
            double rad = Math.toRadians(angle);
            int x = (int) Math.round(radius * Math.cos(rad));
            int z = (int) Math.round(radius * Math.sin(rad));

            BlockPos ringPos = new BlockPos(
                    center.m_123341_() + x,
                    center.m_123342_() + height,
                    center.m_123343_() + z
            );

            level.m_7731_(ringPos, Blocks.f_50470_.m_49966_(), 3);
        }
    }

    /**
     * 在指定范围内构建玻璃环
     */
    private void buildGlassRings(ServerLevel level, BlockPos center, int radius, int startHeight, int endHeight) {
        // Same rounding as the other rings, repeated for each height from startHeight to endHeight
        // inclusive.
        for (int height = startHeight; height <= endHeight; height++) {
            for (int angle = 0; angle < 360; angle++) {
                double rad = Math.toRadians(angle);
                int x = (int) Math.round(radius * Math.cos(rad));
                int z = (int) Math.round(radius * Math.sin(rad));

                BlockPos glassPos = new BlockPos(
                        center.m_123341_() + x,
                        center.m_123342_() + height,
                        center.m_123343_() + z
                );

                level.m_7731_(glassPos, Blocks.f_50203_.m_49966_(), 3);
            }
        }
    }

    /**
     * 构建完全覆盖顶层的玻璃天花板
     */
    private void buildGlassCeiling(ServerLevel level, BlockPos center, int radius, int height) {
        // Fills the 81 disc blocks at the given height with f_50203_.
        // replaceTopGlassWithSmoothStone later looks for exactly this block.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distanceSq = x * x + z * z;
                if (distanceSq <= radius * radius) {
                    BlockPos glassPos = new BlockPos(
                            center.m_123341_() + x,
                            center.m_123342_() + height,
                            center.m_123343_() + z
                    );

                    level.m_7731_(glassPos, Blocks.f_50203_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * 构建支撑到地面
     */
    private void buildSupportToGround(ServerLevel level, BlockPos startPos) {
        // Fills f_50222_ downward from the block below startPos, at most 20 blocks. The condition
        // reduces to stopping at a solid block that is not a road-support type. Road-support
        // blocks are overwritten, so a platform above the road's fill keeps building down through
        // it.
        BlockPos currentPos = startPos.m_7495_(); // 从下方开始
        int maxDepth = 20; // 最大向下深度
        int depth = 0;

        while (currentPos.m_123342_() > level.m_141937_() + 1 && depth < maxDepth) {
            BlockState currentState = level.m_8055_(currentPos);

            // 遇到不是房屋支撑方块的固体地面时停止
            if ((depth >= 2 || !isHouseSupportBlock(currentState.m_60734_())) && currentState.m_280296_()
                    && !isHouseSupportBlock(currentState.m_60734_())) {
                break;
            }

            // 放置支撑方块
            level.m_7731_(currentPos, Blocks.f_50222_.m_49966_(), 3);

            currentPos = currentPos.m_7495_();
            depth++;
        }
    }

    /**
     * 在道路尽头生成一个新的 NeonCradle
     */
    private void spawnCradleAtRoadEnd() {
        // The new cradle is placed on the first standing spot up to 10 blocks above the point 50
        // blocks out. When it reaches stage 3 and checks for its own road, it finds this cradle 50
        // blocks back and will not pave toward it.
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        BlockPos endPos = m_20183_().m_5484_(roadDirection, 50); // 50格距离

        // 创建一个新的 NeonCradle 实体
        NeonCradleEntity newCradle = (NeonCradleEntity) ((EntityType<?>) EntityRegister.NEON_CRADLE.get())
                .m_20615_(serverLevel);
        if (newCradle != null) {
            // 找到合适的高度放置
            BlockPos spawnPos = findSuitableSpawnHeight(serverLevel, endPos);

            newCradle.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            // Stage 1 is set before setup and before the entity is added, so its first tick
            // already uses radius 25 and the stage-1 spawn schedule. Its day markers are seeded on
            // that tick, so it reaches stage 2 at the next day change.
            newCradle.setCurrentStage(1); // 从阶段1开始
            newCradle.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
            serverLevel.m_7967_(newCradle);
        }
    }
	
	
	/**
	 * Scans y upward to y+10 for solid ground below and two air blocks. With no such spot, the
	 * input position is returned unchanged, even if it is inside terrain.
	 */
	private BlockPos findSuitableSpawnHeight(ServerLevel level, BlockPos pos) {
		
		for (int y = pos.m_123342_(); y <= pos.m_123342_() + 10; y++) {
			BlockPos testPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
			BlockPos belowPos = testPos.m_7495_();
			
			
			if (level.m_8055_(belowPos).m_280296_() && 
				
				level.m_8055_(testPos).m_60795_() && 
				level.m_8055_(testPos.m_7494_()).m_60795_()) {
				return testPos;
			}
		}
		
		
		return pos;
	}
	
	
	/**
	 * Stage 0 spawns nothing. Stages 1 and 2 allow 3 and 5 runs, and the count resets when the
	 * stage changes. Stage 3 allows 7 runs per day, reset on a new day; its -1 table entry is not
	 * consulted. Runs fire every 600, 450 or 800 ticks by stage.
	 */
	private void handleEntitySpawning() {
		int currentStage = getCurrentStage();
		if (currentStage == 0) return; 
		
		
		if (currentStage < 3 && currentSpawnExecutions >= MAX_SPAWN_EXECUTIONS[currentStage]) {
			return;
		}
		
		if (currentStage == 3) {
			long currentDay = getCurrentDayWithCleanup(); 
			if (lastSpawnResetDay == -1) {
				lastSpawnResetDay = currentDay;
			} else if (currentDay > lastSpawnResetDay) {
				currentSpawnExecutions = 0;
				lastSpawnResetDay = currentDay;
			}
			
			
			// Stage 3's daily limit of 7 is a literal here.
			if (currentSpawnExecutions >= 7) {
				return;
			}
		}
		spawnTimer++;
		int currentSpawnInterval = SPAWN_INTERVALS[currentStage];
		if (spawnTimer >= currentSpawnInterval) {
			spawnTimer = 0;
			performEntitySpawning();
			currentSpawnExecutions++; 
		}
	}
	
	
	/**
	 * Stage 1: one letter. Stage 2: 1 to 2 picks from letter, stop, or a slip attempt. Stage 3: 1
	 * to 3 picks from a growth-level-2 letter, stop, check, a lantern attempt or a slip attempt.
	 * Lantern and slip attempts have daily caps and chance rolls, so a run may spawn fewer
	 * entities or none.
	 */
	private void performEntitySpawning() {
		ServerLevel serverLevel = (ServerLevel) this.m_9236_();
		BlockPos centerPos = this.m_20183_();
		
		switch (getCurrentStage()) {
			case 1:
				
				spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_LETTER_ENTITY.get());
				break;
				
			case 2:
				
				int spawnCount = 1 + RANDOM.nextInt(2);
				for (int i = 0; i < spawnCount; i++) {
					int entityChoice = RANDOM.nextInt(3); 
					
					switch (entityChoice) {
						case 0:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_LETTER_ENTITY.get());
							break;
						case 1:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
							break;
						case 2:
							trySpawnNeonSlip(serverLevel, centerPos); 
							break;
					}
				}
				break;
				
			case 3:
				
				int spawnCount3 = 1 + RANDOM.nextInt(3);
				for (int i = 0; i < spawnCount3; i++) {
					int entityType = RANDOM.nextInt(5); 
					
					switch (entityType) {
						case 0:
							spawnGrowthLevel2Messenger(serverLevel, centerPos);
							break;
						case 1:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
							break;
						case 2:
							spawnSingleEntityAtSafeLocation(serverLevel, centerPos, EntityRegister.NEON_CHECK_ENTITY.get());
							break;
						case 3:
							trySpawnNeonLantern(serverLevel, centerPos); 
							break;
						case 4:
							trySpawnNeonSlip(serverLevel, centerPos); 
							break;
					}
				}
				break;
		}
	}
	
	
	/**
	 * Uses the same search as spawnSingleEntityAtSafeLocation, without the extra block-type checks
	 * of isSpawnPositionSafe. Growth level 2 is set before spawn setup.
	 */
	private boolean spawnGrowthLevel2Messenger(ServerLevel level, BlockPos centerPos) {
		int radius = 10;
		
		for (int attempts = 0; attempts < 20; attempts++) {
			int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
			int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
			int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;
			
			BlockPos spawnPos = new BlockPos(x, y, z);
			
			
			if (!level.m_8055_(spawnPos).m_280296_() && 
			    !level.m_8055_(spawnPos.m_7494_()).m_280296_() && 
			    level.m_8055_(spawnPos.m_7495_()).m_280296_()) { 
				
				NeonLetterEntity messenger = EntityRegister.NEON_LETTER_ENTITY.get().m_20615_(level);
				if (messenger != null) {
					messenger.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
					messenger.setGrowthLevel(2);
					messenger.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
					level.m_7967_(messenger);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Up to 20 random points with x and z offsets -10 to 9 and y -2 to +2. The first point that is
	 * non-solid, with non-solid above and solid below, gets the entity. The cast requires the type
	 * to create a Mob.
	 */
	private boolean spawnSingleEntityAtSafeLocation(ServerLevel level, BlockPos centerPos, EntityType<?> entityType) {
		int radius = 10;
		
		for (int attempts = 0; attempts < 20; attempts++) {
			int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
			int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
			int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;
			
			BlockPos spawnPos = new BlockPos(x, y, z);
			
			
			if (!level.m_8055_(spawnPos).m_280296_() && 
			    !level.m_8055_(spawnPos.m_7494_()).m_280296_() && 
			    level.m_8055_(spawnPos.m_7495_()).m_280296_()) {
				
				Mob entity = (Mob) entityType.m_20615_(level);
				if (entity != null) {
					entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
					entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
					level.m_7967_(entity);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sphere of radius 5 around the entity's block. The y loop runs from -3 to 8, but x²+y²+z² <=
	 * 25 limits it to y -3 to +5. Each block goes through replaceBlockAtPositionForInitial.
	 */
	private void performInitialReplacement() {
		ServerLevel serverLevel = (ServerLevel) this.m_9236_();
		BlockPos centerPos = this.m_20183_();
		int radius = 5;
		
		
		for (int x = -radius; x <= radius; x++) {
			for (int y = -3; y <= 8; y++) {
				for (int z = -radius; z <= radius; z++) {
					BlockPos targetPos = centerPos.m_7918_(x, y, z);
					
					
					double distanceSq = x*x + y*y + z*z;
					if (distanceSq <= radius*radius) {
						replaceBlockAtPositionForInitial(serverLevel, targetPos);
					}
				}
			}
		}
	}
	
	/**
	 * Soil-like blocks touching air or a replaceable block become G grass, and a log converts its
	 * whole connected cluster. Ores are left alone here, unlike stage-3 random replacement.
	 */
	private void replaceBlockAtPositionForInitial(ServerLevel level, BlockPos pos) {
		Block currentBlock = level.m_8055_(pos).m_60734_();
		
		
		if (BlockHelper.isSoilLikeBlock(currentBlock) && 
		    BlockHelper.hasAirOrReplaceableContact(level, pos)) {
			
			level.m_7731_(pos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
		}
		
		else if (BlockHelper.isLogBlock(currentBlock)) {
			
			replaceConnectedLogs(level, pos, currentBlock);
		}
	}
	
	/**
	 * Advances one stage per new day, up to 3, and resets the spawn run count. A multi-day skip
	 * still advances only one stage, because lastExpansionDay jumps to today. For example, a
	 * cradle first seen on day 5 reaches stage 3 on day 8.
	 */
	private void handleStageExpansion() {
		long currentDay = getCurrentDayWithCleanup(); 
		
		
		if (lastExpansionDay == -1) {
			lastExpansionDay = currentDay;
			return;
		}
		int currentStage = getCurrentStage();
		if (currentStage < 3 && currentDay > lastExpansionDay) {
			int newStage = currentStage + 1;
			setCurrentStage(newStage);
			lastExpansionDay = currentDay;
			
			currentSpawnExecutions = 0;
		}
	}
	
	
	/**
	 * Intervals by stage are 200, 150, 100 and 100 ticks. The stage >= 0 test is always true for
	 * stages 0 to 3.
	 */
	private void handleBlockReplacement() {
		replacementTimer++;
		int currentStage = getCurrentStage();
		int currentInterval = REPLACEMENT_INTERVALS[currentStage];
		
		if (replacementTimer >= currentInterval) {
			replacementTimer = 0;
			
			
			if (currentStage >= 0) {
				performRandomBlockReplacements();
			}
		}
	}
	
	
	/**
	 * The count is uniform in [min, max]: stage 0 picks 1 to 5, stage 1 picks 4 to 8, stage 3
	 * picks 8 to 12. Each target is a Gaussian-weighted column within the stage radius.
	 */
	private void performRandomBlockReplacements() {
		ServerLevel serverLevel = (ServerLevel) this.m_9236_();
		BlockPos centerPos = this.m_20183_();
		
		int currentStage = getCurrentStage();
		int currentRadius = STAGE_RADIUS[currentStage];
		int minReplacements = MIN_REPLACEMENTS[currentStage];
		int maxReplacements = MAX_REPLACEMENTS[currentStage];
		
		
		// nextInt(max - min + 1) yields 0 to max - min, so both ends are reachable.
		int replacementsCount = minReplacements + RANDOM.nextInt(maxReplacements - minReplacements + 1);
		
		for (int i = 0; i < replacementsCount; i++) {
			
			BlockPos targetPos = getWeightedRandomPosition(centerPos, currentRadius);
			
			
			replaceBlockAtPosition(serverLevel, targetPos, true); 
		}
	}

	
	/**
	 * Samples x and z from a normal distribution with standard deviation radius/3 (4 at stage 0,
	 * 50/3 at stage 3), retrying while outside the radius.
	 */
	private BlockPos getWeightedRandomPosition(BlockPos centerPos, int maxRadius) {
		int x, y, z;
		
		
		int attempts = 0;
		double distance;
		
		do {
			
			double gaussianX = RANDOM.nextGaussian() * (maxRadius / 3.0);
			double gaussianZ = RANDOM.nextGaussian() * (maxRadius / 3.0);
			
			x = centerPos.m_123341_() + (int)Math.round(gaussianX);
			z = centerPos.m_123343_() + (int)Math.round(gaussianZ);
			
			
			double dx = x - centerPos.m_123341_();
			double dz = z - centerPos.m_123343_();
			distance = Math.sqrt(dx*dx + dz*dz);
			
			attempts++;
			// After more than 10 misses it takes a uniform point in the square from -radius to
			// radius-1 and accepts it even in the corners beyond the radius.
			if (attempts > 10) { 
				x = centerPos.m_123341_() + RANDOM.nextInt(maxRadius * 2) - maxRadius;
				z = centerPos.m_123343_() + RANDOM.nextInt(maxRadius * 2) - maxRadius;
				dx = x - centerPos.m_123341_();
				dz = z - centerPos.m_123343_();
				distance = Math.sqrt(dx*dx + dz*dz);
				break;
			}
		} while (distance > maxRadius);
		
		
		// y is uniform from -3 to +8 around the entity's block.
		y = centerPos.m_123342_() - 3 + RANDOM.nextInt(12);
		
		return new BlockPos(x, y, z);
	}
	
	
	/**
	 * Stage 3: soil-like blocks with air contact become G grass, ore-like blocks become G stone,
	 * and logs become life steel. Other stages: only f_50440_ with air contact becomes G grass,
	 * plus logs. isRandom true converts the whole connected log cluster; false converts only this
	 * block.
	 */
	private void replaceBlockAtPosition(ServerLevel level, BlockPos pos, boolean isRandom) {
		Block currentBlock = level.m_8055_(pos).m_60734_();
		
		
		if (getCurrentStage() == 3) {
			
			if (BlockHelper.isSoilLikeBlock(currentBlock) && 
			    BlockHelper.hasAirOrReplaceableContact(level, pos)) {
				
				level.m_7731_(pos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
			}
			
			else if (BlockHelper.isOreLikeBlock(currentBlock)) {
				
				level.m_7731_(pos, BlockInit.G_STONE_BLOCK.get().m_49966_(), 3);
			}
			
			else if (BlockHelper.isLogBlock(currentBlock)) {
				if (isRandom) {
					
					replaceConnectedLogs(level, pos, currentBlock);
				} else {
					
					replaceSingleLogWithLifeSteel(level, pos);
				}
			}
		} else {
			
			if (currentBlock == Blocks.f_50440_ && 
			    BlockHelper.hasAirOrReplaceableContact(level, pos)) {
				
				level.m_7731_(pos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
			}
			
			else if (BlockHelper.isLogBlock(currentBlock)) {
				if (isRandom) {
					
					replaceConnectedLogs(level, pos, currentBlock);
				} else {
					
					replaceSingleLogWithLifeSteel(level, pos);
				}
			}
		}
	}
	
	
	/**
	 * Keeps the log's axis when it has one, else uses Y. NEON_LIFE_STEEL_BLOCK must have the axis
	 * property, or setting it throws.
	 */
	private void replaceSingleLogWithLifeSteel(ServerLevel level, BlockPos pos) {
		BlockState currentState = level.m_8055_(pos);
		Direction.Axis axis = Direction.Axis.Y; 
		
		
		if (currentState.m_61138_(RotatedPillarBlock.f_55923_)) {
			axis = currentState.m_61143_(RotatedPillarBlock.f_55923_);
		}
		
		BlockState lifeSteelState = BlockInit.NEON_LIFE_STEEL_BLOCK.get().m_49966_()
			.m_61124_(RotatedPillarBlock.f_55923_, axis);
			
		level.m_7731_(pos, lifeSteelState, 3);
	}
	/**
	 * Breadth-first flood over all 26 neighbours, diagonals included, matching the exact block of
	 * the starting log; each visited log becomes life steel with its axis kept. There is no size
	 * limit, so a large connected structure of that log is converted in one call. Afterwards
	 * f_50493_ under the lowest logs becomes G grass.
	 */
	private void replaceConnectedLogs(ServerLevel level, BlockPos startPos, Block logType) {
		Set<BlockPos> visited = new HashSet<>();
		Queue<BlockPos> queue = new LinkedList<>();
		
		queue.add(startPos);
		visited.add(startPos);
		int[] offsets = {-1, 0, 1};
		
		while (!queue.isEmpty()) {
			BlockPos currentPos = queue.poll();
			
			
			BlockState currentState = level.m_8055_(currentPos);
			Direction.Axis axis = Direction.Axis.Y; 
			if (currentState.m_61138_(RotatedPillarBlock.f_55923_)) {
				axis = currentState.m_61143_(RotatedPillarBlock.f_55923_);
			}
			BlockState lifeSteelState = BlockInit.NEON_LIFE_STEEL_BLOCK.get().m_49966_()
				.m_61124_(RotatedPillarBlock.f_55923_, axis);
			level.m_7731_(currentPos, lifeSteelState, 3);
			
			
			for (int dx : offsets) {
				for (int dy : offsets) {
					for (int dz : offsets) {
						if (dx == 0 && dy == 0 && dz == 0) continue;
						
						BlockPos neighborPos = currentPos.m_7918_(dx, dy, dz);
						if (!visited.contains(neighborPos) && 
							level.m_8055_(neighborPos).m_60734_() == logType) {
							queue.add(neighborPos);
							visited.add(neighborPos);
						}
					}
				}
			}
		}
		
		
		replaceDirtBelowBottomLogs(level, visited);
	}
	

	/**
	 * Only logs at the single minimum y count. For a tree on a 2x2 trunk, all four trunk bases
	 * qualify and each f_50493_ below them is converted.
	 */
	private void replaceDirtBelowBottomLogs(ServerLevel level, Set<BlockPos> logPositions) {
		if (logPositions.isEmpty()) return;
		
		
		int minY = Integer.MAX_VALUE;
		for (BlockPos pos : logPositions) {
			if (pos.m_123342_() < minY) {
				minY = pos.m_123342_();
			}
		}
		
		
		for (BlockPos pos : logPositions) {
			if (pos.m_123342_() == minY) {
				BlockPos belowPos = pos.m_7495_();
				Block belowBlock = level.m_8055_(belowPos).m_60734_();
				
				
				if (belowBlock == Blocks.f_50493_) {
					level.m_7731_(belowPos, BlockInit.G_GRASS_BLOCK.get().m_49966_(), 3);
				}
			}
		}
	}
	
	/**
	 * Stages 0 to 3 give 2, 3, 4 and 5 entities; any other value falls back to 2.
	 */
	private int getResponseSpawnCountByStage() {
		int currentStage = getCurrentStage();
		if (currentStage >= 0 && currentStage < RESPONSE_SPAWN_COUNTS.length) {
			return RESPONSE_SPAWN_COUNTS[currentStage];
		}
		return 2; 
	}
	
	/**
	 * Both stage branches clear currentSpawnExecutions. The day marker and spawn timer are also
	 * reset, so scheduled spawning starts a fresh count right after the burst.
	 */
	private void handleNeonAffinityDamageResponse() {
		
		int currentStage = getCurrentStage();
		if (currentStage < 3) {
			
			currentSpawnExecutions = 0;
		} else {
			
			currentSpawnExecutions = 0;
		}
		
		
		// The day is computed directly from world time here, bypassing the backward-jump
		// bookkeeping.
		lastSpawnResetDay = m_9236_().m_46468_() / 24000L;
		
		
		spawnTimer = 0;
		
		
		
		performImmediateSpawn();
		
		
		if (currentStage >= 0 && currentStage < RESPONSE_COOLDOWNS.length) {
			responseCooldownTimer = RESPONSE_COOLDOWNS[currentStage];
		} else {
			responseCooldownTimer = RESPONSE_COOLDOWNS[0]; 
		}
	}
	
	/**
	 * Stage 3 first adds one lantern outside the daily lantern cap. Then 2 to 5 stop or check
	 * entities spawn by stage, each a coin flip; stage 0 spawns stop only.
	 */
	private void performImmediateSpawn() {
		ServerLevel serverLevel = (ServerLevel) m_9236_();
		BlockPos centerPos = m_20183_();
		int currentStage = getCurrentStage();
		int spawnCount = getResponseSpawnCountByStage();
		
		
		
		if (currentStage == 3) {
			trySpawnNeonLanternForResponse(serverLevel, centerPos);
		}
		
		
		for (int i = 0; i < spawnCount; i++) {
			if (currentStage == 0) {
				spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
			} else if (currentStage >= 1 && currentStage <= 2) {
				
				if (RANDOM.nextBoolean()) {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
				} else {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_CHECK_ENTITY.get());
				}
			} else if (currentStage == 3) {
				
				if (RANDOM.nextBoolean()) {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_STOP_ENTITY.get());
				} else {
					spawnResponseEntity(serverLevel, centerPos, EntityRegister.NEON_CHECK_ENTITY.get());
				}
			}
		}
	}
	
	/**
	 * Unlike trySpawnNeonLantern, there is no daily cap and no chance roll, and the daily lantern
	 * count is not increased.
	 */
	private boolean trySpawnNeonLanternForResponse(ServerLevel level, BlockPos centerPos) {
		int radius = 10;
		
		for (int attempts = 0; attempts < 20; attempts++) {
			int x = centerPos.m_123341_() + RANDOM.nextInt(radius * 2) - radius;
			int z = centerPos.m_123343_() + RANDOM.nextInt(radius * 2) - radius;
			int y = centerPos.m_123342_() + RANDOM.nextInt(5) - 2;
			
			BlockPos spawnPos = new BlockPos(x, y, z);
			
			if (isSpawnPositionSafe(level, spawnPos)) {
				NeonLanternEntity lantern = EntityRegister.NEON_LANTERN_ENTITY.get().m_20615_(level);
				if (lantern != null) {
					lantern.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
					lantern.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
					level.m_7967_(lantern);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Up to 30 random points on a 5-to-15-block ring, each scanned from y-3 up to y+3 for the
	 * first isSpawnPositionSafe spot.
	 */
	private boolean spawnResponseEntity(ServerLevel level, BlockPos centerPos, EntityType<?> entityType) {
		int minRadius = 5;
		int maxRadius = 15;
		
		for (int attempts = 0; attempts < 30; attempts++) {
			
			double angle = RANDOM.nextDouble() * 2 * Math.PI;
			double distance = minRadius + RANDOM.nextDouble() * (maxRadius - minRadius);
			
			int x = centerPos.m_123341_() + (int)(Math.cos(angle) * distance);
			int z = centerPos.m_123343_() + (int)(Math.sin(angle) * distance);
			
			
			for (int yOffset = -3; yOffset <= 3; yOffset++) {
				int y = centerPos.m_123342_() + yOffset;
				BlockPos spawnPos = new BlockPos(x, y, z);
				
				
				if (isSpawnPositionSafe(level, spawnPos)) {
					Mob entity = (Mob) entityType.m_20615_(level);
					if (entity != null) {
						entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
						entity.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.MOB_SUMMONED, null, null);
						level.m_7967_(entity);
						return true;
					}
				}
			}
		}
		return false;
	}

    /**
     * Needs the spot and the block above to be non-solid, solid ground below, and neither the spot
     * nor the block above being f_49991_ or f_50083_.
     */
    private boolean isSpawnPositionSafe(ServerLevel level, BlockPos pos) {
        if (level.m_8055_(pos).m_280296_() || level.m_8055_(pos.m_7494_()).m_280296_()) { // Position is blocked
            return false;
        }
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) { // Ground below is not solid
            return false;
        }
        if (level.m_8055_(pos).m_60734_() == Blocks.f_49991_ ||
                level.m_8055_(pos).m_60734_() == Blocks.f_50083_ ||
                level.m_8055_(pos.m_7494_()).m_60734_() == Blocks.f_49991_ ||
                level.m_8055_(pos.m_7494_()).m_60734_() == Blocks.f_50083_) {
            return false;
        }
        return true;
    }

    /**
     * Advances one stage immediately, from outside the daily schedule. lastExpansionDay becomes
     * today, so the daily expansion adds no second step the same day. Spawn runs and the timer
     * reset, and effects play. Nothing happens at stage 3.
     */
    public void increaseStage() {
        int currentStage = getCurrentStage();
        if (currentStage < 3) {
            int newStage = currentStage + 1;
            setCurrentStage(newStage);
            lastExpansionDay = m_9236_().m_46468_() / 24000L;
            // 扩展时重置该阶段的执行次数和计时器
            currentSpawnExecutions = 0;
            spawnTimer = 0;
            spawnStageIncreaseEffects();
        }
    }

    /**
     * True while a call to increaseStage would still change the stage.
     */
    public boolean canIncreaseStage() {
        return getCurrentStage() < 3;
    }

    /**
     * Server only: one sound with pitch 0.8 to 1.2 and 20 particles within one block sideways and
     * up to two blocks up.
     */
    private void spawnStageIncreaseEffects() {
        if (m_9236_().f_46443_) {
            return; // 客户端不执行
        }
        ServerLevel serverLevel = (ServerLevel) m_9236_();

        // 播放音效
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12275_, m_5720_(), 1.0F, 0.8F + f_19796_.m_188501_() * 0.4F);

        for (int i = 0; i < 20; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
            double offsetY = f_19796_.m_188500_() * 2.0;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;
            serverLevel.m_8767_(ParticleTypes.f_123810_,
                    m_20185_() + offsetX, m_20186_() + offsetY, m_20189_() + offsetZ,
                    1, 0, 0, 0, 0);
        }
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // 免疫所有药水效果
        return false; // 永远不能应用效果
    }

    /**
     * These five sources are treated as invulnerable in addition to whatever the parent rejects.
     * m_6469_ also refuses two of them before running any reaction.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        // 保留对所有需要的伤害源的免疫
        if (source.equals(this.m_269291_().m_269318_()) ||
                source.equals(this.m_269291_().m_269354_()) ||
                source.equals(this.m_269291_().m_269549_()) ||
                source.equals(this.m_269291_().m_269233_()) ||
                source.equals(this.m_269291_().m_269047_())) {
            return true;
        }
        return super.m_6673_(source);
    }

    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return true;
    }

    // GeckoLib 动画注册
    @Override
    public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 5-tick transition. Priority: appear for the first 58 ticks; then
        // fleeing (swim in water, move at 0.8 speed when moving, else idle); then swim in water
        // when squared velocity exceeds 0.001; then the synched moving flag; else idle.
        // hasPlayedAppear is also set here, on whichever side runs the controller.
        controllers.add(
                new AnimationController<GeoEntity>(
                        this,
                        "controller",
                        5,
                        state -> {
                            // 条件1: 首次出现（前58 tick播放），在服务端和客户端都需要执行以确保同步
                            if (this.f_19797_ < 58) {
                                return state.setAndContinue(APPEAR_ANIM);
                            }

                            // 标记出场动画已播放完毕
                            if (!hasPlayedAppear) {
                                hasPlayedAppear = true;
                            }

                            // 检查是否在水中：使用isInWater()或部分水面检测
                            boolean isInWater = this.m_20069_() || isPartiallyInWater();

                            // 逃跑状态优先级最高
                            if (this.isFleeing()) {
                                if (isInWater) {
                                    // 在水中逃跑时播放swim动画
                                    return state.setAndContinue(SWIM_ANIM);
                                } else if (isActuallyMovingForAnimation()) {
                                    state.getController().setAnimationSpeed(0.8);
                                    return state.setAndContinue(MOVE_ANIM);
                                } else {
                                    state.getController().setAnimationSpeed(1.0);
                                    return state.setAndContinue(IDLE_ANIM);
                                }
                            }

                            // 条件2: 在水中时根据移动状态选择动画
                            if (isInWater) {
                                // 检查水中移动状态：如果有明显移动则播放swim动画
                                if (this.m_20184_().m_82556_() > 0.001) { // 有明显移动
                                    return state.setAndContinue(SWIM_ANIM);
                                } else {
                                    // 在水中但几乎不移动时播放待机动画
                                    return state.setAndContinue(IDLE_ANIM);
                                }
                            }

                            // 条件3: 普通移动状态（在服务端和客户端都检查以确保同步）
                            if (this.isMoving()) {
                                state.getController().setAnimationSpeed(0.8);
                                return state.setAndContinue(MOVE_ANIM);
                            }

                            // 默认: 待机状态
                            state.getController().setAnimationSpeed(1.0);
                            return state.setAndContinue(IDLE_ANIM);
                        }
                )
        );
    }

    // 添加这个方法来判断实际是否在移动
    private boolean isActuallyMovingForAnimation() {
        // 客户端环境，使用同步数据
        if (this.m_9236_().f_46443_) {
            // The client has no path to inspect, so it relies on the synched flag. The server
            // repeats the velocity-and-path test of isActuallyMoving.
            return this.isMoving();
        }

        // 服务端实际检查移动状态
        else {
            // 检查是否真的有位置移动
            if (this.m_20184_().m_82556_() < 0.001) {
                return false;
            }

            // 检查导航是否仍在进行
            return this.f_21344_ != null &&
                    !this.f_21344_.m_26571_();
        }
    }

    /**
     * Returns the single cache created at construction, which GeckoLib uses for this instance's
     * animation state.
     */
    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // 控制方法
    @Override
    public void m_20254_(int seconds) {
        // Fire duration requests, in seconds or ticks, are replaced by 0; m_20095_ also resets it
        // after the parent's handling.
        m_7311_(0);
    }

    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    } // 永远不着火

    @Override
    public boolean m_6060_() {
        return false;
    }

    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_20095_() {
        super.m_20095_();
        m_7311_(0); // 重置火焰
    }

    @Override
    public int m_20094_() {
        return 0;
    }

    public boolean m_142391_() {
        return true;
    }

    public boolean m_8028_() {
        return false;
    }

    public boolean m_21532_() {
        return true;
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public boolean m_8023_() {
        return true;
    }

    public boolean m_7341_(Entity entity) {
        return false;
    }

    public float m_274421_() {
        return 2.0f;
    }

    public float m_6108_() {
        return 1.0f;
    }

    /**
     * Reports the maximum from m_6062_ as the current value, and m_20301_ below stores that
     * maximum whatever is passed, so this value never falls.
     */
    public int m_20146_() {
        return m_6062_();
    }

    @Override
    public void m_20301_(int air) {
        super.m_20301_(m_6062_());
    }

    /**
     * Order on death: set isDying, clear the traction times, drop items on the server, then run
     * the stage-3 task check and drop any token it stored. All of this happens before the
     * parent's death handling.
     */
    @Override
    public void m_6667_(DamageSource source) {
        // 设置死亡标志，防止在死亡过程中执行物品收集
        isDying = true;
        // 清空牵引时间跟踪
        itemTractionTime.clear();
        // 在死亡前掉落已收集的物品（仅服务端）
        if (!m_9236_().f_46443_) {
            dropCollectedItems();
        }

        if (!m_9236_().f_46443_ && getCurrentStage() == 3) {
            // 3阶段死亡前再次检查任务完成情况
            checkAndUpdateTasks();
            dropCollectedItems();
        }
        super.m_6667_(source);
    }

    /**
     * Polls all five tasks. Only indices 0 to 2 can pass their conditions, and index 0 needs the
     * 25-death counter.
     */
    private void checkAndUpdateTasks() {
        // 检查并完成任务 - 分别处理每个任务
        for (int i = 0; i < 5; i++) {
            if (!isTaskCompleted(i) && isTaskConditionMet(i)) {
                executeTaskCompletion(i);
            }
        }
    }

    // 骑乘逻辑
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        // 检查玩家手中是否为空
        if (!player.m_21120_(hand).m_41619_()) {
            // Requires an empty hand; the client always reports success. On the server a player
            // needs neon affinity of 1 or more. Sneaking takes a random stored item, refused with
            // a message when the collection is full or empty. Otherwise a riding player dismounts,
            // or a free seat is taken. A player lacking the attribute gets PASS with no message.
            return InteractionResult.PASS;
        }

        // 客户端直接返回成功
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // 检查玩家的菌质亲和度属性
        if (player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            double neonAffinity = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22135_();

            // 玩家亲和度大于等于1时才允许交互
            if (neonAffinity >= 1.0) {
                if (player.m_6144_()) {
                    // 检查收集格子是否满了
                    if (this.isCollectionFull()) {
                        player.m_5661_(Component.m_237115_("message.neoncradle.collection_full"), true);
                        return InteractionResult.PASS;
                    }

                    // 检查是否有收集的物品
                    if (collectedItems.isEmpty()) {
                        player.m_5661_(Component.m_237115_("message.neoncradle.no_items"), true);
                        return InteractionResult.PASS;
                    }

                    if (tryTakeRandomItem(player)) {
                        return InteractionResult.SUCCESS;
                    }
                    return InteractionResult.PASS;
                }
                if (player.m_20202_() == this) {
                    player.m_8127_();
                    return InteractionResult.SUCCESS;
                }
                // 检查骑乘者条件，确保只有玩家可以骑乘
                if (this.m_20197_().isEmpty()) {
                    player.m_20329_(this); // 骑乘菌质偶
                    return InteractionResult.SUCCESS;
                }
            } else {
                player.m_5661_(Component.m_237115_("message.neoncradle.affinity_required"), true);
            }
        }

        return InteractionResult.PASS;
    }

    /**
     * Gives one whole stored entry, copied with its stored count, into the inventory, or drops it
     * at the player if it does not fit. The entry is then removed, freeing a type slot.
     */
    private boolean tryTakeRandomItem(Player player) {
        if (collectedItems.isEmpty())
            return false;
        // 检查收集格子是否满了
        if (this.isCollectionFull()) {
            return false;
        }
        List<ItemStack> itemStacks = new ArrayList<>(collectedItems.keySet());
        ItemStack selectedStack = itemStacks.get(RANDOM.nextInt(itemStacks.size()));
        int count = collectedItems.get(selectedStack);
        ItemStack stackToGive = selectedStack.m_41777_();
        stackToGive.m_41764_(count);
        Component itemName = stackToGive.m_41611_();
        if (!player.m_150109_().m_36054_(stackToGive)) {
            player.m_36176_(stackToGive, false);
            player.m_5661_(Component.m_237110_("message.neoncradle.inventory_full", itemName), true);
        } else {
            player.m_5661_(Component.m_237110_("message.neoncradle.take_item", itemName), true);
        }
        collectedItems.remove(selectedStack);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12019_, m_5720_(), 0.5F, 1.0F);
        return true;
    }

    /**
     * Places a passenger at this entity's x and z, at feet height plus m_20206_ minus 0.7, never
     * lower than 0.5 above the feet.
     */
    public void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {
            double yOffset = this.m_20206_() - 0.7;
            if (yOffset < 0.5) {
                yOffset = 0.5;
            }
            passenger.m_6034_(
                    this.m_20185_(),
                    this.m_20186_() + yOffset,
                    this.m_20189_());
        }
    }

    // 确保只有玩家可以骑乘
    @Override
    protected boolean m_7310_(Entity passenger) {
        // 只允许玩家（Player实例）骑乘
        // 同时确保当前没有乘客
        return passenger instanceof Player && this.m_20197_().isEmpty();
    }

    /**
     * After the parent handling, a leaving player is moved 1.5 blocks toward +x and +z and loses
     * vertical speed.
     */
    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        // 乘客离开时，将玩家移到一旁
        if (passenger instanceof Player player) {
            player.m_6021_(this.m_20185_() + 1.5, this.m_20186_(), this.m_20189_() + 1.5);
            // 清除玩家的竖直速度
            player.m_20334_(player.m_20184_().f_82479_, 0, player.m_20184_().f_82481_);
        }
    }

    /**
     * Tells the rider renderer to use the sitting pose.
     */
    public boolean shouldRiderSit() {
        return true;
    }

    public void m_7340_(Entity passenger) {
    }

    // 数据保存和加载
    @Override
    public void m_7380_(CompoundTag compound) {
        // Saves flags, counters, day markers, flee state, road state and task bits.
        // lastExpansionDay is not saved: after a reload it is -1, so handleStageExpansion records
        // the current day and advances only at the next day change. Spawn run counts, timers,
        // activeBranches and lampPairs also restart from defaults.
        super.m_7380_(compound);
        compound.m_128405_("Stage", getCurrentStage());
        compound.m_128379_("HasPlayedAppear", hasPlayedAppear); // 保存出场动画播放状态
        compound.m_128379_("HasGeneratedRoad", hasGeneratedRoad);
        compound.m_128405_("TodaySpawnCount", todaySpawnCount);
        compound.m_128356_("LastSpawnDay", lastSpawnDay);
        compound.m_128405_("ResponseCooldown", responseCooldownTimer);
        compound.m_128379_("HasRebuilt", hasRebuilt);
        compound.m_128356_("LastCheckDay", lastCheckDay);
        compound.m_128379_("IsMoving", this.isMoving()); // 保存移动状态
        compound.m_128379_("IsFleeing", isFleeing);
        if (fleeDirection != null) {
            compound.m_128405_("FleeDirection", fleeDirection.m_122411_());
        }
        compound.m_128405_("FleeTimer", fleeTimer);
        compound.m_128347_("OriginalAttributes", originalMovementSpeed); // 使用原始移动速度
        compound.m_128379_("FleeCooldown", fleeCooldown);
        compound.m_128405_("FleeCooldownTimer", fleeCooldownTimer);
        compound.m_128405_("TodayNeonLanternSpawnCount", todayNeonLanternSpawnCount);
        compound.m_128356_("LastNeonLanternSpawnDay", lastNeonLanternSpawnDay);
        compound.m_128379_("HasPerformedInitialReplacement", hasPerformedInitialReplacement);
        compound.m_128379_("RoadGenerationStarted", roadGenerationStarted);
        if (roadDirection != null) {
            compound.m_128405_("RoadDirection", roadDirection.m_122411_());
        }
        compound.m_128405_("FixedRoadHeight", fixedRoadHeight);
        compound.m_128405_("RoadProgress", currentRoadProgress);
        compound.m_128356_("LastValidDayTime", lastValidDayTime); // 时间状态保存
        compound.m_128379_("IsTimeBackwardDetected", isTimeBackwardDetected); // 时间倒退标志保存
        compound.m_128405_("TodayNeonSlipSpawnCount", todayNeonSlipSpawnCount);
        compound.m_128356_("LastNeonSlipSpawnDay", lastNeonSlipSpawnDay);
        compound.m_128347_("RebuildProbability", rebuildProbability); // 重建概率保存
        // 保存收集的物品
        List<CompoundTag> itemList = getCollectedItemsNBT();
        if (!itemList.isEmpty()) {
            // Puts an empty list, fetches it back as a list of compounds (type 10) and fills it.
            // With no stored items, no key is written at all.
            compound.m_128365_("CollectedItems", new ListTag());
            ListTag listTag = compound.m_128437_("CollectedItems", 10);
            listTag.addAll(itemList);
        }
        // 保存任务进度
        compound.m_128405_("TaskProgress", getTaskCompleted());
        compound.m_128405_("Task1DeathCount", getTask1DeathCount());
        // 保存计时器状态
        compound.m_128405_("Task2CheckTimer", task2CheckTimer);
        compound.m_128405_("Task3CheckTimer", task3CheckTimer);
    }

    /**
     * Every key is optional, so a save missing one keeps the field default. Stage and the flee
     * flag go through their synched setters so clients see them. After the day-time fields are
     * read, validateAndCleanupTimeStates runs on the server: a saved clock ahead of the world's
     * current time counts as a backward jump and resets every day marker. The full flag is
     * recomputed from the loaded items last.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128441_("Stage")) {
            setCurrentStage(compound.m_128451_("Stage"));
        }
        if (compound.m_128441_("HasPlayedAppear")) {
            hasPlayedAppear = compound.m_128471_("HasPlayedAppear"); // 加载出场动画播放状态
        }
        if (compound.m_128441_("HasGeneratedRoad")) {
            hasGeneratedRoad = compound.m_128471_("HasGeneratedRoad");
        }
        if (compound.m_128441_("TodaySpawnCount")) {
            todaySpawnCount = compound.m_128451_("TodaySpawnCount");
        }
        if (compound.m_128441_("LastSpawnDay")) {
            lastSpawnDay = compound.m_128454_("LastSpawnDay");
        }
        if (compound.m_128441_("IsMoving")) { // 加载移动状态
            this.f_19804_.m_135381_(DATA_IS_MOVING, compound.m_128471_("IsMoving"));
        }
        if (compound.m_128441_("ResponseCooldown")) {
            responseCooldownTimer = compound.m_128451_("ResponseCooldown");
        }
        if (compound.m_128441_("HasRebuilt")) {
            hasRebuilt = compound.m_128471_("HasRebuilt");
        }
        if (compound.m_128441_("LastCheckDay")) {
            lastCheckDay = compound.m_128454_("LastCheckDay");
        }
        if (compound.m_128441_("IsFleeing")) {
            isFleeing = compound.m_128471_("IsFleeing");
            this.setFleeing(isFleeing); // 同步到同步系统
        }
        if (compound.m_128441_("FleeDirection")) {
            int dirValue = compound.m_128451_("FleeDirection");
            // An index outside the Direction values leaves fleeDirection as it was.
            if (dirValue >= 0 && dirValue < Direction.values().length) {
                fleeDirection = Direction.m_122376_(dirValue);
            }
        }
        if (compound.m_128441_("FleeTimer")) {
            fleeTimer = compound.m_128451_("FleeTimer");
        }
        if (compound.m_128441_("OriginalAttributes")) {
            originalMovementSpeed = compound.m_128459_("OriginalAttributes");
        }
        if (compound.m_128441_("FleeCooldown")) {
            fleeCooldown = compound.m_128471_("FleeCooldown");
        }
        if (compound.m_128441_("FleeCooldownTimer")) {
            fleeCooldownTimer = compound.m_128451_("FleeCooldownTimer");
        }
        if (compound.m_128441_("TodayNeonLanternSpawnCount")) {
            todayNeonLanternSpawnCount = compound.m_128451_("TodayNeonLanternSpawnCount");
        }
        if (compound.m_128441_("LastNeonLanternSpawnDay")) {
            lastNeonLanternSpawnDay = compound.m_128454_("LastNeonLanternSpawnDay");
        }
        if (compound.m_128441_("HasPerformedInitialReplacement")) {
            hasPerformedInitialReplacement = compound.m_128471_("HasPerformedInitialReplacement");
            if (hasPerformedInitialReplacement) {
                // 如果已完成初始替换，确保不再重复执行
                this.hasInitialReplacement = true;
            }
        }
        if (compound.m_128441_("RoadGenerationStarted")) {
            roadGenerationStarted = compound.m_128471_("RoadGenerationStarted");
        }
        if (compound.m_128441_("RoadDirection")) {
            roadDirection = Direction.m_122376_(compound.m_128451_("RoadDirection"));
        }
        if (compound.m_128441_("FixedRoadHeight")) {
            fixedRoadHeight = compound.m_128451_("FixedRoadHeight");
        }
        if (compound.m_128441_("RoadProgress")) {
            currentRoadProgress = compound.m_128451_("RoadProgress");
        }
        // 加载时间状态
        if (compound.m_128441_("LastValidDayTime")) {
            lastValidDayTime = compound.m_128454_("LastValidDayTime");
        }
        if (compound.m_128441_("IsTimeBackwardDetected")) {
            isTimeBackwardDetected = compound.m_128471_("IsTimeBackwardDetected");
        }
        if (compound.m_128441_("TodayNeonSlipSpawnCount")) {
            todayNeonSlipSpawnCount = compound.m_128451_("TodayNeonSlipSpawnCount");
        }
        if (compound.m_128441_("LastNeonSlipSpawnDay")) {
            lastNeonSlipSpawnDay = compound.m_128454_("LastNeonSlipSpawnDay");
        }
        // Runs only after LastValidDayTime and the day markers above are loaded, so it compares
        // against saved values rather than defaults.
        if (this.m_9236_() != null && !this.m_9236_().f_46443_) {
            // 验证并清理不完整的时间状态
            validateAndCleanupTimeStates();
        }
        // 加载重建概率
        if (compound.m_128441_("RebuildProbability")) {
            rebuildProbability = compound.m_128459_("RebuildProbability");
            setRebuildProbability(rebuildProbability);
        }
        // 加载收集的物品
        if (compound.m_128425_("CollectedItems", 9)) {
            ListTag listTag = compound.m_128437_("CollectedItems", 10);
            List<CompoundTag> itemList = new ArrayList<>();
            for (int i = 0; i < listTag.size(); i++) {
                CompoundTag tag = listTag.m_128728_(i);
                itemList.add(tag);
            }
            this.loadCollectedItemsFromNBT(itemList);
        }
        // 加载任务进度
        if (compound.m_128441_("TaskProgress")) {
            this.setTaskCompleted((byte) compound.m_128451_("TaskProgress"));
        }
        if (compound.m_128441_("Task1DeathCount")) {
            this.setTask1DeathCount(compound.m_128451_("Task1DeathCount"));
        }
        // 加载计时器状态
        if (compound.m_128441_("Task2CheckTimer")) {
            task2CheckTimer = compound.m_128451_("Task2CheckTimer");
        }
        if (compound.m_128441_("Task3CheckTimer")) {
            task3CheckTimer = compound.m_128451_("Task3CheckTimer");
        }

        // 同步收集的物品状态到同步字段
        this.updateCollectionFullSync();
    }
}
