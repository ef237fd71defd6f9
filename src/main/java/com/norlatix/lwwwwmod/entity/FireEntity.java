/*
 * Defines a flying TamableAnimal companion that binds to a summoner, copies its master's attack
 * target, and hovers, wanders and teleports around that master. Each server tick in m_8119_
 * resolves the summoner through getSummoner and the synced DATA_SUMMONER_ID, and removes the
 * entity when that summoner is null or not alive. It then syncs targets with a Player or Mob
 * master, teleports back when too far, and corrects vertical motion in maintainFlyingHeight. Idle
 * and wander timers advance in updateIdleAndWanderState, which picks points near the master
 * through generateWanderTarget and is exposed through public accessors. Four synced data fields
 * carry initialization, summoner id, visibility and movement; visibility drives the render
 * overrides and DATA_IS_MOVING picks the looping animation.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.entity.goal.FireAttackGoal;
import com.norlatix.lwwwwmod.entity.goal.FireWanderGoal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * FireEntity – 火焰亡魂
 * 继承 TamableAnimal，跟随召唤者（玩家或蜂巢女王2阶段）飞行并协助攻击，
 * 不接受玩家喂食或繁殖。
 */
public class FireEntity extends TamableAnimal implements GeoEntity {

    /**
     * Starts false and is set true on the first m_8119_ on each side; on the client that first
     * tick also runs the position refresh.
     */
    private static final EntityDataAccessor<Boolean> DATA_INITIALIZED =
            SynchedEntityData.m_135353_(FireEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Holds the summoner's m_19879_ value, with -1 meaning none; getSummoner turns it back into an
     * entity on the server when the cached field is empty.
     */
    private static final EntityDataAccessor<Integer> DATA_SUMMONER_ID =
            SynchedEntityData.m_135353_(FireEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set to true by the constructor, by m_8097_, by the first client tick and by m_141965_; it is
     * the only input to the render and hidden overrides.
     */
    private static final EntityDataAccessor<Boolean> DATA_CLIENT_VISIBLE =
            SynchedEntityData.m_135353_(FireEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Recomputed every tick from velocity, and read by mainPredicate to choose between the move
     * and wait loops.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING =
            SynchedEntityData.m_135353_(FireEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Lookup order: on the server, an empty field is filled from DATA_SUMMONER_ID if that id
     * resolves to a LivingEntity. A QueenPhase2Entity is returned at once; any other field value
     * makes the id be checked again for a queen. After that a non-null m_269323_() wins, and the
     * cached field is the last resort. Off a ServerLevel no lookup happens, so only the field or
     * m_269323_() can come back.
     */
    public LivingEntity getSummoner() {
        if (this.summoner == null && this.m_9236_() instanceof ServerLevel) {
            int summonerId = this.f_19804_.m_135370_(DATA_SUMMONER_ID);
            if (summonerId != -1) {
                Entity entity = ((ServerLevel) this.m_9236_()).m_6815_(summonerId);
                if (entity instanceof LivingEntity) {
                    this.summoner = (LivingEntity) entity;
                }
            }
        }
        if (this.summoner instanceof QueenPhase2Entity) {
            return this.summoner;
        }
        if (this.summoner == null || !(this.summoner instanceof QueenPhase2Entity)) {
            int summonerId = this.f_19804_.m_135370_(DATA_SUMMONER_ID);
            if (summonerId != -1 && this.m_9236_() instanceof ServerLevel) {
                Entity entity = ((ServerLevel) this.m_9236_()).m_6815_(summonerId);
                if (entity instanceof QueenPhase2Entity) {
                    this.summoner = (QueenPhase2Entity) entity;
                    return this.summoner;
                }
            }
        }
        if (this.m_269323_() != null) {
            return this.m_269323_();
        }
        return this.summoner;
    }

    /**
     * Only a QueenPhase2Entity summoner counts as master directly; otherwise m_269323_() is
     * returned. That may be null even while a summoner exists, and then target following,
     * teleporting and wandering all stop.
     */
    public LivingEntity getEffectiveMaster() {
        LivingEntity summoner = getSummoner();
        if (summoner instanceof QueenPhase2Entity) {
            return summoner;
        }
        return this.m_269323_();
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Cached reference; it can be null while DATA_SUMMONER_ID still holds an id, until getSummoner
     * resolves it.
     */
    private LivingEntity summoner;

    /**
     * Writes the same defaults that m_8097_ gives: not initialized, id -1, visible, not moving.
     */
    public FireEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super((EntityType) type, level);
        this.f_19804_.m_135381_(DATA_INITIALIZED, false);
        this.f_19804_.m_135381_(DATA_SUMMONER_ID, -1);
        this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, true);
        this.f_19804_.m_135381_(DATA_IS_MOVING, false);
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_INITIALIZED, false);
        this.f_19804_.m_135372_(DATA_SUMMONER_ID, -1);
        this.f_19804_.m_135372_(DATA_CLIENT_VISIBLE, true);
        this.f_19804_.m_135372_(DATA_IS_MOVING, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 15.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22280_, 0.4)
                .m_22268_(Attributes.f_22281_, 4.0);
    }

    /**
     * Stores both the reference and its id so getSummoner can recover the entity when the field is
     * empty; a Player summoner is also passed to m_21828_.
     */
    public void setSummoner(LivingEntity summoner) {
        this.summoner = summoner;
        this.f_19804_.m_135381_(DATA_SUMMONER_ID, summoner.m_19879_());
        if (summoner instanceof Player) {
            this.m_21828_((Player) summoner);
        }
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priorities 1 to 4 in m_25352_, with lower numbers preferred, place attacking ahead of
        // wandering and leave the two look goals for when neither runs.
        this.f_21345_.m_25352_(1, new FireAttackGoal(this));
        this.f_21345_.m_25352_(2, new FireWanderGoal(this));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the GeckoLib transition length in ticks used when switching between the move
        // and wait animations.
        controllers.add(new AnimationController(this, "main_controller", 5, this::mainPredicate));
    }

    /**
     * Reads the synced DATA_IS_MOVING flag rather than velocity, so the shown animation follows
     * the flag; returning CONTINUE keeps the chosen loop playing.
     */
    private <E extends GeoEntity> PlayState mainPredicate(AnimationState<E> event) {
        if (this.f_19804_.m_135370_(DATA_IS_MOVING)) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("move"));
        } else {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("wait"));
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Checks run in order: three groups of DamageTypes are refused outright, then any LivingEntity
     * source that equals m_269323_() or the summoner. Only what remains reaches super.m_6469_, and
     * every refusal returns false.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 忽略这些伤害类型
        if (source.m_276093_(DamageTypes.f_268671_) ||
                source.m_276093_(DamageTypes.f_268631_) ||
                source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_276093_(DamageTypes.f_268434_)) {
            return false;
        }

        if (source.m_276093_(DamageTypes.f_268515_) ||
                source.m_276093_(DamageTypes.f_268530_)) {
            return false;
        }

        if (source.m_276093_(DamageTypes.f_268493_)) {
            return false;
        }

        // 主人和召唤者的攻击不造成伤害
        net.minecraft.world.entity.Entity sourceEntity = source.m_7639_();
        if (sourceEntity instanceof net.minecraft.world.entity.LivingEntity attacker) {
            // getSummoner may fill the cached summoner field as a side effect of this comparison.
            LivingEntity master = this.getSummoner();
            if (attacker == this.m_269323_() || attacker == master) {
                return false; // 不要伤害自己的主人
            }
        }

        return super.m_6469_(source, amount);
    }

