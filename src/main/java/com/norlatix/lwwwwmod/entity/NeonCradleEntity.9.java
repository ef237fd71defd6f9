package com.norlatix.lwwwwmod.entity;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonCradleEntity extends Monster implements GeoEntity {
    // 同步的移动状态
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING = SynchedEntityData.m_135353_(NeonCradleEntity.class,
            EntityDataSerializers.f_135035_);

    // 时间状态监控
    private long lastValidDayTime = -1; // 上一次有效的时间值
    private boolean isTimeBackwardDetected = false; // 时间倒退检测标志

    // GeckoLib 动画缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 动画定义
    private static final RawAnimation APPEAR_ANIM = RawAnimation.begin().thenPlay("appear");
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation SWIM_ANIM = RawAnimation.begin().thenLoop("swim");

    private boolean hasPerformedInitialReplacement = false;
    private boolean roadGenerationStarted = false;

    // 出场动画播放状态
    private boolean hasPlayedAppear = false; // 标记是否已经播放过一次出场动画

    // 生成属性
    private int todaySpawnCount = 0;
    /**
     * -1L marks no day recorded yet.
     */
    private long lastSpawnDay = -1L;
    private long lastExpansionDay = -1L;

    // 新霓虹灯生成相关属性
    private int todayNeonLanternSpawnCount = 0;
    private long lastNeonLanternSpawnDay = -1L;
    // 霓虹滑行生成相关属性
    private int todayNeonSlipSpawnCount = 0;
    private long lastNeonSlipSpawnDay = -1L;

    // 高级生成调度器变量
    private int spawnTimer = 0; // 生成计时器
    private int currentSpawnExecutions = 0; // 当前阶段已执行生成次数

    // 攻击和恢复属性
    private int responseCooldownTimer = 0;
    private boolean hasGeneratedRoad = false;
    private boolean hasRebuilt = false;
    private long lastCheckDay = -1L;
    /**
     * Default 0.4, replaced by the saved value when present.
     */
    private double rebuildProbability = 0.4;

    // 逃跑系统相关属性
    private boolean isFleeing = false;
    private Direction fleeDirection = null;
    private int fleeTimer = 0;
    private double originalMovementSpeed = 0.0;
    private boolean fleeCooldown = false;
    private int fleeCooldownTimer = 0;
    // 添加标志位，防止重复执行死亡处理
    private boolean isDying = false;
    // 物品收集相关属性
    private final Map<ItemStack, Integer> collectedItems = new HashMap<>();

    private final Map<UUID, Integer> itemTractionTime = new HashMap<>(); // 物品牵引时间跟踪

    // 任务进度检查计时器
    private int task2CheckTimer = 0;
    private int task3CheckTimer = 0;

    /**
     * One Random shared by every instance of this class.
     */
    private static final java.util.Random RANDOM = new java.util.Random();
    private boolean hasInitialReplacement = false; // 标记是否完成初始替换

    /**
     * Both pos and the block above must fail m_280296_ and the block below must pass it. Neither
     * pos nor the one above may be f_49991_ or f_50083_.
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

    public void increaseStage() {
        int currentStage = getCurrentStage();
        // Stage is capped at 3. At 3 the call does nothing, with no sound or particles.
        if (currentStage < 3) {
            int newStage = currentStage + 1;
            setCurrentStage(newStage);
            // The day number is world time divided by 24000. For example, 50000 gives day 2.
            lastExpansionDay = m_9236_().m_46468_() / 24000L;
            // 扩展时重置该阶段的执行次数和计时器
            currentSpawnExecutions = 0;
            spawnTimer = 0;
            spawnStageIncreaseEffects();
        }
    }

    public boolean canIncreaseStage() {
        return getCurrentStage() < 3;
    }

    private void spawnStageIncreaseEffects() {
        // The server-only return guarantees the ServerLevel cast below holds.
        if (m_9236_().f_46443_) {
            return; // 客户端不执行
        }
        ServerLevel serverLevel = (ServerLevel) m_9236_();

        // 播放音效
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12275_, m_5720_(), 1.0F, 0.8F + f_19796_.m_188501_() * 0.4F);

        for (int i = 0; i < 20; i++) {
            // 20 particles in a box from -1 to 1 on x and z and from 0 to 2 upward. A random value
            // of 0.75 gives an x offset of 0.5.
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
     * Five sources are matched with equals against freshly obtained ones. Everything else follows
     * the parent's rules.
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
                                    // Speed is set on the shared controller, so the idle branches
                                    // set 1.0 back after move's 0.8.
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

    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // 控制方法
    @Override
    public void m_20254_(int seconds) {
        // The argument is ignored; fire time is always set to 0.
        m_7311_(0);
    }

    @Override
    public void m_7311_(int ticks) {
        // Whatever is passed, 0 goes to the parent.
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

    public int m_20146_() {
        return m_6062_();
    }

    @Override
    public void m_20301_(int air) {
        // Always stores m_6062_() whatever is passed, matching the getter above, so the value
        // stays pinned.
        super.m_20301_(m_6062_());
    }

    /**
     * Order on death: set isDying, clear the traction times, drop items on the server, then run
     * the stage-3 task check. All of this happens before the parent's death handling.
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
        }
        super.m_6667_(source);
    }

    /**
     * Checks task indices 0 to 4. A task is completed only if it is not already done and its
     * condition holds, so repeated calls complete each task once.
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
                // Sneaking takes an item and never mounts. A full or empty collection refuses with
                // a message.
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
                // A click from the current rider dismounts. Otherwise mounting happens only with
                // no passengers, else PASS.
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

    private boolean tryTakeRandomItem(Player player) {
        if (collectedItems.isEmpty())
            return false;
        // 检查收集格子是否满了
        if (this.isCollectionFull()) {
            return false;
        }
        // ItemStack keys compare by object identity, so each stored stack is its own entry.
        // Picking from the key set ensures the get below finds it. The whole stored count is
        // handed over in one go.
        List<ItemStack> itemStacks = new ArrayList<>(collectedItems.keySet());
        ItemStack selectedStack = itemStacks.get(RANDOM.nextInt(itemStacks.size()));
        // The count comes from the map value, not from the stored stack, so it is set on the copy
        // before giving it away.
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
        // The entry is removed whichever way the add call went, so a taken item always leaves the
        // collection. A failed add sends the copy to m_36176_ with a different message.
        collectedItems.remove(selectedStack);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12019_, m_5720_(), 0.5F, 1.0F);
        return true;
    }

    public void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {
            // The height offset is m_20206_() minus 0.7, floored at 0.5. For example, 2.0 gives
            // 1.3 and 1.0 gives 0.5.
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

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        // 乘客离开时，将玩家移到一旁
        if (passenger instanceof Player player) {
            // Runs after the parent's removal. The player lands 1.5 blocks off on both x and z
            // with vertical motion zeroed.
            player.m_6021_(this.m_20185_() + 1.5, this.m_20186_(), this.m_20189_() + 1.5);
            // 清除玩家的竖直速度
            player.m_20334_(player.m_20184_().f_82479_, 0, player.m_20184_().f_82481_);
        }
    }

    public boolean shouldRiderSit() {
        return true;
    }

    /**
     * Left empty so the parent's handling for this call does not run.
     */
    public void m_7340_(Entity passenger) {
    }

    // 数据保存和加载
    @Override
    public void m_7380_(CompoundTag compound) {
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
        // FleeDirection is written only when set. Loading range-checks the index and keeps the
        // current value otherwise.
        if (fleeDirection != null) {
            compound.m_128405_("FleeDirection", fleeDirection.m_122411_());
        }
        compound.m_128405_("FleeTimer", fleeTimer);
        // This key holds the movement speed double; save and load must use the same name.
        compound.m_128347_("OriginalAttributes", originalMovementSpeed); // 使用原始移动速度
        compound.m_128379_("FleeCooldown", fleeCooldown);
        compound.m_128405_("FleeCooldownTimer", fleeCooldownTimer);
        compound.m_128405_("TodayNeonLanternSpawnCount", todayNeonLanternSpawnCount);
        compound.m_128356_("LastNeonLanternSpawnDay", lastNeonLanternSpawnDay);
        compound.m_128379_("HasPerformedInitialReplacement", hasPerformedInitialReplacement);
        compound.m_128379_("RoadGenerationStarted", roadGenerationStarted);
        compound.m_128356_("LastValidDayTime", lastValidDayTime); // 时间状态保存
        compound.m_128379_("IsTimeBackwardDetected", isTimeBackwardDetected); // 时间倒退标志保存
        compound.m_128405_("TodayNeonSlipSpawnCount", todayNeonSlipSpawnCount);
        compound.m_128356_("LastNeonSlipSpawnDay", lastNeonSlipSpawnDay);
        compound.m_128347_("RebuildProbability", rebuildProbability); // 重建概率保存
        // 保存收集的物品
        List<CompoundTag> itemList = getCollectedItemsNBT();
        // CollectedItems is written only when non-empty. An empty collection therefore leaves no
        // key, and loading skips the item step.
        if (!itemList.isEmpty()) {
            // An empty list is stored first and then fetched back so that the items are added to
            // the list held in the tag.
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
            // Written straight into synced data so clients see the loaded moving state.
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
            // Also pushed through setFleeing so the synced state matches the field.
            this.setFleeing(isFleeing); // 同步到同步系统
        }
        if (compound.m_128441_("FleeDirection")) {
            int dirValue = compound.m_128451_("FleeDirection");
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
            // Only a true value sets hasInitialReplacement; a false one leaves it untouched.
            if (hasPerformedInitialReplacement) {
                // 如果已完成初始替换，确保不再重复执行
                this.hasInitialReplacement = true;
            }
        }
        if (compound.m_128441_("RoadGenerationStarted")) {
            roadGenerationStarted = compound.m_128471_("RoadGenerationStarted");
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
        // This check runs in the middle of loading: after the time and spawn-day fields are read,
        // but before RebuildProbability, items and tasks. It needs a non-null level and runs only
        // on the server.
        if (this.m_9236_() != null && !this.m_9236_().f_46443_) {
            // 验证并清理不完整的时间状态
            validateAndCleanupTimeStates();
        }
        // 加载重建概率
        if (compound.m_128441_("RebuildProbability")) {
            rebuildProbability = compound.m_128459_("RebuildProbability");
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
