/*
 * Runs the behaviour of a two-phase monster that charges players and converts the ground it walks
 * on, and picks its GeckoLib animation. Each call of m_8119_ first advances the charge cooldown,
 * then runs updatePhase1 or updatePhase2 according to the synced PHASE value, then continues an
 * active charge through updateCharge and replaceBlockBelowWithGrass. Phase one freezes for a
 * 40-call skill animation when it spots a target, or rolls a 50% chance after 400 target-less
 * calls, and then moves to phase two. Phase two alternates charges and distance keeping while a
 * target lives; without one it walks a planned path converting blocks, until 1300 target-less
 * calls send it back to phase one. PHASE and the three boolean accessors carry the state the
 * animation controller reads, while timers, path and cooldown are plain fields changed only when
 * m_5776_ is false.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.util.BlockHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

// NeonSlip怪物类
public class NeonSlipEntity extends Monster implements GeoEntity{
    // 动画缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 阶段数据
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(NeonSlipEntity.class, EntityDataSerializers.f_135028_);
    /**
     * IS_CHARGING, IS_PLAYING_SKILL and IS_SPREADING_GRASS join PHASE as synced values: the tick
     * logic writes them with m_135381_ and animationController reads them back with m_135370_, so
     * any new animation state needs its own accessor here plus a start value in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> IS_CHARGING = SynchedEntityData.m_135353_(NeonSlipEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_PLAYING_SKILL = SynchedEntityData.m_135353_(NeonSlipEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_SPREADING_GRASS = SynchedEntityData.m_135353_(NeonSlipEntity.class, EntityDataSerializers.f_135035_);
    
    // 阶段常量
    private static final int PHASE_1 = 1;
    /**
     * Only PHASE_1 and PHASE_2 are ever written to PHASE; any other value would match neither
     * branch in m_8119_ and would fall through to IDLE_1 in animationController.
     */
    private static final int PHASE_2 = 2;
    
    // 技能动画相关
    private int skillAnimationTimer = 0;
    /**
     * Marks that the skill freeze has already started for the current target, so the 40-call timer
     * is set once rather than on every call.
     */
    private boolean skillAnimationPlayed = false;
    
    // 阶段一相关
    private int loseTargetTimer = 0; // 失去目标计时器（tick）
    
    // 阶段二相关
    private int chargeTimer = 0; // 冲刺计时器（tick）
    /**
     * Advances only while isOnCooldown is true: m_8119_ adds one per call and m_6469_ adds 20 per
     * hit in phase two, and reaching CHARGE_COOLDOWN clears both fields.
     */
    private int chargeCooldownTimer = 0; // 冲刺冷却计时器（tick）
    private boolean isOnCooldown = false; // 是否在CD中
    private LivingEntity cachedTarget = null; // 在阶段过渡时保存的目标
    /**
     * Unit vector in the x-z plane (its y is always 0) that updateCharge turns a little toward the
     * target on each call; null whenever no charge is running.
     */
    private net.minecraft.world.phys.Vec3 chargeDirection = null; // 蓄力总方向（平滑移动）
    
    // 阶段一自动技能计时器
    private int idleTimer = 0; // 无目标状态计时器（20秒=400 tick）
    /**
     * When idleTimer reaches this value it resets and one roll against AUTO_SKILL_CHANCE decides
     * whether to enter phase two; at 50% that means on average 800 target-less calls.
     */
    private static final int AUTO_SKILL_INTERVAL = 400; // 20秒（20 tick/秒 * 20秒）
    private static final double AUTO_SKILL_CHANCE = 0.5; // 50%概率
    
    // 阶段二铺草相关
    private int grassSpreadTimer = 0; // 铺草阶段计时器（tick）
    /**
     * Ordered surface blocks produced by planSpreadPath, with currentPathIndex pointing at the
     * next one to walk onto; the list is replaced or cleared on phase changes, when a target
     * appears, and when the path runs out.
     */
    private java.util.List<BlockPos> plannedPath = new java.util.ArrayList<>(); // 规划的路径
    private int currentPathIndex = 0; // 当前路径索引
    /**
     * planSpreadPath scans dx and dz from -7 to 7 and dy from -5 to 5, which is 15 × 15 × 11 =
     * 2475 positions per plan.
     */
    private static final int SURFACE_CHECK_RADIUS = 7; // 检测范围
    /**
     * grassSpreadTimer counts only target-less phase-two calls and is reset by the two phase
     * transitions, not when a target appears, so time spent chasing does not restart the count
     * toward this limit.
     */
    private static final int MAX_GRASS_SPREAD_TIME = 1300; // 铺草阶段最大时间（65秒）
    /**
     * Speed factor passed to navigation m_26519_ while walking the path.
     */
    private static final double GRASS_SPREAD_SPEED = 0.8; // 铺草时的移动速度（0.8倍）
    private boolean pathInitialized = false; // 路径是否已初始化
    private BlockPos lastNavTarget = null; // 上次设置的导航目标
    private int navRetryCount = 0; // 导航重试次数
    /**
     * performGrassSpread skips a path entry once navigation has finished at that same spot more
     * than this many times, that is on the sixth such check in a row.
     */
    private static final int MAX_NAV_RETRY = 5; // 最大导航重试次数
    
    // 冲刺相关常量
    private static final int MAX_CHARGE_TIME = 160; // 冲刺最大时间（8秒）
    /**
     * stopCharge starts this window, and during it updatePhase2 calls keepDistance instead of
     * starting a new charge.
     */
    private static final int CHARGE_COOLDOWN = 200; // 冲刺冷却时间（10秒）
    /**
     * Multiplies the unit chargeDirection, so the horizontal velocity set on each charging call
     * has length 0.6.
     */
    private static final double CHARGE_SPEED = 0.6; // 冲刺速度（0.6倍）
    /**
     * keepDistance backs away below 8 blocks, closes in above 12, and between the two occasionally
     * wanders to a random point.
     */
    private static final double KEEP_DISTANCE_MIN = 8.0; // 保持距离最小值
    private static final double KEEP_DISTANCE_MAX = 12.0; // 保持距离最大值
    /**
     * Navigation speed for keepDistance; its random repositioning uses half of it, 0.2.
     */
    private static final double MOVEMENT_SPEED = 0.4; // 移动速度（冲刺结束后，0.4倍）
    
    // 动画控制器定义
    private static final RawAnimation IDLE_1 = RawAnimation.begin().thenLoop("idle_1");
    private static final RawAnimation MOVE_1 = RawAnimation.begin().thenLoop("move_1");
    /**
     * SKILL plays once while every other clip loops, which matches the one-shot freeze in
     * updatePhase1.
     */
    private static final RawAnimation SKILL = RawAnimation.begin().thenPlay("skill");
    private static final RawAnimation IDLE_2 = RawAnimation.begin().thenLoop("idle_2");
    private static final RawAnimation MOVE_2 = RawAnimation.begin().thenLoop("move_2");
    /**
     * Charging and path walking share this clip, so the two phase-two states look the same on
     * screen.
     */
    private static final RawAnimation ATTACK = RawAnimation.begin().thenLoop("attack"); // 用于冲刺动画和铺草动画

    /**
     * Both block fields stay null until the first call of m_8119_ that passes the m_5776_ check,
     * and every method that uses them is reached from there.
     */
    private Block grassBlock;
    private Block blueIceBlock;

    /**
     * Starts with all timers at zero and both block fields null; PHASE starts at PHASE_1 through
     * m_8097_.
     */
    public NeonSlipEntity(EntityType<? extends Monster> entityType, Level level){
        super(entityType, level);
    }

    /**
     * Calls super first, then gives each of the four synced accessors its start value; they have
     * to exist before the tick or animation code reads or writes them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, PHASE_1);
        this.f_19804_.m_135372_(IS_CHARGING, false);
        this.f_19804_.m_135372_(IS_PLAYING_SKILL, false);
        this.f_19804_.m_135372_(IS_SPREADING_GRASS, false);
    }

    /**
     * Starts from Mob.m_21552_ and sets four attributes; the f_22281_ value of 4.0 is what
     * checkChargeCollisions reads as the damage of each hit.
     */
    public static AttributeSupplier.Builder createAttributes(){
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D) // 血量
                .m_22268_(Attributes.f_22279_, 0.4D) // 移动速度
                .m_22268_(Attributes.f_22281_, 4.0D) // 伤害
                .m_22268_(Attributes.f_22277_, 36.0D); // 跟随范围
    }

    /**
     * Adds one target goal that picks the nearest Player at priority 1 and three wandering or
     * looking goals at 7 and 8; the phase behaviour itself lives in m_8119_, whose routines stop
     * or redirect navigation directly.
     */
    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal(this, Player.class, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.5D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    /**
     * Order matters here: the cooldown advances before updatePhase2 reads isOnCooldown, and
     * updateCharge runs after the phase update, so a charge begun by startCharge already moves on
     * the same call.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        if (m_9236_().m_5776_()) {
            return; // 客户端不处理
        }

        // 延迟获取方块引用（避免初始化时未注册导致getValue返回null）
        if (grassBlock == null) {
            grassBlock = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("lwwwwmod", "g_grass_block"));
            if (grassBlock == null) {
                grassBlock = net.minecraft.world.level.block.Blocks.f_50440_;
            }
        }
        if (blueIceBlock == null) {
            blueIceBlock = net.minecraft.world.level.block.Blocks.f_50568_;
        }

        // May be null or dead; each consumer below checks m_6084_ itself before acting on it.
        LivingEntity target = this.m_5448_();
        
        // 更新CD计时器
        if (isOnCooldown) {
            // Runs in every phase, but only stopCharge ever sets isOnCooldown, and stopCharge is
            // reached only from a charge started in phase two.
            chargeCooldownTimer++;
            if (chargeCooldownTimer >= CHARGE_COOLDOWN) {
                isOnCooldown = false;
                chargeCooldownTimer = 0;
            }
        }
        
        // 阶段一逻辑
        int currentPhase = this.f_19804_.m_135370_(PHASE);
        if (currentPhase == PHASE_1) {
            updatePhase1(target);
        }
        // 阶段二逻辑
        else if (currentPhase == PHASE_2) {
            updatePhase2(target);
        }
        
        // 冲刺中持续更新
        boolean isCharging = this.f_19804_.m_135370_(IS_CHARGING);
        // Runs whenever IS_CHARGING is true and the target is alive, whatever the phase; a charge
        // whose target is lost keeps IS_CHARGING and chargeTimer as they are and resumes when a
        // live target returns, unless transitionToPhase1 clears it first.
        if (isCharging && target != null && target.m_6084_()) {
            updateCharge(target);
            // 冲刺时也替换脚下方块
            replaceBlockBelowWithGrass();
        }
    }
    
    /**
     * 判断是否为低亲和力（亲和力属性存在且≤0）
     */
    private boolean isLowAffinity() {
        // Both checks read the live attribute on every call, so a change to neon affinity switches
        // the block choice and the replaceable test at once, even halfway along a path.
        return m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null
            && m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get()) <= 0.0;
    }

    /**
     * 获取当前应使用的替换方块
     * 低亲和力时用蓝冰，否则用g_grass_block
     */
    private Block getReplacementBlock() {
        // Returns the field for the current affinity; both fields are filled at the top of m_8119_
        // before any caller here can run.
        return isLowAffinity() ? blueIceBlock : grassBlock;
    }

    /**
     * 判断方块是否可被替换
     * 低亲和力：所有有硬度的方块；正常：仅土壤类方块
     */
    private boolean isReplaceableBlock(Block block, BlockPos pos) {
        // In this branch the block argument is ignored and the state is read again at pos; the
        // hardness from m_60800_ has to be strictly positive, so a hardness of 0 or any negative
        // value is refused.
        if (isLowAffinity()) {
            net.minecraft.world.level.block.state.BlockState state = m_9236_().m_8055_(pos);
            float hardness = state.m_60800_(m_9236_(), pos);
            return hardness > 0.0f;
        }
        // Normal affinity relies only on BlockHelper.isSoilLikeBlock and the block type, without
        // looking at pos.
        return BlockHelper.isSoilLikeBlock(block);
    }
    
    /**
     * 将怪物脚下的方块替换为绿草/蓝冰
     */
    private void replaceBlockBelowWithGrass() {
        // Converts the block one below the position from m_20183_; it is called on every charging
        // call, so a charge leaves a trail of converted blocks wherever the ground passes
        // isReplaceableBlock.
        BlockPos posBelow = this.m_20183_().m_7495_();
        net.minecraft.world.level.block.state.BlockState targetState = m_9236_().m_8055_(posBelow);
        Block targetBlock = targetState.m_60734_();
        Block replacementBlock = getReplacementBlock();
        
        if (isReplaceableBlock(targetBlock, posBelow)) {
            // Places the default state from m_49966_, so no property of the old block carries
            // over.
            m_9236_().m_46597_(posBelow, replacementBlock.m_49966_());
        }
    }
    
    /**
     * 检查方块是否可以铺草/蓝冰
     * @param pos 方块位置
     * @return 是否可以铺草
     */
    private boolean isValidGrassTarget(BlockPos pos) {
        // A target has to pass isReplaceableBlock and have an empty block above it, so only blocks
        // with an open top inside the scanned cube reach the path.
        net.minecraft.world.level.block.state.BlockState state = m_9236_().m_8055_(pos);
        Block block = state.m_60734_();
        
        // 检查方块是否可以替换
        if (!isReplaceableBlock(block, pos)) {
            return false;
        }
        
        // 检查上方是否为空气（不能有方块）
        BlockPos above = pos.m_7494_();
        net.minecraft.world.level.block.state.BlockState aboveState = m_9236_().m_8055_(above);
        return aboveState.m_60795_();
    }
    
    /**
     * 规划铺草移动路径（以y和z分行，行内按x坐标排序，行的顺序随机）
     * @param center 中心点（怪物当前位置）
     * @return 规划的路径列表
     */
    private java.util.List<BlockPos> planSpreadPath(BlockPos center) {
        // Collects valid targets in the cube around center, groups them into rows, shuffles the
        // rows and orders each row by x; an empty list means nothing in range qualified.
        java.util.List<BlockPos> path = new java.util.ArrayList<>();
        
        // 按行分组收集所有可用的铺草目标
        java.util.Map<Integer, java.util.List<BlockPos>> rowMap = new java.util.HashMap<>();
        
        for (int dx = -SURFACE_CHECK_RADIUS; dx <= SURFACE_CHECK_RADIUS; dx++) {
            for (int dz = -SURFACE_CHECK_RADIUS; dz <= SURFACE_CHECK_RADIUS; dz++) {
                // 检查Y轴范围（上下各5格）
                for (int dy = -5; dy <= 5; dy++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (isValidGrassTarget(pos)) {
                        // For example y=64, z=-3 gives the key 6397. Within one scan z spans only
                        // 15 values, so no two different (y, z) pairs share a key, and the blocks
                        // of a row differ only in x.
                        int rowKey = pos.m_123342_() * 100 + pos.m_123343_(); // 用y*100+z作为行的key，让不同y的行分开
                        rowMap.computeIfAbsent(rowKey, k -> new java.util.ArrayList<>()).add(pos);
                    }
                }
            }
        }
        
        // 按行key排序（从小到大）
        java.util.List<Integer> sortedRows = new java.util.ArrayList<>(rowMap.keySet());
        // Sorting first gives the shuffle a fixed starting order, independent of HashMap key
        // order, so a given seed always produces the same row order for the same set of rows.
        sortedRows.sort(java.lang.Integer::compareTo);
        
        // 使用怪物的hashCode和tick计数作为种子，随机打乱行的遍历顺序
        java.util.Random rand = new java.util.Random(this.hashCode() + this.f_19797_);
        java.util.Collections.shuffle(sortedRows, rand); // 先随机打乱行的顺序
        
        // 按处理后的行顺序（按x坐标排序，从小到大或从大到小）
        boolean leftToRight = true; // 当前行的遍历方向
        for (Integer rowKeyObj : sortedRows) {
            int rowKey = rowKeyObj;
            java.util.List<BlockPos> row = rowMap.get(rowKey);
            // 按x坐标排序
            row.sort(java.util.Comparator.comparingInt(BlockPos::m_123341_));
            
            // 随机决定是否反转这一行的顺序（让行内顺序也有点随机性）
            if (rand.nextBoolean()) {
                java.util.Collections.reverse(row);
            }
            
            // 根据遍历方向添加到路径中
            if (leftToRight) {
                path.addAll(row);
            } else {
                // 从右到左：反向添加
                for (int i = row.size() - 1; i >= 0; i--) {
                    path.add(row.get(i));
                }
            }
            
            // 交替方向：下一行反转遍历顺序
            leftToRight = !leftToRight;
        }
        
        return path;
    }
    
    /**
     * 执行铺草移动（按规划的路径移动）
     * @return 是否还有更多路径要执行
     */
    private boolean performGrassSpread() {
        // Returns false once the path is used up and true while a move is under way. Every skip
        // advances currentPathIndex and recurses, so the recursion goes one level deeper per
        // skipped entry and ends at the path's end.
        if (plannedPath.isEmpty() || currentPathIndex >= plannedPath.size()) {
            // 路径为空或已完成，返回false表示需要重新规划
            return false;
        }
        
        // 获取当前目标位置
        BlockPos targetPos = plannedPath.get(currentPathIndex);
        
        // 检查目标是否仍然有效（可能在规划后被其他原因改变）
        if (!isValidGrassTarget(targetPos)) {
            // 目标无效，跳过
            currentPathIndex++;
            navRetryCount = 0;
            lastNavTarget = null;
            return performGrassSpread();
        }
        
        // 移动到目标位置（目标位置是地表方块，需要移动到其上方1格）
        double entityX = this.m_20185_();
        double entityZ = this.m_20189_();
        // Target and stand point are block centres: a block at x=10, y=63, z=-4 gives a stand
        // point of (10.5, 64.0, -3.5).
        double targetX = targetPos.m_123341_() + 0.5;
        // 目标位置是地表方块，怪物应该站在地表上方
        // targetPos.m_123342_() 是地表方块的Y坐标，怪物应该站在 targetPos.m_123342_() + 1 的位置
        double targetZ = targetPos.m_123343_() + 0.5;
        double targetY = targetPos.m_123342_() + 1.0; // 怪物应该站在地表方块上方1格
        
        // 检查是否已经到达目标（放宽距离要求，允许更大的误差）
        double distX = Math.abs(entityX - targetX);
        double distZ = Math.abs(entityZ - targetZ);
        double distY = Math.abs(this.m_20186_() - targetY);
        
        // 放宽垂直距离要求，因为目标位置可能由于地形起伏有Y坐标差异
        double REACH_HORIZONTAL = 1.5; // 水平方向距离要求（稍微放宽）
        double REACH_VERTICAL = 1.5; // 垂直方向距离要求（放宽，允许1格差异）
        
        // Arrival is a box test in which each axis has to be under 1.5; standing at x=11.7 for a
        // target at 10.5 gives distX 1.2 and counts as arrived. The block converted is the one
        // under the monster, which need not be targetPos.
        if (distX < REACH_HORIZONTAL && distZ < REACH_HORIZONTAL && distY < REACH_VERTICAL) {
            // 已经到达，将怪物脚下方块替换
            BlockPos belowPos = this.m_20183_().m_7495_(); // 怪物脚下的方块
            Block replacementBlock = getReplacementBlock();
            Block belowBlock = m_9236_().m_8055_(belowPos).m_60734_();
            
            if (isReplaceableBlock(belowBlock, belowPos)) {
                m_9236_().m_46597_(belowPos, replacementBlock.m_49966_());
            }
            
            // After an arrival the code goes on to the navigation step with targetPos still
            // holding the entry just finished, so navigation toward the next entry is only issued
            // on the following call.
            currentPathIndex++;
            navRetryCount = 0; // 重置重试计数
            lastNavTarget = null; // 清除上次目标，以便设置新目标
            
            // 如果路径完成，返回false
            if (currentPathIndex >= plannedPath.size()) {
                return false;
            }
        }
        
        // 使用导航系统移动
        PathNavigation nav = this.m_21573_();
        
        // 检查是否需要设置新的导航目标
        BlockPos currentTarget = nav.m_26567_();
        // Compares the current navigation target with the spot one block above targetPos, which is
        // where this method sends navigation; a null target or any difference counts as a new
        // target.
        boolean sameTarget = (currentTarget != null && 
                             currentTarget.m_123341_() == targetPos.m_123341_() && 
                             currentTarget.m_123342_() == targetPos.m_123342_() + 1 && 
                             currentTarget.m_123343_() == targetPos.m_123343_());
        
        // Navigation is issued again when m_26571_ is true or the target differs; a finished
        // navigation to the same spot that did not pass the arrival test counts as one retry.
        if (nav.m_26571_() || !sameTarget) {
            // 导航已完成，或者目标位置改变了，设置新目标
            if (nav.m_26571_() && sameTarget) {
                // 导航已完成但目标相同，说明卡在目标位置，增加重试计数
                navRetryCount++;
                if (navRetryCount > MAX_NAV_RETRY) {
                    // 重试次数过多，跳过这个目标
                    currentPathIndex++;
                    navRetryCount = 0;
                    lastNavTarget = null;
                    return performGrassSpread(); // 尝试下一个目标
                }
            } else {
                // 目标改变或导航未开始，重置重试计数
                navRetryCount = 0;
            }
            
            // 导航到目标方块上方
            boolean success = nav.m_26519_(targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 1.0, targetPos.m_123343_() + 0.5, GRASS_SPREAD_SPEED);
            
            // A false result from m_26519_ skips the entry at once, without spending any retries.
            if (!success) {
                // 导航失败，跳过这个目标
                currentPathIndex++;
                navRetryCount = 0;
                lastNavTarget = null;
                return performGrassSpread(); // 尝试下一个目标
            } else {
                // 导航成功，记录目标
                lastNavTarget = targetPos;
            }
        }
        
        // 同时尝试替换脚下的方块（即使还没到达目标，如果脚下是可替换的也试着替换）
        BlockPos currentBelow = this.m_20183_().m_7495_();
        net.minecraft.world.level.block.state.BlockState targetState = m_9236_().m_8055_(currentBelow);
        Block targetBlock = targetState.m_60734_();
        Block replacementBlock = getReplacementBlock();
        
        if (isReplaceableBlock(targetBlock, currentBelow)) {
            m_9236_().m_46597_(currentBelow, replacementBlock.m_49966_());
        }
        
        // 设置铺草动画
        this.f_19804_.m_135381_(IS_SPREADING_GRASS, true);
        
        return true;
    }
    
    /**
     * With a live target the first call sets the timer to 40 and the same call lowers it to 39, so
     * the 40th call reaches 0 and calls transitionToPhase2. Without a target the skill state
     * resets on every call, so a target lost halfway through the freeze means the full 40 calls
     * start over next time.
     */
    private void updatePhase1(LivingEntity target) {
        // 检查是否有目标
        if (target != null && target.m_6084_()) {
            // 发现目标时播放技能动画（无论是否在idle状态）
            if (!skillAnimationPlayed) {
                skillAnimationPlayed = true;
                skillAnimationTimer = 40; // 2秒 = 40 tick
                this.f_19804_.m_135381_(IS_PLAYING_SKILL, true);
            }
            
            // 技能动画播放中，定身
            if (skillAnimationTimer > 0) {
                skillAnimationTimer--;
                // 定身
                this.m_20334_(0, this.m_20184_().f_82480_, 0);
                this.m_21310_(1); // 设置无动作冷却
                this.m_21573_().m_26573_(); // 停止导航
            }
            
            // 技能动画播放完成，切换到阶段二
            if (skillAnimationTimer <= 0 && skillAnimationPlayed) {
                transitionToPhase2();
            }
        }
        else {
            // 没有目标时增加计时器
            idleTimer++;
            
            // 检查是否到了20秒（400 tick）
            if (idleTimer >= AUTO_SKILL_INTERVAL) {
                idleTimer = 0; // 重置计时器
                
                // 50%概率释放技能（过渡到阶段二）
                if (this.f_19796_.m_188500_() < AUTO_SKILL_CHANCE) {
                    // 重置状态
                    skillAnimationPlayed = false;
                    skillAnimationTimer = 0;
                    
                    // 切换到阶段二
                    transitionToPhase2();
                    
                    // 取消所有状态
                    this.f_19804_.m_135381_(IS_CHARGING, false);
                    this.f_19804_.m_135381_(IS_SPREADING_GRASS, false);
                    grassSpreadTimer = 0;
                    currentPathIndex = 0;
                    pathInitialized = false;
                    plannedPath.clear();
                    return; // 已切换到阶段二，直接返回
                }
            }
            
            // 没有目标时，重置技能动画状态
            skillAnimationPlayed = false;
            skillAnimationTimer = 0;
            this.f_19804_.m_135381_(IS_PLAYING_SKILL, false);
        }
    }
    
    /**
     * Saves m_5448_ into cachedTarget, which is null on the automatic path, and clears the
     * cooldown so the first phase-two call with a target can start a charge at once.
     */
    private void transitionToPhase2() {
        // 切换到阶段二
        this.f_19804_.m_135381_(PHASE, PHASE_2);
        this.f_19804_.m_135381_(IS_PLAYING_SKILL, false); // 确保不在播放技能动画
        this.f_19804_.m_135381_(IS_CHARGING, false); // 确保不在冲刺
        this.f_19804_.m_135381_(IS_SPREADING_GRASS, false); // 确保不在铺草
        skillAnimationPlayed = false;
        skillAnimationTimer = 0;
        // 保存当前目标
        cachedTarget = this.m_5448_();
        // 重置阶段二状态
        isOnCooldown = false; // 确保冷却状态为false
        chargeCooldownTimer = 0; // 重置冷却计时器
        chargeTimer = 0;
        chargeDirection = null;
        // 重置铺草状态
        grassSpreadTimer = 0;
        currentPathIndex = 0;
        pathInitialized = false;
        plannedPath.clear();
    }
    
    /**
     * A live target cancels any path walking and leads to one of three actions: start a charge
     * when neither charging nor cooling down, keep distance while cooling down, or nothing here
     * while charging, since m_8119_ drives updateCharge.
     */
    private void updatePhase2(LivingEntity target) {
        // 检查是否有目标
        if (target != null && target.m_6084_()) {
            // 发现目标，重置失去目标计时器
            loseTargetTimer = 0;
            // 保存目标
            cachedTarget = target;
            // 停止铺草
            this.f_19804_.m_135381_(IS_SPREADING_GRASS, false);
            pathInitialized = false;
            plannedPath.clear();
            currentPathIndex = 0;
            
            // 检查是否正在冲刺中
            boolean isCharging = this.f_19804_.m_135370_(IS_CHARGING);
            
            // 检查CD状态：如果不在CD中，尝试冲刺
            if (!isOnCooldown && !isCharging) {
                // 开始冲刺
                startCharge(target);
            }
            // 在CD中且不在冲刺中：保持距离
            else if (isOnCooldown && !isCharging) {
                keepDistance(target);
            }
            // 冲刺中：继续冲刺（在updateCharge中处理）
        }
        // 没有目标：铺草移动
        else {
            // 铺草阶段计时器
            grassSpreadTimer++;
            
            // 检查铺草阶段是否超时（65秒 = 1300 tick）
            if (grassSpreadTimer >= MAX_GRASS_SPREAD_TIME) {
                // 超过时间限制，回到阶段一
                transitionToPhase1();
                return;
            }
            
            // 检查路径是否需要重新规划
            // 只有在路径未初始化、路径完成、或路径为空时才重新规划
            if (!pathInitialized || currentPathIndex >= plannedPath.size() || plannedPath.isEmpty()) {
                // 规划新路径
                plannedPath = planSpreadPath(this.m_20183_());
                pathInitialized = true;
                currentPathIndex = 0;
                navRetryCount = 0; // 重置导航重试计数
                lastNavTarget = null;
                
                // 如果路径为空，说明没有可铺草/蓝冰的位置
                if (plannedPath.isEmpty()) {
                    // 每秒检查一次（避免过于频繁）
                    if (grassSpreadTimer % 20 == 0) {
                        // 怪物会停留在原地，继续计时
                    }
                    return; // 等待，继续计时
                }
            }
            
            // 执行铺草移动（按路径移动）
            boolean hasMore = performGrassSpread();
            
            // Clearing pathInitialized makes the next call plan afresh around wherever the monster
            // now stands.
            if (!hasMore) {
                // 路径已完成，清空路径，下次tick会重新规划
                pathInitialized = false;
                plannedPath.clear();
                navRetryCount = 0;
                lastNavTarget = null;
            }
        }
    }
    
    /**
     * Fixes the start direction from the horizontal offset: a target 3 blocks along x and 4 along
     * z gives dist 5 and direction (0.6, 0, 0.8), while a zero offset falls back to (1, 0, 0).
     */
    private void startCharge(LivingEntity target) {
        // 开始冲刺
        this.f_19804_.m_135381_(IS_CHARGING, true);
        chargeTimer = 0;
        this.m_21573_().m_26573_(); // 停止导航，准备冲刺

        // 计算冲刺总方向（从当前位置到目标位置的方向）
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);

        if (dist > 0) {
            // 归一化方向向量
            chargeDirection = new net.minecraft.world.phys.Vec3(dx / dist, 0, dz / dist);
        } else {
            // 如果距离为0，使用默认方向
            chargeDirection = new net.minecraft.world.phys.Vec3(1, 0, 0);
        }
    }
    
    /**
     * Starts the cooldown at 0, so 200 calls (20 fewer per hit taken in phase two) pass before
     * updatePhase2 starts another charge.
     */
    private void stopCharge() {
        // 停止冲刺，进入CD
        this.f_19804_.m_135381_(IS_CHARGING, false);
        chargeTimer = 0;
        chargeDirection = null;
        isOnCooldown = true;
        chargeCooldownTimer = 0;
    }
    
    /**
     * Ends the charge on its 160th call through stopCharge, before any movement. Otherwise it
     * turns chargeDirection toward the target by a capped angle, sets velocity and yaw from it,
     * then hits whatever overlaps the monster.
     */
    private void updateCharge(LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return;
        }
        
        chargeTimer++;
        
        // 检查冲刺是否超时（8秒）
        if (chargeTimer >= MAX_CHARGE_TIME) {
            stopCharge();
            return;
        }
        
        // 计算到目标的方向（用于调整冲刺方向）
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        
        // 根据距离动态调整转向速度：距离越大，转向越快（更准）；距离越小，转向越慢（容易跳过）
        if (dist > 0.1) {
            // 计算目标方向
            net.minecraft.world.phys.Vec3 targetDir = new net.minecraft.world.phys.Vec3(dx / dist, 0, dz / dist);
            
            if (chargeDirection != null) {
                // 计算当前方向和目标方向的夹角
                double dot = chargeDirection.f_82479_ * targetDir.f_82479_ + chargeDirection.f_82481_ * targetDir.f_82481_;
                // The dot product of two unit vectors is clamped to [-1, 1] before acos, so
                // rounding just past 1 cannot give NaN.
                double angle = Math.acos(Math.min(1.0, Math.max(-1.0, dot)));
                
                // 如果角度差异较小，直接使用目标方向
                if (angle > 0.01) {
                    // 根据距离调整转向速度：距离越远（≥20格），转向越快（0.25，跟随准确）
                    // 距离越近，转向越慢（最低0.03，容易跳过）
                    // 使用平滑的插值函数，避免突然的变化
                    double maxTurnSpeed = 0.25;  // 最大转向速度（远距离，跟随准确）
                    double minTurnSpeed = 0.03;  // 最小转向速度（近距离，容易跳过）
                    
                    // 根据距离平滑过渡
                    double distanceFactor = Math.min(dist / 20.0, 1.0); // 将20格作为最大参考距离
                    // Smoothstep of dist/20: at 10 blocks the factor 0.5 gives 0.5 and turnSpeed
                    // 0.03 + 0.22 × 0.5 = 0.14 rad; at 4 blocks it gives 0.104 and about 0.053
                    // rad; at 20 or more it gives the full 0.25 rad.
                    double smoothFactor = distanceFactor * distanceFactor * (3.0 - 2.0 * distanceFactor); // 使用平滑函数（smoothstep）
                    
                    // 在最小和最大转向速度之间插值
                    double turnSpeed = minTurnSpeed + (maxTurnSpeed - minTurnSpeed) * smoothFactor;
                    
                    // 本次转向角度不超过当前夹角
                    double turnAmount = Math.min(turnSpeed, angle);
                    
                    // 计算新的方向（平滑转向）
                    // 使用旋转矩阵来平滑转向
                    double cross = chargeDirection.f_82479_ * targetDir.f_82481_ - chargeDirection.f_82481_ * targetDir.f_82479_;
                    double sign = Math.signum(cross);
                    if (sign == 0) sign = 1;
                    
                    // 应用旋转（正值表示逆时针，负值表示顺时针）
                    double cos = Math.cos(turnAmount * sign);
                    double sin = Math.sin(turnAmount * sign);
                    // Rotates (x, z) by turnAmount × sign; normalising afterwards keeps the vector
                    // at unit length despite rounding.
                    double newX = chargeDirection.f_82479_ * cos - chargeDirection.f_82481_ * sin;
                    double newZ = chargeDirection.f_82479_ * sin + chargeDirection.f_82481_ * cos;
                    
                    chargeDirection = new net.minecraft.world.phys.Vec3(newX, 0, newZ).m_82541_(); // 归一化
                } else {
                    // 角度差异很小，直接使用目标方向
                    chargeDirection = targetDir;
                }
            }
        }
        
        // 平滑移动：沿着蓄力总方向以冲刺速度移动
        if (chargeDirection != null) {
            // Overwrites only x and z, so the vertical velocity carries over between charging
            // calls.
            this.m_20334_(chargeDirection.f_82479_ * CHARGE_SPEED, this.m_20184_().f_82480_, chargeDirection.f_82481_ * CHARGE_SPEED);
            
            // 更新朝向（朝向冲刺方向）
            float targetYaw = (float)Math.toDegrees(Math.atan2(-chargeDirection.f_82479_, chargeDirection.f_82481_));
            this.m_146922_(targetYaw);
            this.m_5618_(targetYaw);
            this.m_5616_(targetYaw);
        }
        
        // 检测碰撞并造成伤害
        checkChargeCollisions(target);
    }
    
    /**
     * Chooses among retreating, approaching and wandering by the distance from m_20270_ to the
     * target, and always acts through navigation rather than by setting velocity.
     */
    private void keepDistance(LivingEntity target) {
        double distance = this.m_20270_(target);
        
        // 如果距离太近，远离玩家
        if (distance < KEEP_DISTANCE_MIN) {
            double dx = this.m_20185_() - target.m_20185_();
            double dz = this.m_20189_() - target.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            
            if (dist > 0.1) {
                // 移动到远离目标的位置
                double targetDist = 10.0; // 目标距离
                // The retreat point lies 10 blocks from the monster's own position, not from the
                // target, along the away direction and at the monster's current height.
                net.minecraft.world.phys.Vec3 targetPos = this.m_20182_().m_82520_(
                    (dx / dist) * targetDist,
                    0,
                    (dz / dist) * targetDist
                );
                this.m_21573_().m_26519_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, MOVEMENT_SPEED);
            }
        }
        // 如果距离太远，靠近玩家
        else if (distance > KEEP_DISTANCE_MAX) {
            this.m_21573_().m_5624_(target, MOVEMENT_SPEED);
        }
        // 在合适距离内，随机移动
        else {
            // 偶尔移动一下
            if (this.f_19796_.m_188503_(30) == 0) {
                double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
                double radius = KEEP_DISTANCE_MIN + (this.f_19796_.m_188500_() * (KEEP_DISTANCE_MAX - KEEP_DISTANCE_MIN));
                net.minecraft.world.phys.Vec3 targetPos = this.m_20182_().m_82520_(
                    Math.cos(angle) * radius,
                    0,
                    Math.sin(angle) * radius
                );
                this.m_21573_().m_26519_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, MOVEMENT_SPEED * 0.5);
            }
        }
    }
    
    private void checkChargeCollisions(LivingEntity target) {
        // 检测周围实体并造成伤害
        net.minecraft.world.phys.AABB boundingBox = this.m_20191_();
        // Takes every living entity overlapping the box from m_20191_ except the monster itself,
        // so the damage is not limited to the charge target.
        java.util.List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, boundingBox, entity -> {
            return entity != this && entity.m_6084_();
        });
        
        // The f_22281_ attribute, 4.0 unless changed elsewhere, is the damage each overlapping
        // entity takes on every call.
        float damage = (float)this.m_21133_(Attributes.f_22281_);
        for (LivingEntity entity : entities) {
            boolean hurtSuccess = entity.m_6469_(this.m_269291_().m_269333_(this), damage);
            // 如果受伤成功（玩家没有闪避或免伤），叠加滑倒药水效果
            if (hurtSuccess) {
                // 获取当前的滑倒效果等级，如果没有则为0
                int currentAmplifier = entity.m_21023_(EffectInit.SLIPPERY.get()) 
                    ? entity.m_21124_(EffectInit.SLIPPERY.get()).m_19564_() + 1 
                    : 0;
                // 限制最大等级为4
                int newAmplifier = Math.min(currentAmplifier, 4);
                // 每次叠加持续15秒（300 tick）
                entity.m_7292_(new MobEffectInstance(EffectInit.SLIPPERY.get(), 300, newAmplifier, false, true));
            }
        }
    }
    
    /**
     * Stops navigation, clears all three flags and every phase-two field, and resets idleTimer, so
     * the next automatic roll is a full 400 target-less calls away.
     */
    private void transitionToPhase1() {
        // 切换回阶段一
        this.f_19804_.m_135381_(PHASE, PHASE_1);
        this.f_19804_.m_135381_(IS_CHARGING, false);
        this.f_19804_.m_135381_(IS_PLAYING_SKILL, false);
        this.f_19804_.m_135381_(IS_SPREADING_GRASS, false);
        // 重置所有状态
        loseTargetTimer = 0;
        isOnCooldown = false;
        chargeCooldownTimer = 0;
        cachedTarget = null;
        chargeDirection = null;
        this.m_21573_().m_26573_();
        // 重置铺草状态
        grassSpreadTimer = 0;
        currentPathIndex = 0;
        pathInitialized = false;
        plannedPath.clear();
        // 重置idle计时器
        idleTimer = 0;
    }
    
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The cooldown cut happens before super.m_6469_ and whether or not that call accepts the
        // damage. For example a timer at 185 plus 20 is capped at 200 and ends the cooldown at
        // once; from 0 it takes ten hits.
        if (!m_9236_().m_5776_()) {
            int currentPhase = this.f_19804_.m_135370_(PHASE);
            
            // 阶段二：受到攻击减少CD
            if (currentPhase == PHASE_2) {
                if (isOnCooldown) {
                    // 减少1秒CD（20 tick）
                    int reduction = 20;
                    chargeCooldownTimer = Math.min(CHARGE_COOLDOWN, chargeCooldownTimer + reduction);
                    // 如果CD已经结束，解除CD状态
                    if (chargeCooldownTimer >= CHARGE_COOLDOWN) {
                        isOnCooldown = false;
                        chargeCooldownTimer = 0;
                    }
                }
            }
        }
        // The result of the superclass is returned unchanged; the override only adds the cooldown
        // side effect.
        return super.m_6469_(source, amount);
    }


    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // Registers one controller named "controller" with a transition value of 5; GeckoLib calls
        // animationController on it to choose the clip.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 5, this::animationController));
    }

    private <T extends GeoAnimatable> PlayState animationController(AnimationState<T> state)
    {
        // Reads only synced values and velocity, which keeps it working on the side where m_8119_
        // returns early and the plain fields never change.
        int phase = this.f_19804_.m_135370_(PHASE);
        boolean isCharging = this.f_19804_.m_135370_(IS_CHARGING);
        boolean isPlayingSkill = this.f_19804_.m_135370_(IS_PLAYING_SKILL);
        boolean isSpreadingGrass = this.f_19804_.m_135370_(IS_SPREADING_GRASS);
        boolean isMoving = this.isMoving();
        
        RawAnimation animation;
        
        if (phase == PHASE_1) {
            if (isPlayingSkill) {
                animation = SKILL;
            } else if (isMoving) {
                animation = MOVE_1;
            } else {
                animation = IDLE_1;
            }
        } else if (phase == PHASE_2) {
            // Charging and path walking outrank movement in phase two, and SKILL outranks movement
            // in phase one, so a clip that plays while moving still shows the state first.
            if (isCharging) {
                animation = ATTACK; // 冲刺时使用attack动画
            } else if (isSpreadingGrass) {
                animation = ATTACK; // 铺草时使用attack动画
            } else if (isMoving) {
                animation = MOVE_2;
            } else {
                animation = IDLE_2;
            }
        } else {
            animation = IDLE_1; // 默认
        }
        
        state.setAnimation(animation);
        return PlayState.CONTINUE;
    }
    
    private boolean isMoving()
    {
        net.minecraft.world.phys.Vec3 velocity = this.m_20184_();
        // The 0.0001 threshold on m_165925_ of velocity keeps tiny drift from counting as
        // movement.
        return velocity.m_165925_() > 0.0001;
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    @Override
    public float m_274421_() {
        // Returns a constant 1.0f on every call, whatever the superclass would compute.
        return 1.0f;
    }
    
}