    private LivingEntity lastOwnerAttackTarget = null;

    /**
     * Point to fly toward while wandering, with null meaning none. It is cleared whenever a target
     * exists, the master is missing or out of range, a wander ends or pathfinding is reset.
     */
    private Vec3 wanderTarget = null;
    private int wanderCooldown = 0;
    /**
     * Counts consecutive ticks with velocity but under 0.1 blocks of travel; checkIfStuck acts
     * once the count passes 10.
     */
    private int stuckCounter = 0;
    /**
     * Position from the previous tick, compared against the current one in checkIfStuck.
     */
    private Vec3 lastPosition = Vec3.f_82478_;

    /**
     * Only ever read, so isFlying and m_142039_ always return true.
     */
    private boolean shouldFly = true;

    // 待机与游荡计时（单位：tick）
    private int idleTime = 0;
    /**
     * An idle length is drawn between minIdleTime and maxIdleTime into currentIdleTime. Because
     * currentIdleTime starts at 0, the first idle check (idleTime 1 >= 0) starts a wander at once.
     */
    private int minIdleTime = 40;
    private int maxIdleTime = 100;
    private int currentIdleTime = 0;
    /**
     * Ticks left in the current wander; shouldWander is true while it is above zero.
     */
    private int wanderDuration = 0;
    private int minWanderTime = 40;
    private int maxWanderTime = 60;

