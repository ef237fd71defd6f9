/*
 * Runs a flying summoned drone that stays tied to a MurderGodEntity summoner. Each server tick it
 * first refreshes the summoner reference, either live or looked up by UUID, and removes itself
 * only after the summoner is confirmed gone. It then snaps back if it is more than 64 blocks away,
 * copies the summoner's target, and either orbits that target, wanders near the summoner, hovers,
 * or sinks toward the ground. Drones of the same summoner pair up, and the one with the lower
 * entity id drives a timed cycle that calls LinkBeamEventHandler.spawnOriginPoints and advances
 * the swarm level and direction stored on the summoner. The summoner UUID and last seen position
 * are saved to NBT so the link survives reloads.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.events.linkbeam.LinkBeamEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

// 复仇之神召唤的飞行无人机。
public class MurderUavEntity extends Monster implements GeoEntity {

    /**
     * GeckoLib animation state for this entity, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * baseAnimController switches between IDLE_ANIM and MOVE_ANIM, while the shake controller
     * loops SHAKE_ANIM without stopping.
     */
    private static final RawAnimation IDLE_ANIM =
        RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIM =
        RawAnimation.begin().thenLoop("move");
    private static final RawAnimation SHAKE_ANIM =
        RawAnimation.begin().thenLoop("shake");

    // ===== 召唤者相关 =====
    /** 召唤者引用（使用 MurderGodEntity 专用逻辑） */
    @Nullable
    private MurderGodEntity summoner = null;

    /** 召唤者UUID（用于重新查找召唤者） */
    @Nullable
    private UUID summonerId = null;
    /**
     * Last position where the summoner was seen live, also restored from NBT; a drone removes
     * itself for a missing summoner only when this value is set, and its chunk area is what
     * isSummonerAreaLoaded checks.
     */
    @Nullable
    private Vec3 summonerLastPos = null;
    /**
     * While above zero, updateSummonerReference only counts it down and returns, so the full
     * summoner check runs every 21 ticks while the link is healthy.
     */
    private int summonerCheckCooldown = 0;
    private static final int SUMMONER_CHECK_INTERVAL = 20;
    // 召唤者不在已加载世界时，不要立刻删除无人机，先给一个短暂确认窗口。
    private static final int MISSING_SUMMONER_CHECK_INTERVAL = 5; // 缺失时每 0.25 秒确认一次。
    /**
     * Each failed lookup adds 5 to summonerMissingTicks and lookups are 5 ticks apart, so 20
     * failures in a row (about 100 ticks) reach this threshold.
     */
    private static final int SUMMONER_CONFIRM_TICKS = 100; // 连续确认 5 秒后才判定召唤者已消失。
    /**
     * Cleared by setSummoner, by loading from NBT and by any successful lookup, so only an
     * unbroken run of failures counts.
     */
    private int summonerMissingTicks = 0;

    // ===== 传送阈值 =====
    /** 传送距离阈值（64格 = 4096 blocks²） */
    private static final double TELEPORT_DISTANCE_SQ = 4096.0;

    // ===== 地面检测 =====
    /** 当前地面高度（动态更新） */
    private double groundLevel = Double.MIN_VALUE;
    /**
     * Countdown between ground rescans in handleFalling. A groundLevel of Double.MIN_VALUE means
     * no ground is known, and both the teleport and the void rescue reset it to that value.
     */
    private int groundCheckTimer = 0;
    private static final int GROUND_CHECK_INTERVAL = 40;

    // ===== 飞行控制 =====
    /** 随机移动半径 */
    private static final double RANDOM_MOVE_RADIUS = 30.0;
    /** 随机高度范围（相对于召唤者） */
    private static final double MIN_RANDOM_HEIGHT = 5.0;
    private static final double MAX_RANDOM_HEIGHT = 20.0;
    /** 飞行方向旋转相关 */
    private float flightTargetYaw = 0;
    /**
     * Yaw actually applied to the body; each tick it eases toward flightTargetYaw.
     */
    private float currentFlightYaw = 0;
    /**
     * Set only while there is a live target or summoner to face; when it is false,
     * updateFlightRotation leaves the yaw alone.
     */
    private boolean lockFlightRotation = false;
    /**
     * Counts down while the drone wanders. A new point is picked once it reaches zero and the
     * count restarts at 60, so one point is picked every 61 ticks.
     */
    private int randomMoveCooldown = 0;
    private static final int RANDOM_MOVE_INTERVAL = 60;

    // ===== 追击目标时围绕目标的轨道飞行 =====
    /** 按无人机蜂群等级选择目标半径。 */
    private static final double[] ORBIT_RADIUS_BY_LEVEL = {5.0, 8.0, 12.0, 16.0};
    /** 按无人机蜂群等级提高绕目标飞行速度。 */
    private static final double[] ORBIT_SPEED_MULTIPLIER = {1.0, 1.35, 1.7, 2.0};
    /** 无人机环绕高度的额外偏移。 */
    private static final double ORBIT_HEIGHT_OFFSET = 0.0;
    /** 目标半径下的线速度基准（格/tick）。 */
    private static final double ORBIT_LINEAR_SPEED = 0.20;
    /** 单 tick 最大环绕位移，防止大半径瞬移。 */
    private static final double ORBIT_MAX_STEP_PER_TICK = 0.32;
    /** 发现目标后的起盘保护 tick，让接敌更柔和。 */
    private static final int ORBIT_DELAY_TICKS = 25;
    /** 接敌半径过渡系数，避免锁定后忽近忽远。 */
    private static final double ORBIT_RADIUS_LERP = 0.06;
    /** 绕目标相位（弧度）。根据无人机相对目标的位置初始化。 */
    private double orbitAngle = 0;
    /** 绕目标旋转方向。 */
    private int orbitDirection = 1;
    /**
     * updateFlight clears this whenever there is no live target, so the next engagement works out
     * its phase and radius again.
     */
    private boolean orbitInitialized = false;
    /**
     * Ticks since the orbit was set up; the angle starts to advance only after 25 of them.
     */
    private int orbitTicks = 0;
    /** 接敌后逐步收敛到目标半径。 */
    private double orbitCurrentRadius = ORBIT_RADIUS_BY_LEVEL[0];
    /** 绕目标切线前领的距离（格）。 */
    private static final double ORBIT_LEAD_DISTANCE = 2.4;

    // ===== 原点结界循环 =====
    /** 首次激活延迟（tick），5 s 后再开始原点结界。 */
    private static final int ORIGIN_FIRST_DELAY = 100;
    /** 后续激活间隔（tick）。 */
    private static final int[] ORIGIN_INTERVAL_BY_LEVEL = {120, 96, 72, 52};
    /** 每次激活持续 tick 数。 */
    private static final int ORIGIN_POINT_DURATION = 40;
    /** 与伙伴水平距离小于该值时先挂起分离，暂不创建原点结界。 */
    private static final double MIN_RELEASE_DISTANCE = 8.0;
    /** 并排挂起超时（tick），超时后强制创建原点结界。 */
    private static final int RELEASE_HOLD_TIMEOUT = 60;
    /** 分离阶段环绕速度的倍率。 */
    private static final double SEPARATION_SPEED_BONUS = 2.4;
    /** 原点结界循环计时（tick）。 */
    private int originCycleTicks = 0;
    /** 分离挂起已维持的 tick 数。 */
    private int releaseHoldTicks = 0;
    /** 是否处于分离放行阶段（加速环绕）。 */
    private boolean separating = false;

    /** 缓存最近一次环视的伙伴 id，伙伴变化时重置 hold。 */
    private int lastPartnerId = -1;
    /**
     * Reused by findPartner until its cooldown runs out or the cached drone is no longer alive.
     */
    @Nullable
    private MurderUavEntity cachedPartner = null;
    private int partnerCheckCooldown = 0;
    private static final int PARTNER_CHECK_INTERVAL = 10;

    /**
     * Replaces the default movement with a FlyingMoveControl (max turn 20, hovering enabled) and
     * the navigation built by m_6037_, then calls m_20242_(true) so the drone starts in the same
     * state that updateFlight keeps setting.
     */
    public MurderUavEntity(EntityType<? extends Monster> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.f_21344_ = this.m_6037_(pLevel);
        this.m_20242_(true);
    }

    @Override
    protected PathNavigation m_6037_(Level pLevel) {
        // A position counts as valid only when the block state one below it fails m_60795_.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, pLevel) {
            @Override
            public boolean m_6342_(BlockPos pPos) {
                return !this.f_26495_.m_8055_(pPos.m_7495_()).m_60795_();
            }
        };
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        navigation.m_26443_(true);
        return navigation;
    }

    /**
     * Starts from Monster.m_33035_ and overrides eight attribute values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 200.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22285_, 4.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.4D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22280_, 0.6D);
    }

    /**
     * The only goals are float, look and look-around, so all real movement comes from updateFlight
     * and not from the goal system.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server logic runs only when the level's f_46443_ flag is false. Rotation is updated on
        // both sides afterwards, so the yaw code also runs on the client.
        if (!this.m_9236_().f_46443_) {
            tickServer();
        }
        updateFlightRotation();
    }

    /**
     * The order matters. The summoner reference is refreshed first so that teleport, target sync
     * and flight all use it in the same tick. tickOriginCycle runs after updateFlight, so a
     * separating flag it sets only speeds up the orbit on the next tick.
     */
    private void tickServer() {
        updateSummonerReference();
        checkAndTeleportToSummoner();
        updateTargetFromSummoner();
        updateFlight();
        tickOriginCycle();

        // 坠落保护
        if (this.m_20186_() < -64) {
            // Rescue for a drone that falls below y -64: it is put back at y 256 at the same x and
            // z, and the known ground is cleared so the next falling scan starts over.
            this.m_6034_(this.m_20185_(), 256, this.m_20189_());
            groundLevel = Double.MIN_VALUE;
        }
    }

    /** 查找同一召唤者名下实体 id 最小的另一只无人机（找不到返回 null）。 */
    @Nullable
    private MurderUavEntity findPartner() {
        // Without a live summoner there is no swarm to pair with, so the cache is dropped as well.
        if (summoner == null || !summoner.m_6084_()) {
            cachedPartner = null;
            return null;
        }
        // The cooldown only counts down on these cached hits, so a dead or missing cached partner
        // forces a fresh scan at once.
        if (partnerCheckCooldown > 0 && cachedPartner != null && cachedPartner.m_6084_()) {
            partnerCheckCooldown--;
            return cachedPartner;
        }
        partnerCheckCooldown = PARTNER_CHECK_INTERVAL;
        // Scans a box grown by 96 blocks on every side for other live drones that are not removed
        // and whose summoner is the very same instance (reference equality, not UUID).
        List<MurderUavEntity> partners = this.m_9236_().m_6443_(
                MurderUavEntity.class,
                this.m_20191_().m_82400_(96.0),
                o -> o != this && o.m_6084_() && !o.m_213877_()
                        && o.getSummoner() == summoner
        );
        MurderUavEntity best = null;
        // Each drone picks the lowest entity id among the others. With ids 3, 5 and 9: 3 picks 5,
        // while 5 and 9 both pick 3, so every drone gets a stable partner.
        for (MurderUavEntity other : partners) {
            if (best == null || other.m_19879_() < best.m_19879_()) {
                best = other;
            }
        }
        cachedPartner = best;
        return best;
    }

    /** 原点结界周期推进（服务端）。 */
    private void tickOriginCycle() {
        // 0. 查找伙伴；无伙伴时单独创建原点结界。
        MurderUavEntity partner = findPartner();
        // findPartner is still called first so that the partner cache stays current even when this
        // method returns early.
        if (summoner == null || !summoner.m_6084_()) {
            return;
        }
        // Clamps the summoner's level into 0..3; for example 7 becomes 3 and -2 becomes 0.
        int uavLevel = Math.max(0, Math.min(ORIGIN_INTERVAL_BY_LEVEL.length - 1,
            summoner.getUavSwarmLevel()));
        // 1. 按 UUID 大小区分跟随者，向召唤者获取环绕方向。
        boolean isFollower = (partner != null && this.m_20148_().compareTo(partner.m_20148_()) > 0);
        // The drone whose UUID compares greater is the follower. Both drones read their direction
        // from the summoner every tick, so a direction flip applies to the pair together.
        orbitDirection = summoner.getUavSwarmDirectionFor(isFollower);

        // 2. 伙伴重选 / 死亡重置 hold 与分离状态。
        int pid = partner != null ? partner.m_19879_() : -1;
        // A new partner, or losing one (id -1), starts the hold and separation over so stale hold
        // ticks can't force an early release.
        if (pid != lastPartnerId) {
            lastPartnerId = pid;
            releaseHoldTicks = 0;
            separating = false;
        }

        // 3. 仅实体 id 较小的一侧运行计时与触发，另一侧只做环绕方向同步。
        if (partner != null && this.m_19879_() > partner.m_19879_()) {
            // Only the drone with the lower entity id runs the timer. For ids 40 and 41, drone 41
            // stops here after syncing its direction, so each pair fires once and not twice.
            return;
        }
        // 4. 无目标时重置计时与分离状态。
        LivingEntity target = this.m_5448_();
        // Losing the target resets the cycle, so the full first delay applies again on the next
        // engagement.
        if (target == null || !target.m_6084_()) {
            originCycleTicks = 0;
            releaseHoldTicks = 0;
            separating = false;
            return;
        }

        // The first trigger needs 100 + interval ticks with a live target; at level 0 that is 100
        // + 120 = 220 ticks.
        originCycleTicks++;
        if (originCycleTicks < ORIGIN_FIRST_DELAY) {
            return;
        }
        if (originCycleTicks - ORIGIN_FIRST_DELAY < ORIGIN_INTERVAL_BY_LEVEL[uavLevel]) {
            return;
        }

        // 5. 到点后若与伙伴水平距离不足 MIN_RELEASE_DISTANCE，先进入分离阶段加速拉开距离；
        //    距离足够或挂起达到 RELEASE_HOLD_TIMEOUT 后创建原点结界。
        if (partner == null || horizontalDistanceTo(partner) >= MIN_RELEASE_DISTANCE || releaseHoldTicks >= RELEASE_HOLD_TIMEOUT) {
            // Fires when the drone is alone, when the pair is at least 8 blocks apart
            // horizontally, or when the hold has lasted 60 ticks, so separation can delay the
            // trigger but never block it.
            releaseHoldTicks = 0;
            separating = false;
            // Holds one or two source positions: this drone's and, if present, its partner's.
            List<Vec3> sources = new ArrayList<>(2);
            sources.add(this.m_20182_());
            if (partner != null) {
                sources.add(partner.m_20182_());
            }
            LinkBeamEventHandler.spawnOriginPoints(
                summoner, sources, ORIGIN_POINT_DURATION
            );
            // Resetting to 100 and not to 0 skips the first delay, so later triggers wait only the
            // interval for the new level, for example 96 ticks after moving from level 0 to 1.
            originCycleTicks = ORIGIN_FIRST_DELAY;
            escalateSwarm(uavLevel);
        } else {
            // The timer stays past its threshold, so this check runs again every tick while
            // separating raises the orbit speed by 2.4 in calculateOrbitPosition until the drones
            // are far enough apart.
            releaseHoldTicks++;
            separating = true;
        }
    }

    /**
     * Cycles the swarm level 0→1→2→3→0 and negates the summoner's stored direction. It needs a
     * non-null summoner, which tickOriginCycle has already checked.
     */
    private void escalateSwarm(int uavLevel) {
        int nextLevel = uavLevel >= ORBIT_SPEED_MULTIPLIER.length - 1 ? 0 : uavLevel + 1;
        summoner.setUavSwarmLevel(nextLevel);
        summoner.setUavSwarmDirection(-summoner.getUavSwarmDirection());
    }

    /** 与某伙伴的水平距离（不含 Y 轴）。 */
    private double horizontalDistanceTo(MurderUavEntity other) {
        // Leaves out Y so that drones at different heights but stacked above each other still
        // count as too close.
        double dx = this.m_20185_() - other.m_20185_();
        double dz = this.m_20189_() - other.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * 设置召唤者
     */
    public void setSummoner(MurderGodEntity summoner) {
        // Passing null clears both the reference and the UUID. Zeroing the counters makes the next
        // tick check the new summoner at once.
        this.summoner = summoner;
        this.summonerId = summoner != null ? summoner.m_20148_() : null;
        this.summonerMissingTicks = 0;
        this.summonerCheckCooldown = 0;
    }

    /**
     * 获取召唤者
     */
    @Nullable
    public MurderGodEntity getSummoner() {
        return summoner;
    }

    /**
     * 更新召唤者引用
     * - 缺失引用时重新通过 UUID 查找
     * - 检测召唤者是否失效/移出当前世界/死亡
     * - 限制查找频率
     */
    private void updateSummonerReference() {
        // 冷却计时
        if (summonerCheckCooldown > 0) {
            summonerCheckCooldown--;
            return;
        }

        // 如果我们之前持有实体引用，检查是否应立即移除自己
        if (this.summoner != null && isSummonerGone(this.summoner)) {
            // A summoner that is dead or removed for good makes the drone call m_146870_ on itself
            // straight away, with no confirmation window.
            this.m_146870_();
            return;
        }

        // 如果没有引用，尝试使用已知的 UUID（在服务端查询服务器世界）
        if (this.summoner == null || this.summoner.m_213877_() || this.summoner.m_9236_() != this.m_9236_()) {
            // 如果引用相关的实例不在当前世界，清除引用
            if (this.summoner != null && (this.summoner.m_213877_() || this.summoner.m_9236_() != this.m_9236_())) {
                // A reference with m_213877_ set, or one that belongs to another level, is dropped
                // so the UUID lookup below can find a current instance.
                this.summoner = null;
            }

            // 尝试通过 UUID 在当前世界中查找召唤者
            if (this.summoner == null) {
                this.summoner = findSummonerByUUID();
                if (this.summoner != null) {
                    // On success the missing count restarts and the position is recorded, which
                    // later allows removal by the confirmation rule.
                    this.summonerMissingTicks = 0;
                    this.summonerLastPos = this.summoner.m_20182_();
                    this.summonerCheckCooldown = SUMMONER_CHECK_INTERVAL;
                } else {
                    // 召唤者 UUID 未知时直接移除，避免留下无主飞行体。
                    if (this.summonerId == null) {
                        // With no UUID there is nothing to reconnect to, so the drone calls
                        // m_146870_ at once.
                        this.m_146870_();
                        return;
                    }
                    // Adds the 5-tick retry step, so the count tracks roughly the number of ticks
                    // the summoner has been missing.
                    this.summonerMissingTicks += MISSING_SUMMONER_CHECK_INTERVAL;
                    // 仅在召唤者之前已被观测到、且所在区块已被加载、连续缺席超过确认窗口时才移除。
                    if (this.summonerLastPos != null && this.summonerMissingTicks >= SUMMONER_CONFIRM_TICKS
                            && isSummonerAreaLoaded()) {
                        // All three conditions must hold. If the summoner's last area is not
                        // loaded, the drone keeps waiting, because an unloaded summoner can't be
                        // found by UUID.
                        this.m_146870_();
                        return;
                    }
                    // 缩短重试间隔以便尽快重新连接（记录 missing ticks 用于判断）。
                    this.summonerCheckCooldown = MISSING_SUMMONER_CHECK_INTERVAL;
                    // Returning here skips the steady-state refresh below, and the cooldown was
                    // set to 5 for a quick retry.
                    return;
                }
            }
        } else {
            // 成功访问实体引用表示召唤者在已加载区块中
            this.summonerMissingTicks = 0;
            // Only a live reference in the same level gets here, so the recorded position is
            // always one that was actually seen.
            this.summonerLastPos = this.summoner.m_20182_();
            // 对有效引用进行缓存以减少重新解析次数
            this.summonerCheckCooldown = SUMMONER_CHECK_INTERVAL;
        }
    }

    /** 召唤者上次被观测到时的位置所处区块（或相邻区块）当前是否已被加载。 */
    private boolean isSummonerAreaLoaded() {
        // Checks a 3x3 grid of positions 16 blocks apart around the last position; a single loaded
        // one is enough to return true.
        BlockPos chunk = BlockPos.m_274446_(this.summonerLastPos);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (this.m_9236_().m_46805_(chunk.m_7918_(dx * 16, 0, dz * 16))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when m_21224_ is true or when there is a removal reason other than the two
     * unload reasons and the dimension change. No removal reason at all means the summoner is
     * still around.
     */
    private boolean isSummonerGone(MurderGodEntity g) {
        if (g.m_21224_()) return true;
        if (g.m_146911_() == null) return false;
        Entity.RemovalReason reason = g.m_146911_();
        // 仅在永久移除时删除无人机；卸载不等于消失。
        if (reason == Entity.RemovalReason.UNLOADED_TO_CHUNK ||
            reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER ||
            reason == Entity.RemovalReason.CHANGED_DIMENSION) {
            return false;
        } else {
            return true;
        }
    }

    /** 当前无法在指定世界查询召唤者时返回 null。 */
    @Nullable
    private MurderGodEntity findSummonerByUUID() {
        if (this.summonerId == null) return null;

        // 在服务端使用 ServerLevel 查询实体以避免陈旧的世界引用
        if (this.m_9236_() instanceof ServerLevel sLevel) {
            // Only a ServerLevel can look entities up by UUID. A match of any other type counts as
            // not found.
            Entity e = sLevel.m_8791_(this.summonerId);
            if (e instanceof MurderGodEntity g) return g;
        }
        // 客户端世界无法查询服务器实体，因此返回 null
        return null;
    }

    // 保存召唤者 UUID 以在世界加载时重新连接
    @Override
    public void m_7380_(CompoundTag nbt) {
        // Prefers the stored UUID and falls back to the live reference; the last position is
        // chosen the same way, from the stored field first and the live summoner second.
        super.m_7380_(nbt);
        // 如果我们有召唤者实例，将其 UUID 保存
        UUID toSave = (this.summonerId != null) ? this.summonerId : (this.summoner != null ? this.summoner.m_20148_() : null);
        if (toSave != null) {
            nbt.m_128362_("SummonerUUID", toSave);
        }
        // 同时保存最后已知的位置以在加载时检测召唤者是否消失
        Vec3 pos = this.summonerLastPos != null ? this.summonerLastPos : (this.summoner != null ? this.summoner.m_20182_() : null);
        if (pos != null) {
            // The three coordinates are stored as separate doubles, and loading checks only
            // SummonerLastX before it reads all three.
            nbt.m_128347_("SummonerLastX", pos.f_82479_);
            nbt.m_128347_("SummonerLastY", pos.f_82480_);
            nbt.m_128347_("SummonerLastZ", pos.f_82481_);
        }
    }

    // 从存档加载时恢复召唤者 UUID，稍后重新查找
    @Override
    public void m_7378_(CompoundTag nbt) {
        // Clearing the reference and both counters makes the first server tick after loading run a
        // UUID lookup at once.
        super.m_7378_(nbt);
        if (nbt.m_128403_("SummonerUUID")) {
            this.summonerId = nbt.m_128342_("SummonerUUID");
        }
        if (nbt.m_128441_("SummonerLastX")) {
            this.summonerLastPos = new Vec3(nbt.m_128459_("SummonerLastX"), nbt.m_128459_("SummonerLastY"), nbt.m_128459_("SummonerLastZ"));
        }
        // 保持 summoner 引用为 null，以便首次调用 updateSummonerReference 能触发服务端查找
        this.summoner = null;
        this.summonerMissingTicks = 0;
        this.summonerCheckCooldown = 0;
    }

    // ===== 传送逻辑 =====

    /**
     * 检查与召唤者的距离，如果超过 64 格则立即传送
     */
    private void checkAndTeleportToSummoner() {
        if (summoner == null || !summoner.m_6084_()) {
            return;
        }

        // Squared distance is compared with 4096 (64²): a drone 65 blocks away gives 4225 and is
        // moved, one 63 blocks away gives 3969 and stays.
        double distanceSq = this.m_20280_(summoner);
        if (distanceSq > TELEPORT_DISTANCE_SQ) {
            // The drone is placed 3 blocks above the summoner. Navigation is stopped and motion is
            // zeroed so that no old path or velocity carries it away again, and the ground is
            // cleared so it will be scanned again.
            Vec3 targetPos = summoner.m_20182_().m_82520_(0, 3, 0);
            this.m_6034_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
            this.f_21344_.m_26573_();
            this.m_20256_(Vec3.f_82478_);
            groundLevel = Double.MIN_VALUE;
        }
    }

    // ===== 目标追踪逻辑 =====

    /**
     * 从召唤者同步目标
     */
    private void updateTargetFromSummoner() {
        if (summoner == null || !summoner.m_6084_()) {
            return;
        }

        // The summoner's target is the only source of the drone's target: a live one is adopted,
        // and otherwise the drone's own target is cleared.
        var summonerTarget = summoner.m_5448_();
        var currentTarget = this.m_5448_();

        if (summonerTarget != null && summonerTarget.m_6084_()) {
            if (currentTarget != summonerTarget) {
                this.m_6710_(summonerTarget);
            }
        } else {
            if (currentTarget != null) {
                this.m_6710_(null);
            }
        }
    }

    // ===== 飞行控制逻辑 =====

    /**
     * 飞行逻辑
     */
    private void updateFlight() {
        // 优先级1：有目标时追击目标 - 在目标周围环绕飞行
        LivingEntity target = this.m_5448_();
        // First priority is a live target: the drone faces it and chases a point on the orbit
        // around it.
        if (target != null && target.m_6084_()) {
            this.m_20242_(true);
            lockFlightRotation = true;
            updateFlightTargetRotation(target);

            Vec3 orbitPos = calculateOrbitPosition(target);
            moveTargetTo(orbitPos);
            return;
        }

        // 无目标时重置轨道状态
        orbitInitialized = false;
        // Resetting here means the next target starts a fresh orbit with a new phase, radius and
        // delay.
        orbitTicks = 0;

        // 优先级2：无目标但有召唤者时随机移动
        Vec3 moveTarget = null;
        // Second priority is a live summoner: the drone faces it and wanders near it.
        if (summoner != null && summoner.m_6084_()) {
            this.m_20242_(true);
            lockFlightRotation = true;
            updateFlightTargetRotation(summoner);
            moveTarget = calculateRandomPosition(summoner);
            moveTargetTo(moveTarget);
            return;
        }
        // 优先级2.5：召唤者暂时离线但 UUID 仍已知时仅停留在原地，
        // 不再走自由落体，避免区块边界造成高空坠落。
        if (summonerId != null) {
            // With the summoner missing but its UUID known, the drone hovers with zero motion
            // while updateSummonerReference keeps retrying.
            this.m_20242_(true);
            lockFlightRotation = false;
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // 优先级3：无召唤者、无目标且 UUID 未知，恢复自由落体
        lockFlightRotation = false;
        // Only when no UUID is known at all does the drone sink using its own height logic.
        handleFalling();
    }

    private void moveTargetTo(Vec3 moveTarget) {
        // 安全检查：确保目标位置有效
        if (moveTarget == null) {
            return;
        }

        // 如果距离目标太远，通过移动控制前往
        double distanceToTarget = this.m_20275_(moveTarget.f_82479_, moveTarget.f_82480_, moveTarget.f_82481_);
        // A new move order is sent only when the m_20275_ value for the point is above 4.0. The
        // wander code returns the drone's own position between picks, which gives 0 and so sends
        // no order.
        if (distanceToTarget > 4.0) {
            updateNavigationWithInterval(moveTarget.f_82479_, moveTarget.f_82480_, moveTarget.f_82481_, 1.0);
        }
    }

    /** 根据目标半径与当前等级速度，计算角速度（弧度/tick）。 */
    private double orbitAngularSpeed(double radius, double speedMultiplier) {
        // The radius is floored at 1 to avoid dividing by zero. Linear speed is capped at 0.32:
        // level 0 gives 0.20/5 = 0.04 rad/tick, while level 2 gives 0.34, capped to 0.32, and
        // 0.32/12 ≈ 0.027 rad/tick.
        double r = Math.max(1.0, radius);
        // 将“目标线速度”近似转换为角度增量，并做硬上限约束。
        double targetLinear = ORBIT_LINEAR_SPEED * speedMultiplier;
        targetLinear = Math.min(targetLinear, ORBIT_MAX_STEP_PER_TICK);
        return targetLinear / r;
    }

    /**
     * 计算围绕目标的轨道位置，半径逐步收敛到当前等级的目标半径，并按等级加速。
     *
     * <p>首次进入时按无人机相对目标的位置初始化相位；{@link #ORBIT_DELAY_TICKS} 之后按
     * {@code orbitAngle += speed * orbitDirection} 绕目标旋转。</p>
     */
    private Vec3 calculateOrbitPosition(LivingEntity target) {
        // Falls back to level 0 when there is no summoner; a clamped level keeps the array indexes
        // in range.
        int uavLevel = this.summoner != null
            ? Math.max(0, Math.min(ORBIT_SPEED_MULTIPLIER.length - 1, this.summoner.getUavSwarmLevel()))
            : 0;
        double speedMultiplier = ORBIT_SPEED_MULTIPLIER[uavLevel];
        double nearestRadius = ORBIT_RADIUS_BY_LEVEL[uavLevel];
        if (separating) {
            speedMultiplier *= SEPARATION_SPEED_BONUS;
        }

        // 首次进入该目标：根据无人机当前位置锁定切入相位。
        if (!orbitInitialized) {
            orbitInitialized = true;
            orbitTicks = 0;
            // Uses atan2(dz, dx) so that the cos and sin below rebuild the drone's current
            // bearing, which makes the orbit start where the drone already is.
            orbitAngle = Math.atan2(this.m_20189_() - target.m_20189_(), this.m_20185_() - target.m_20185_());
            double curDx = this.m_20185_() - target.m_20185_();
            double curDz = this.m_20189_() - target.m_20189_();
            double initRadius = Math.sqrt(curDx * curDx + curDz * curDz);
            // 至少保持水平距离，避免按直线向目标俯冲。
            orbitCurrentRadius = Math.max(nearestRadius, Math.min(initRadius, nearestRadius * 3.0));
        }

        orbitTicks++;
        // delay 后开始绕圈。
        if (orbitTicks > ORBIT_DELAY_TICKS) {
            // Direction is +1 or -1 from the summoner, so a swarm direction flip reverses the
            // orbit.
            orbitAngle += orbitAngularSpeed(orbitCurrentRadius, speedMultiplier) * orbitDirection;
        }

        // 接敌阶段逐步把半径收敛到目标值，避免“忽远忽近”。
        orbitCurrentRadius += (nearestRadius - orbitCurrentRadius) * ORBIT_RADIUS_LERP;

        // By this point the radius has moved 6% of the way to the target radius this tick, for
        // example from 15 to 15 + (5 − 15) × 0.06 = 14.4.
        double cosA = Math.cos(orbitAngle);
        double sinA = Math.sin(orbitAngle);
        // The tangent is perpendicular to the radius in the direction of travel. Adding 2.4 blocks
        // along it places the chase point ahead of the drone, so the move control pulls the drone
        // around the circle and not across it.
        double tangentX = -sinA * orbitDirection;
        double tangentZ = cosA * orbitDirection;
        return new Vec3(
            target.m_20185_() + cosA * orbitCurrentRadius + tangentX * ORBIT_LEAD_DISTANCE,
            orbitYFor(target),
            target.m_20189_() + sinA * orbitCurrentRadius + tangentZ * ORBIT_LEAD_DISTANCE
        );
    }

    /**
     * 无人机环绕 Y 坐标：目标脚底加上自身碰撞箱高度的一半。
     */
    private double orbitYFor(LivingEntity target) {
        // Height is the bottom of the target's bounding box plus half the drone's own height, so
        // the drone's middle lines up with the target's feet level.
        double feet = target.m_20191_().f_82289_;
        double mid = feet + this.m_20206_() * 0.5 + ORBIT_HEIGHT_OFFSET;
        return mid;
    }

    /**
     * 计算随机移动位置
     */
    private Vec3 calculateRandomPosition(MurderGodEntity summoner) {
        if (randomMoveCooldown <= 0) {
            // Picks a random bearing, a distance of 5 to 30 blocks and a height of 5 to 20 blocks
            // above the summoner.
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double distance = 5.0 + this.f_19796_.m_188500_() * 25.0;
            double x = summoner.m_20185_() + Math.cos(angle) * distance;
            double z = summoner.m_20189_() + Math.sin(angle) * distance;
            double y = summoner.m_20186_() + 5.0 + this.f_19796_.m_188500_() * 15.0;
            randomMoveCooldown = RANDOM_MOVE_INTERVAL;
            return new Vec3(x, y, z);
        } else {
            // Between picks the drone returns its own position, which moveTargetTo ignores, so the
            // last move order stays in effect.
            randomMoveCooldown--;
            // 保持当前位置
            return this.m_20182_();
        }
    }

    /**
     * 更新随机移动/追击的飞行方向
     */
    private void updateFlightTargetRotation(LivingEntity target) {
        // Skipped when horizontally within 0.1 blocks, because atan2 of near-zero offsets would
        // make the yaw jump around.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();

        if (dx * dx + dz * dz > 0.01) {
            // Converts the bearing to degrees and shifts it by -90. A target straight along +x
            // gives atan2(0, dx) = 0, so the yaw is -90.
            float targetFlightYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            this.flightTargetYaw = targetFlightYaw;
        }
    }

    /**
     * 更新飞行时的身体方向
     */
    private void updateFlightRotation() {
        if (lockFlightRotation) {
            LivingEntity target = this.m_5448_();
            if (target == null && summoner != null) {
                target = summoner;
            }

            if (target != null) {
                // Moves 40% of the wrapped difference when that difference is over 8°, and snaps
                // when it is smaller. From 0 toward 100 the yaw becomes 40; from 0 toward 5 it
                // becomes 5.
                float yawDiff = wrapDegrees(flightTargetYaw - currentFlightYaw);
                float maxFollowSpeed = 8.0f;

                if (Math.abs(yawDiff) > maxFollowSpeed) {
                    currentFlightYaw = rotLerp(0.4f, currentFlightYaw, flightTargetYaw);
                } else {
                    currentFlightYaw = flightTargetYaw;
                }

                // The same yaw is written to f_20883_, f_20884_ and through m_146922_, so all
                // three stay aligned.
                this.f_20883_ = currentFlightYaw;
                this.f_20884_ = currentFlightYaw;
                this.m_146922_(currentFlightYaw);
            }
        }
    }

    private void updateNavigationWithInterval(double x, double y, double z, double speedModifier) {
        // Every call sends a new move order straight to the move control with the given speed
        // modifier.
        this.f_21342_.m_6849_(x, y, z, speedModifier);
    }

    /**
     * 处理自由落体逻辑
     */
    private void handleFalling() {
        // The ground is rescanned on the first falling tick and then every 41 ticks, so a terrain
        // change is picked up late.
        if (groundCheckTimer <= 0) {
            updateGroundLevel();
            groundCheckTimer = GROUND_CHECK_INTERVAL;
        } else {
            groundCheckTimer--;
        }

        if (groundLevel == Double.MIN_VALUE) {
            // With no ground known, the drone sinks 0.1 per tick by setting its position directly,
            // not through motion.
            double newY = this.m_20186_() - 0.1;
            this.m_6034_(this.m_20185_(), newY, this.m_20189_());
        } else {
            double currentHeight = this.m_20186_();
            double heightAboveGround = currentHeight - groundLevel;

            // Above 15 blocks it sinks 0.15 per tick, below 2 blocks it rises 0.03, and between 2
            // and 15 it holds its height.
            if (heightAboveGround > 15.0) {
                double newY = this.m_20186_() - 0.15;
                this.m_6034_(this.m_20185_(), newY, this.m_20189_());
            } else if (heightAboveGround < 3.0) {
                if (heightAboveGround < 2.0) {
                    double newY = this.m_20186_() + 0.03;
                    this.m_6034_(this.m_20185_(), newY, this.m_20189_());
                }
            }
        }
    }

    private void updateGroundLevel() {
        BlockPos currentPos = this.m_20183_();
        // Scans 64 blocks from the current y downward, stopping at the first block that fails
        // m_60795_ and passes m_280296_. Standing at y 70 above such a block at y 64 gives ground
        // 65.
        for (int y = currentPos.m_123342_(); y > currentPos.m_123342_() - 64; y--) {
            BlockPos checkPos = new BlockPos(currentPos.m_123341_(), y, currentPos.m_123343_());
            BlockState blockState = this.m_9236_().m_8055_(checkPos);
            if (!blockState.m_60795_() && blockState.m_280296_()) {
                this.groundLevel = y + 1;
                return;
            }
        }
        this.groundLevel = Double.MIN_VALUE;
    }

    /**
     * Maps any angle into [-180, 180): 350 becomes -10, and -190 (Java % keeps the sign) becomes
     * 170.
     */
    private float wrapDegrees(float degrees) {
        degrees = degrees % 360.0f;
        if (degrees >= 180.0f) degrees -= 360.0f;
        if (degrees < -180.0f) degrees += 360.0f;
        return degrees;
    }

    private float rotLerp(float progress, float start, float end) {
        // Takes the short way round. From 170 to -170 the wrapped difference is 20, so progress
        // 0.4 gives 178 and not a swing through 0.
        float diff = wrapDegrees(end - start);
        return start + diff * progress;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The base controller blends over 5 ticks while the shake controller switches at once. The
        // two run side by side.
        controllers.add(new AnimationController<>(this, "base_controller", 5, this::baseAnimController));
        controllers.add(new AnimationController<>(this, "shake_controller", 0, this::shakeAnimController));
    }

    private PlayState baseAnimController(AnimationState<MurderUavEntity> state) {
        // MOVE plays when the m_165925_ value of the motion is above 0.001 or the navigation
        // reports m_26572_; otherwise IDLE plays.
        if (this.m_20184_().m_165925_() > 0.001D || this.f_21344_.m_26572_()) {
            state.setAndContinue(MOVE_ANIM);
        } else {
            state.setAndContinue(IDLE_ANIM);
        }
        return PlayState.CONTINUE;
    }

    private PlayState shakeAnimController(AnimationState<MurderUavEntity> state) {
        state.setAndContinue(SHAKE_ANIM);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
        // 不受击退
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false; // 不受摔落伤害
    }

    @Override
    public void m_20254_(int seconds) {
        // Routes through the override below, so both fire paths end in super.m_7311_(0) whatever
        // value is passed in.
        this.m_7311_(0); // 不会被点燃
    }

    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0); // 不会被点燃
    }

    // 不处于着火状态
    @Override
    public boolean m_6060_() {
        return false;
    }

    // 不显示着火效果
    public boolean m_6051_() {
        return false;
    }

    // 熄火后同样清空燃烧时间
    @Override
    public void m_20095_() {
        // Calls super first and then sets the value to zero again, so clearing fire never leaves a
        // leftover value.
        super.m_20095_();
        this.m_7311_(0);
    }

    @Override
    public int m_20094_() {
        // Always returns 0, whatever the entity's state.
        return 0;
    }

    // 仅在服务端导航进行中时接受推动
    @Override
    public void m_5997_(double x, double y, double z) {
        // On the client side this never passes the push on.
        if (!this.m_9236_().f_46443_ && this.f_21344_.m_26572_()) {
            super.m_5997_(x, y, z);
        }
    }

    // 不与其他实体发生推挤
    @Override
    public void m_7334_(Entity entity) {
        // Neither branch calls super, so no entity is pushed through this path, whether it is the
        // target, the summoner or anything else.
        if (entity != this.m_5448_() && entity != summoner) {
            return;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 免疫召唤者造成的伤害
        if (summoner != null && source.m_7639_() == summoner) {
            // Only damage whose m_7639_ is the exact summoner instance is ignored. When there is
            // no summoner reference, all damage goes to super.
            return false;
        }
        return super.m_6469_(source, amount);
    }

    // 远离玩家时不自动消失
    public boolean m_6785_(double distanceToPlayer) {
        return false;
    }

    // 强制不隐身
    @Override
    public void m_6842_(boolean invisible) {
        // Any argument becomes false before it reaches super.
        super.m_6842_(false);
    }

    // 对所有玩家可见
    public boolean m_20177_(Player player) {
        return false;
    }
}