    /**
     * Shared steps run on both sides. The server branch then checks the summoner, syncs targets
     * and may teleport, and the flying-height correction comes last.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.f_19804_.m_135370_(DATA_INITIALIZED)) {
            this.f_19804_.m_135381_(DATA_INITIALIZED, true);
            if (this.m_9236_().f_46443_) {
                // 客户端首次 tick 时重设位置，强制刷新显示
                this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                this.f_19854_ = this.m_20185_();
                this.f_19855_ = this.m_20186_();
                this.f_19856_ = this.m_20189_();
                // The 0.0001 shift comes after f_19854_, f_19855_ and f_19856_ are copied from the
                // current position, so those fields and the new position differ by that amount.
                this.m_6034_(this.m_20185_() + 0.0001, this.m_20186_(), this.m_20189_());
                this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, true);
            }
        }

        // A value above 0.001 from m_82556_ counts as moving, and the result is written to
        // DATA_IS_MOVING every tick on both sides.
        boolean isMoving = this.m_20184_().m_82556_() > 0.001;
        this.f_19804_.m_135381_(DATA_IS_MOVING, isMoving);

        // 冷却
        if (wanderCooldown > 0) {
            wanderCooldown--;
        }

        // checkIfStuck may clear wanderTarget and zero velocity before updateIdleAndWanderState
        // picks a new point in the same tick.
        checkIfStuck();

        updateIdleAndWanderState();

        if (!this.m_9236_().f_46443_) {
            // 清除已死亡的目标
            if (this.m_5448_() != null && !this.m_5448_().m_6084_()) {
                this.m_6710_(null);
            }

            // 召唤者不存在或已死亡时移除自身
            if (this.getSummoner() == null || !this.getSummoner().m_6084_()) {
                // The return after m_146870_ skips all later steps, including
                // maintainFlyingHeight, for this tick.
                this.m_146870_();
                return;
            }

            // From here on the master, not the summoner, drives targeting; when getEffectiveMaster
            // returns null this whole block is skipped.
            LivingEntity master = this.getEffectiveMaster();

            if (master != null) {
                if (master instanceof Player) {
                    // 跟随玩家最近攻击的目标
                    net.minecraft.world.entity.LivingEntity masterCurrentTarget = master.m_21214_();
                    if (masterCurrentTarget != null && masterCurrentTarget.m_6084_()) {
                        double distanceSqr = masterCurrentTarget.m_20280_(master);
                        // 64*16 = 1024 is a squared distance, or 32 blocks: a master target 30
                        // blocks from the master (900) is adopted, one at 33 blocks (1089) is not.
                        if (!(distanceSqr > 64.0 * 16.0)) {
                            LivingEntity currentTarget = this.m_5448_();
                            // Only a change of target triggers the switch, so running
                            // FireAttackGoal entries get m_8041_ once per new target rather than
                            // every tick.
                            if (currentTarget == null || !currentTarget.equals(masterCurrentTarget)) {
                                this.m_6710_(masterCurrentTarget);
                                this.lastOwnerAttackTarget = masterCurrentTarget;

                                // 停止当前攻击目标，以便切换到新目标
                                if (this.f_21345_.m_25386_().anyMatch(goal -> goal.m_26015_() instanceof FireAttackGoal)) {
                                    this.f_21345_.m_25386_()
                                            .filter(goal -> goal.m_26015_() instanceof FireAttackGoal)
                                            .forEach(goal -> goal.m_8041_());
                                }
                            }
                        }
                    }

                    // 目标离主人过远时放弃
                    LivingEntity currentTarget = this.m_5448_();
                    // The same 32-block limit applies to any target the entity holds, including
                    // targets it did not copy from the master.
                    if (currentTarget != null && currentTarget.m_6084_()) {
                        double targetDistanceSqr = currentTarget.m_20280_(master);
                        if (targetDistanceSqr > 64.0 * 16.0) {
                            m_6710_(null);
                        }
                    }
                } else {
                    // 跟随生物主人的当前目标
                    LivingEntity masterTarget = null;

                    // Only a Mob master exposes a target through m_5448_; a master that is neither
                    // Player nor Mob leaves masterTarget null, and the entity's target is then
                    // cleared.
                    if (master instanceof Mob) {
                        masterTarget = ((Mob) master).m_5448_();
                    }

                    if (masterTarget != null && masterTarget.m_6084_()) {
                        double distanceSqr = masterTarget.m_20280_(master);

                        if (distanceSqr <= 64.0 * 16.0) {
                            if (m_5448_() == null || !m_5448_().equals(masterTarget)) {
                                m_6710_(masterTarget);

                                if (this.f_21345_.m_25386_().anyMatch(goal -> goal.m_26015_() instanceof FireAttackGoal)) {
                                    this.f_21345_.m_25386_()
                                            .filter(goal -> goal.m_26015_() instanceof FireAttackGoal)
                                            .forEach(goal -> goal.m_8041_());
                                }
                            }
                        } else {
                            // An out-of-range master target is dropped only if the entity was
                            // chasing that same target.
                            if (m_5448_() != null && m_5448_().equals(masterTarget)) {
                                m_6710_(null);
                            }
                        }
                    } else {
                        // With a non-player master, the entity keeps no target of its own once the
                        // master has no live target.
                        if (m_5448_() != null) {
                            m_6710_(null);
                        }
                    }

                    LivingEntity currentTarget = this.m_5448_();
                    if (currentTarget != null && currentTarget.m_6084_()) {
                        double targetDistanceSqr = currentTarget.m_20280_(master);
                        if (targetDistanceSqr > 64.0 * 16.0) {
                            m_6710_(null);
                        }
                    }
                }

                // Compared against 24*24 = 576: at 25 blocks (625) the entity teleports, at
                // exactly 24 (576) it does not, because the test is strictly greater.
                double distanceToMasterSqr = this.m_20280_(master);

                // 离主人超过 24 格时传送回主人身边
                if (distanceToMasterSqr > 24.0 * 24.0) {
                    teleportToOwner(master);
                    // Pathfinding is reset even when teleportToOwner found no free spot and the
                    // entity did not move.
                    resetPathfinding();
                }
            }

            // Besides updateIdleAndWanderState, a random roll of m_188503_(50) == 0 can restart
            // wandering once idle time has reached currentIdleTime and no target is set.
            if (this.m_5448_() == null && wanderCooldown <= 0 && idleTime >= currentIdleTime
                    && this.f_19796_.m_188503_(50) == 0) {

                startWandering();
            }
        }

        // maintainFlyingHeight does nothing when f_46443_ is true, so only the server branch
        // changes vertical motion here.
        maintainFlyingHeight();
    }

    // 有速度却几乎没有位移时视为卡住
    private void checkIfStuck() {
        Vec3 currentPos = this.m_20182_();
        double moveDistance = currentPos.m_82554_(lastPosition);

        // Example: travelling 0.05 blocks while the m_82556_ value is 0.02 counts as stuck; 11
        // such ticks in a row (11 > 10) call resetPathfinding and zero the counter.
        if (moveDistance < 0.1 && this.m_20184_().m_82556_() > 0.01) {
            stuckCounter++;
        } else {
            stuckCounter = 0;
        }

        lastPosition = currentPos;

        if (stuckCounter > 10) {
            resetPathfinding();
            stuckCounter = 0;
        }
    }

    /**
     * Clears the wander point, calls m_26573_ on f_21344_ and zeroes velocity; it is used after
     * teleporting and when stuck.
     */
    private void resetPathfinding() {
        this.wanderTarget = null;
        this.f_21344_.m_26573_();
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Wandering needs no target, a master, and a squared distance under 100 (10 blocks). Otherwise
     * idle time, wander time and the wander point all reset, so idling restarts from 0 whenever
     * these conditions return.
     */
    private void updateIdleAndWanderState() {
        LivingEntity master = getEffectiveMaster();

        if (this.m_5448_() != null || master == null) {
            idleTime = 0;
            wanderDuration = 0;
            wanderTarget = null;
            return;
        }

        // 只在主人 10 格内游荡
        double distanceToMaster = this.m_20280_(master);
        if (distanceToMaster >= 100.0) {
            idleTime = 0;
            wanderDuration = 0;
            wanderTarget = null;
            return;
        }

        if (wanderDuration > 0) {
            wanderDuration--;

            // A new point is picked when none exists or the m_20238_ value to it drops below 2.5,
            // so several points can be visited within one wander period.
            if (wanderTarget == null || this.m_20238_(wanderTarget) < 2.5) {
                generateWanderTarget();
            }

            // When the wander runs out, a fresh idle length is drawn and idle ticks accumulate
            // again in the else branch.
            if (wanderDuration <= 0) {
                startNewIdlePeriod();
                wanderTarget = null;
            }
        } else {
            idleTime++;

            if (idleTime >= currentIdleTime) {
                startWandering();
            }
        }
    }

    private void startNewIdlePeriod() {
        // The bound is 100 - 40 + 1 = 61, and the drawn value is added to minIdleTime 40.
        currentIdleTime = minIdleTime + this.f_19796_.m_188503_(maxIdleTime - minIdleTime + 1);
        idleTime = 0;
        wanderTarget = null;
    }

    private void startWandering() {
        // The bound is 60 - 40 + 1 = 21, added to minWanderTime 40; idleTime restarts at 0 so the
        // next idle period counts from scratch.
        wanderDuration = minWanderTime + this.f_19796_.m_188503_(maxWanderTime - minWanderTime + 1);
        idleTime = 0;

        generateWanderTarget();
    }

    // 在主人周围 3-8 格、上方 1-2 格内选取游荡点
    private void generateWanderTarget() {
        LivingEntity master = getEffectiveMaster();
        if (master == null)
            return;

        // Example: an angle of pi/2 and a distance of 5 give cos 0 and sin 1, so the point lies 5
        // blocks along +z from the master.
        double angle = this.f_19796_.m_188500_() * Math.PI * 2;

        double distance = 3.0 + this.f_19796_.m_188500_() * 5.0;

        double x = master.m_20185_() + Math.cos(angle) * distance;
        double z = master.m_20189_() + Math.sin(angle) * distance;
        double y = master.m_20186_() + 1.0 + this.f_19796_.m_188500_();

        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (isPositionSafe(pos)) {
            wanderTarget = new Vec3(x, y, z);
        } else {
            // 在附近随机尝试几个位置
            for (int i = 0; i < 3; i++) {
                BlockPos testPos = pos.m_7918_(
                        this.f_19796_.m_188503_(3) - 1,
                        this.f_19796_.m_188503_(3) - 1,
                        this.f_19796_.m_188503_(3) - 1);
                if (isPositionSafe(testPos)) {
                    wanderTarget = new Vec3(testPos.m_123341_(), testPos.m_123342_(), testPos.m_123343_());
                    break;
                }
            }
        }

        // If every check failed and no point was set, this fallback uses the original x and z at
        // 1.5 above the master without any check; it only applies when wanderTarget was null on
        // entry.
        if (wanderTarget == null) {
            wanderTarget = new Vec3(x, master.m_20186_() + 1.5, z);
        }
    }

    /**
     * pos and the block above must pass m_46859_; the block below is accepted if it passes
     * m_60815_ or m_46859_, or if its collision shape reports m_83281_.
     */
    private boolean isPositionSafe(BlockPos pos) {
        if (!this.m_9236_().m_46859_(pos) || !this.m_9236_().m_46859_(pos.m_7494_())) {
            return false;
        }

        BlockPos below = pos.m_7495_();
        return this.m_9236_().m_8055_(below).m_60815_() || this.m_9236_().m_46859_(below) ||
                this.m_9236_().m_8055_(below).m_60812_(this.m_9236_(), below).m_83281_();
    }

    // 无目标时保持在主人上方 1-2 格，有目标时保持在目标上下 3 格内
    private void maintainFlyingHeight() {
        if (!this.m_9236_().f_46443_) {
            LivingEntity target = this.m_5448_();
            LivingEntity owner = getEffectiveMaster();

            if (owner != null) {
                final double targetMinY;
                final double targetMaxY;

                // With no target the band runs from 1 to 2 blocks above the owner; with a target
                // it runs from 3 below to 3 above the target's y.
                if (target == null) {
                    targetMinY = owner.m_20186_() + 1.0;
                    targetMaxY = owner.m_20186_() + 2.0;
                } else {
                    double referenceY = target.m_20186_();
                    targetMinY = referenceY - 3.0;
                    targetMaxY = referenceY + 3.0;
                }

                double currentY = this.m_20186_();
                BlockPos currentPos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                BlockPos posBelow = currentPos.m_7495_();
                BlockPos posAbove = currentPos.m_6630_(2);

                boolean belowSolid = this.m_9236_().m_8055_(posBelow).m_60815_();
                boolean aboveSolid = this.m_9236_().m_8055_(posAbove).m_60815_();

                Vec3 currentMovement = this.m_20184_();

                // Only the first matching branch applies. A solid block below while under the band
                // top pushes up, a solid block two above while over the band bottom pushes down,
                // and otherwise a proportional nudge moves toward the band.
                if (belowSolid && currentY < targetMaxY) {
                    double upwardBoost = 0.1;

                    // The boost drops from 0.1 to 0.05 when the block below has an empty collision
                    // shape (m_83281_).
                    if (this.m_9236_().m_8055_(posBelow).m_60812_(this.m_9236_(), posBelow).m_83281_()) {
                        upwardBoost = 0.05;
                    }

                    this.m_20256_(currentMovement.m_82520_(0.0, upwardBoost, 0.0));

                } else if (aboveSolid && currentY > targetMinY) {
                    this.m_20256_(currentMovement.m_82520_(0.0, -0.1, 0.0));

                } else if (currentY < targetMinY) {
                    // The step is 2% of the gap, capped at 0.03. With the owner at y 64 and no
                    // target the band is 65..66: at y 62 the gap of 3 gives 0.06, capped to 0.03,
                    // and at 64.5 it gives 0.01.
                    double adjustY = Math.min(0.03, (targetMinY - currentY) * 0.02);
                    this.m_20256_(currentMovement.m_82520_(0.0, adjustY, 0.0));

                } else if (currentY > targetMaxY) {
                    // Mirror of the upward case: at y 70 with a band top of 66, (66 - 70) * 0.02 =
                    // -0.08 is limited to -0.03.
                    double adjustY = Math.max(-0.03, (targetMaxY - currentY) * 0.02);
                    this.m_20256_(currentMovement.m_82520_(0.0, adjustY, 0.0));
                }

                // 水平碰撞时向上抬升
                if (this.f_19862_) {
                    this.m_20256_(currentMovement.m_82520_(0.0, 0.05, 0.0));
                }

                // 同时发生水平和垂直碰撞时随机推开
                if (this.f_19863_ && this.f_19862_) {
                    // The push has a horizontal length of 0.1 in a random direction, plus 0.1
                    // upward.
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                    double pushX = Math.cos(angle) * 0.1;
                    double pushZ = Math.sin(angle) * 0.1;
                    this.m_20256_(currentMovement.m_82520_(pushX, 0.1, pushZ));
                }
            }
        }
    }

    // 在主人周围 3-6 格内最多尝试 10 次寻找空位传送
    private void teleportToOwner(LivingEntity owner) {
        if (!this.m_9236_().f_46443_) {
            for (int i = 0; i < 10; i++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2;

                double distance = 3.0 + this.f_19796_.m_188500_() * 3.0;

                double x = owner.m_20185_() + Math.cos(angle) * distance;
                double z = owner.m_20189_() + Math.sin(angle) * distance;

                double y = owner.m_20186_() + 1.0 + this.f_19796_.m_188500_();

                BlockPos pos = BlockPos.m_274561_(x, y, z);
                // A candidate needs m_46859_ at its own block, above and below. The first success
                // calls m_6021_, and if all ten tries fail the entity stays put.
                if (this.m_9236_().m_46859_(pos) &&
                        this.m_9236_().m_46859_(pos.m_7494_()) &&
                        this.m_9236_().m_46859_(pos.m_7495_())) {

                    this.m_6021_(x, y, z);
                    break;
                }
            }
        }
    }

    public Vec3 getWanderTarget() {
        return this.wanderTarget;
    }

    public void setWanderTarget(Vec3 target) {
        this.wanderTarget = target;
    }

    /**
     * True only during a wander period; idle periods report false.
     */
    public boolean shouldWander() {
        return this.wanderDuration > 0;
    }

    public int getIdleTime() {
        return this.idleTime;
    }

    public int getCurrentIdleTime() {
        return this.currentIdleTime;
    }

    public boolean isInitialized() {
        return this.f_19804_.m_135370_(DATA_INITIALIZED);
    }

    public void setInitialized(boolean initialized) {
        this.f_19804_.m_135381_(DATA_INITIALIZED, initialized);
    }

    public int getSummonerId() {
        return this.f_19804_.m_135370_(DATA_SUMMONER_ID);
    }

    public boolean isClientVisible() {
        return this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    public void setClientVisible(boolean visible) {
        this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, visible);
    }

    public boolean isMoving() {
        return this.f_19804_.m_135370_(DATA_IS_MOVING);
    }

    @Override
    protected boolean m_142039_() {
        return isFlying();
    }

    public boolean isFlying() {
        return this.shouldFly;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Takes m_82309_ of m_20191_() times 10, falls back to 1 on NaN, then multiplies by 64 and
        // m_20150_. Because distance is compared to the square of that value, it is treated as a
        // squared distance. Example: 0.5 gives 5, then 320 times m_20150_.
        double d0 = this.m_20191_().m_82309_() * 10.0;
        if (Double.isNaN(d0)) {
            d0 = 1.0;
        }
        d0 = d0 * 64.0 * this.m_20150_();
        return distance < d0 * d0;
    }

    @Override
    public boolean m_6000_(double x, double y, double z) {
        // m_6000_, m_20145_ and m_20177_ all depend only on DATA_CLIENT_VISIBLE, whatever their
        // arguments: the first returns it and the other two return its negation.
        return this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    @Override
    public boolean m_20145_() {
        return !this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    @Override
    public boolean m_20177_(Player player) {
        return !this.f_19804_.m_135370_(DATA_CLIENT_VISIBLE);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Casting through Packet<?> lets the compiler accept the conversion to the parameterized
        // return type.
        return (Packet<ClientGamePacketListener>) (Packet<?>) new ClientboundAddEntityPacket(this);
    }

    @Override
    public void m_141965_(ClientboundAddEntityPacket packet) {
        super.m_141965_(packet);
        // Runs after super.m_141965_, so DATA_CLIENT_VISIBLE ends up true whatever state the
        // packet handling left.
        this.f_19804_.m_135381_(DATA_CLIENT_VISIBLE, true);
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        // Returning null means no offspring entity is produced for any partner.
        return null;
    }

    public boolean m_35506_() {
        return false;
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }
}
