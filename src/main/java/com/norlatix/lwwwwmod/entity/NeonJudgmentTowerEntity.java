/*
 * Defines a GeckoLib-animated monster that moves through three stages held in synced data. It
 * stands still in stage 0. A hit from a LivingEntity source moves it to stage 1. After 160 updates
 * it reaches stage 2, where it chases, faces and strikes its target. The update method advances
 * cooldowns, the stage handler, the attack timeline and the skill timeline, and the animation
 * controller picks clips from the same synced values. In stage 2 movement bypasses pathing:
 * DirectChaseGoal hands the target position each update to DirectMoveControl, which writes
 * rotation and motion directly, and any attack or skill freezes both. Damage is refused outside
 * stage 2, and the tower drops back to stage 0 after 300 updates without a valid target.
 */
package com.norlatix.lwwwwmod.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonJudgmentTowerEntity extends Monster implements GeoEntity {

    // GeckoLib动画缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 常量定义
    private static final RawAnimation IDLE_1_ANIM = RawAnimation.begin().thenLoop("idle_1");
    /**
     * The change, attack and skill clips play once (thenPlay) while the idle and move clips loop;
     * the controller sets the change clip only when it is not already current so it is not
     * restarted.
     */
    private static final RawAnimation CHANGE_ANIM = RawAnimation.begin().thenPlay("change");
    private static final RawAnimation IDLE_2_ANIM = RawAnimation.begin().thenLoop("idle_2");
    private static final RawAnimation MOVE_2_ANIM = RawAnimation.begin().thenLoop("move_2");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack_1");
    private static final RawAnimation SKILL_1_ANIM = RawAnimation.begin().thenPlay("skill_1");

    // 数据同步
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(NeonJudgmentTowerEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Mirrors isAttacking for the animation controller; handleServerAttack also copies it back
     * into isAttacking whenever the two disagree.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(NeonJudgmentTowerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the f_19797_ value at attack start and 0 otherwise; handleServerAttack reads it to
     * rebuild attackStartTick when it adopts a synced attack.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_START_TICK =
            SynchedEntityData.m_135353_(NeonJudgmentTowerEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Yaw chosen by faceTarget when an attack starts; endAttack leaves it as is, and the update
     * method treats exactly 0.0 as no lock.
     */
    private static final EntityDataAccessor<Float> DATA_ATTACK_YAW =
            SynchedEntityData.m_135353_(NeonJudgmentTowerEntity.class, EntityDataSerializers.f_135029_);
    /**
     * 1 while the skill runs and 0 otherwise; the animation controller reads only this value to
     * choose the skill clip.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_STATE =
            SynchedEntityData.m_135353_(NeonJudgmentTowerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SKILL_START_TICK =
            SynchedEntityData.m_135353_(NeonJudgmentTowerEntity.class, EntityDataSerializers.f_135028_);

    // 实体状态常量
    private static final int STATE_INITIAL = 0;
    /**
     * Stage values stored in DATA_STATE: 0 waits and refuses damage, 1 runs the CHANGE_DURATION
     * countdown, and 2 is the only stage where goals, pushing and damage apply.
     */
    private static final int STATE_CHANGING = 1;
    private static final int STATE_PHASE_2 = 2;

    // 时间常量
    private static final int CHANGE_DURATION = 160;
    /**
     * Both limits count calls to the stage handlers: 160 for the transition (8 seconds at 20
     * updates per second) and 300 consecutive updates without a valid target in stage 2.
     */
    private static final int NO_TARGET_TIMEOUT = 300;

    // 攻击常量
    private static final double ATTACK_TRIGGER_DISTANCE = 16.0;
    /**
     * Attack timeline in updates after attackStartTick: the area hit lands once at elapsed 8 and
     * the attack ends at elapsed 18, after which ATTACK_COOLDOWN blocks a new one for 5
     * decrements.
     */
    private static final int ATTACK_DURATION = 18;
    private static final int ATTACK_HIT_TIME = 8;
    private static final int ATTACK_COOLDOWN = 5;

    // 近战攻击范围
    private static final double ATTACK_RANGE_LENGTH = 16.0;
    /**
     * Box dimensions: 16 ahead of the tower, 8 wide centred on it, and 12 tall centred on its feet
     * height; getAttackArea turns these into an axis-aligned box.
     */
    private static final double ATTACK_RANGE_WIDTH = 8.0;
    private static final double ATTACK_RANGE_HEIGHT = 12.0;

    // 技能1常量（仅动画，不绑定逻辑）
    private static final int SKILL_1_DURATION = 95;
    /**
     * Skill timeline in updates after skillStartTick: effects may fire from elapsed 35 to 75
     * inclusive every 10 updates, the skill ends at 95, and then 500 updates of cooldown follow.
     */
    private static final int SKILL_1_START_TIME = 35;
    private static final int SKILL_1_END_TIME = 75;
    private static final int SKILL_1_INTERVAL = 10;
    private static final int SKILL_1_COOLDOWN = 500;

    // 运行时变量
    private int changeTimer = 0;
    private int noTargetTimer = 0;
    private boolean isAttacking = false;
    private int attackStartTick = 0;
    /**
     * Limits performAreaDamage to one call per attack, because the elapsed check stays true from
     * elapsed 8 until the attack ends.
     */
    private boolean hasDealtDamage = false;
    private int attackCooldown = 0;
    /**
     * Set when an attack ends or is cancelled so handleServerAttack stops timing it; startAttack
     * and an adopted synced attack clear it.
     */
    private boolean attackEndScheduled = false;

    // 技能1运行时变量（仅动画）
    private int skillState = 0;
    private int skillStartTick = 0;
    private int skillCooldown = 0;
    /**
     * Starts equal to skillStartTick, so the first effect fires at elapsed 35 rather than 45.
     */
    private int skillLastTriggerTick = 0;
    /**
     * Checked by the update method before it calls handleSkill; endSkill and resetToInitial set
     * it, and startSkill1 clears it.
     */
    private boolean skillEndScheduled = false;

    // 锁定Y轴旋转
    private float lockedYRot = 0.0f;
    /**
     * Freezes motion and rotation only together with isAttacking or a nonzero skillState; on its
     * own it has no effect.
     */
    private boolean movementLocked = false;

    // 直接移动控制
    private boolean useDirectMovement = false;
    /**
     * Written by DirectChaseGoal each update and cleared whenever the chase stops;
     * DirectMoveControl keeps its own copy of the position.
     */
    private Vec3 directTargetPos = null;
    /**
     * Multiplier on the f_22279_ attribute: with 0.30 from createAttributes, each step is 0.66.
     */
    private static final double MOVE_SPEED = 2.2;

    public NeonJudgmentTowerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        // setState needs DATA_STATE, which m_8097_ defines. The move control is replaced after
        // super, and the goals and stage handlers read f_21342_ only when they run.
        // DirectChaseGoal's update casts it without a check, so it must stay a DirectMoveControl.
        this.setState(STATE_INITIAL);
        // 立即初始化移动控制
        this.f_21342_ = new DirectMoveControl(this);
    }

    /**
     * Attribute values for the entity type; f_22279_ at 0.30 is the base that DirectMoveControl
     * multiplies by MOVE_SPEED.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 555.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22284_, 25.0D)
                .m_22268_(Attributes.f_22285_, 23.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.30D);
    }

    /**
     * Defines all six synced values. getState, setState and the animation controller read or write
     * them, so they must exist before either is used.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults match a fresh tower: stage 0, no attack, no skill, and yaw 0.0, which the
        // update method reads as unlocked.
        this.f_19804_.m_135372_(DATA_STATE, STATE_INITIAL);
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_START_TICK, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_YAW, 0.0f);
        this.f_19804_.m_135372_(DATA_SKILL_STATE, 0);
        this.f_19804_.m_135372_(DATA_SKILL_START_TICK, 0);
    }

    /**
     * Goal priorities run from 0 upward, with lower numbers taking precedence. Each goal checks
     * the stage itself, so stages 0 and 1 run no movement, look or attack goal.
     */
    @Override
    protected void m_8099_() {
        // 行为目标
        this.f_21345_.m_25352_(0, new FloatGoal(this) {
            @Override
            public boolean m_8036_() {
                // FloatGoal may start only in stage 2.
                return NeonJudgmentTowerEntity.this.getState() == STATE_PHASE_2 && super.m_8036_();
            }
        });

        // 自定义直接移动Goal
        this.f_21345_.m_25352_(1, new DirectChaseGoal());

        // 攻击Goal
        this.f_21345_.m_25352_(2, new TowerAttackGoal());

        // 视线跟随
        this.f_21345_.m_25352_(3, new LookAtTargetGoal());

        // 随机环顾
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                // Held off while a live target exists, so only LookAtTargetGoal sets the view
                // during combat.
                if (NeonJudgmentTowerEntity.this.m_5448_() != null && NeonJudgmentTowerEntity.this.m_5448_().m_6084_()) {
                    return false;
                }
                // Otherwise allowed only in stage 2 while no attack or skill is running.
                return NeonJudgmentTowerEntity.this.getState() == STATE_PHASE_2 &&
                        super.m_8036_() &&
                        !NeonJudgmentTowerEntity.this.isAttacking &&
                        NeonJudgmentTowerEntity.this.skillState == 0;
            }
        });

        // 攻击目标选择器
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                // Retaliation targeting works only in stage 2; in stage 0, m_6469_ sets the target
                // directly.
                if (NeonJudgmentTowerEntity.this.getState() != STATE_PHASE_2) {
                    return false;
                }

                // Checks the mob's m_21188_ entity before super makes its own choice: a Player
                // with m_7500_ or m_5833_ set blocks this goal.
                LivingEntity attacker = this.f_26135_.m_21188_();
                if (attacker instanceof Player) {
                    Player player = (Player) attacker;
                    if (player.m_7500_() || player.m_5833_()) {
                        return false;
                    }
                }
                return super.m_8036_();
            }
        });

        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                if (NeonJudgmentTowerEntity.this.getState() != STATE_PHASE_2) return false;

                // Tests the tower's current target, not the candidate super will pick. It refuses
                // while the current target is a Player with m_7500_ or m_5833_, and with no
                // current target it defers to super.
                LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
                if (target instanceof Player) {
                    Player player = (Player) target;
                    if (player.m_7500_() || player.m_5833_()) {
                        return false;
                    }
                }

                return super.m_8036_();
            }
        });
    }

    /**
     * 直接追逐Goal
     */
    class DirectChaseGoal extends Goal {
        /**
         * Moves the tower straight at its target without navigation whenever the target is beyond
         * attack reach.
         */
        public DirectChaseGoal() {
            // Claims only the MOVE flag, so LookAtTargetGoal, which claims LOOK, is not excluded
            // by flag.
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (NeonJudgmentTowerEntity.this.getState() != STATE_PHASE_2) return false;
            if (NeonJudgmentTowerEntity.this.isAttacking) return false;
            if (NeonJudgmentTowerEntity.this.skillState != 0) return false;

            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            if (target instanceof Player) {
                Player player = (Player) target;
                if (player.m_7500_() || player.m_5833_()) return false;
            }

            // Compares m_20280_ against 256.0, which is 16 squared. TowerAttackGoal starts only at
            // or below the same bound and this goal only above it, so at most one of the two can
            // start for a given target.
            return NeonJudgmentTowerEntity.this.m_20280_(target) > 256.0;
        }

        @Override
        public boolean m_8045_() {
            if (NeonJudgmentTowerEntity.this.getState() != STATE_PHASE_2) return false;
            if (NeonJudgmentTowerEntity.this.isAttacking) return false;
            if (NeonJudgmentTowerEntity.this.skillState != 0) return false;

            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            if (target instanceof Player) {
                Player player = (Player) target;
                if (player.m_7500_() || player.m_5833_()) return false;
            }

            // No distance test while continuing: the chase goes on inside 16 until startAttack
            // sets isAttacking or a skill starts, and the next check then ends it.
            return true;
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            NeonJudgmentTowerEntity.this.useDirectMovement = true;
            // Stops the m_21573_ navigation so that DirectMoveControl is the only source of
            // movement.
            NeonJudgmentTowerEntity.this.m_21573_().m_26573_();
        }

        @Override
        public void m_8041_() {
            // Clears the chase fields and calls reset so the tower halts instead of walking on
            // toward the last stored position.
            NeonJudgmentTowerEntity.this.useDirectMovement = false;
            NeonJudgmentTowerEntity.this.directTargetPos = null;
            if (NeonJudgmentTowerEntity.this.f_21342_ instanceof DirectMoveControl) {
                ((DirectMoveControl) NeonJudgmentTowerEntity.this.f_21342_).reset();
            }
            super.m_8041_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            if (target == null) return;

            // Re-reads the target position every update, so the control always heads for where the
            // target is now.
            NeonJudgmentTowerEntity.this.directTargetPos = target.m_20182_();
            ((DirectMoveControl) NeonJudgmentTowerEntity.this.f_21342_).setMoveTo(NeonJudgmentTowerEntity.this.directTargetPos, MOVE_SPEED);
        }
    }

    /**
     * 视线跟随Goal
     */
    class LookAtTargetGoal extends Goal {
        public LookAtTargetGoal() {
            // Claims only LOOK, so it can run alongside DirectChaseGoal.
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (NeonJudgmentTowerEntity.this.getState() != STATE_PHASE_2) return false;
            if (NeonJudgmentTowerEntity.this.isAttacking || NeonJudgmentTowerEntity.this.skillState != 0) return false;

            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            // Starts within 64 and continues up to 100 on m_20280_ (8 and 10 squared); the gap
            // stops it from toggling at the edge.
            return NeonJudgmentTowerEntity.this.m_20280_(target) <= 64.0;
        }

        @Override
        public boolean m_8045_() {
            if (NeonJudgmentTowerEntity.this.getState() != STATE_PHASE_2) return false;
            if (NeonJudgmentTowerEntity.this.isAttacking || NeonJudgmentTowerEntity.this.skillState != 0) return false;

            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            return NeonJudgmentTowerEntity.this.m_20280_(target) <= 100.0;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            if (target == null) return;

            double dx = target.m_20185_() - NeonJudgmentTowerEntity.this.m_20185_();
            double dz = target.m_20189_() - NeonJudgmentTowerEntity.this.m_20189_();
            double dy = target.m_20188_() - NeonJudgmentTowerEntity.this.m_20188_();

            // Yaw is atan2 in degrees minus 90: a target along +z (dx 0, dz 1) gives 90 - 90 = 0,
            // and one along +x gives 0 - 90 = -90.
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
            // Negative when the target's m_20188_ height is above the tower's: dy 3 over a
            // horizontal 4 gives -atan2(3, 4), about -36.9 degrees.
            float targetPitch = (float) (-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);

            // Only the f_20885_ and f_20886_ yaw pair and the pitch are written here; the other
            // rotation fields are left to faceTarget and DirectMoveControl.
            NeonJudgmentTowerEntity.this.f_20885_ = targetYaw;
            NeonJudgmentTowerEntity.this.f_20886_ = targetYaw;
            NeonJudgmentTowerEntity.this.m_146926_(targetPitch);
            NeonJudgmentTowerEntity.this.f_19860_ = targetPitch;
        }
    }

    /**
     * 攻击Goal（仅近战）
     */
    class TowerAttackGoal extends Goal {
        /**
         * Sets no flags, so it blocks no other goal by flag; the chase and look goals stand down
         * on their own by checking isAttacking.
         */
        @Override
        public boolean m_8036_() {
            if (NeonJudgmentTowerEntity.this.getState() != STATE_PHASE_2) return false;
            if (NeonJudgmentTowerEntity.this.isAttacking) return false;
            if (NeonJudgmentTowerEntity.this.attackCooldown > 0) return false;
            if (NeonJudgmentTowerEntity.this.skillState != 0) return false;

            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            if (target instanceof Player) {
                Player player = (Player) target;
                if (player.m_7500_() || player.m_5833_()) return false;
            }

            // At or below 256.0, the complement of the DirectChaseGoal start bound.
            return NeonJudgmentTowerEntity.this.m_20280_(target) <= 256.0;
        }

        @Override
        public boolean m_8045_() {
            // Lasts exactly as long as the attack; the goal ends when endAttack clears
            // isAttacking.
            return NeonJudgmentTowerEntity.this.isAttacking;
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            LivingEntity target = NeonJudgmentTowerEntity.this.m_5448_();
            // startAttack re-checks its own guards and may return without starting; isAttacking
            // then stays false and the goal ends at its next continue check.
            if (target != null) {
                NeonJudgmentTowerEntity.this.startAttack(target);
            }
        }

        @Override
        public boolean m_183429_() {
            return true;
        }
    }

    /**
     * 直接移动控制器
     */
    class DirectMoveControl extends MoveControl {
        /**
         * The goal's position is kept here. m_8126_ moves the tower only when this is non-null and
         * the operation is MOVE_TO.
         */
        private Vec3 targetPosition = null;
        private double speed = 1.0;

        public DirectMoveControl(Mob mob) {
            super(mob);
        }

        public void setMoveTo(Vec3 pos, double speed) {
            // Only stores values; the motion itself is produced in m_8126_.
            this.targetPosition = pos;
            this.speed = speed;
            this.f_24981_ = MoveControl.Operation.MOVE_TO;
        }

        public void reset() {
            // Switches to WAIT and drops the target, then writes 0 through m_7910_, zero x and z
            // through m_20334_ while keeping the current middle component, and 0 to f_20900_ and
            // f_20902_. The same four-write stop recurs throughout this class.
            this.targetPosition = null;
            this.f_24981_ = MoveControl.Operation.WAIT;
            this.f_24974_.m_7910_(0.0f);
            this.f_24974_.m_20334_(0, this.f_24974_.m_20184_().f_82480_, 0);
            this.f_24974_.f_20900_ = 0;
            this.f_24974_.f_20902_ = 0;
        }

        @Override
        public void m_8126_() {
            // Stages 0 and 1 stop first, then any attack or skill, and only after those checks can
            // a stored MOVE_TO target produce motion.
            int state = NeonJudgmentTowerEntity.this.getState();
            if (state == STATE_INITIAL || state == STATE_CHANGING) {
                this.f_24974_.m_7910_(0.0f);
                this.f_24974_.m_20334_(0, this.f_24974_.m_20184_().f_82480_, 0);
                this.f_24974_.f_20900_ = 0;
                this.f_24974_.f_20902_ = 0;
                return;
            }

            if (NeonJudgmentTowerEntity.this.isAttacking || NeonJudgmentTowerEntity.this.skillState != 0) {
                this.f_24974_.m_7910_(0.0f);
                this.f_24974_.m_20334_(0, this.f_24974_.m_20184_().f_82480_, 0);
                this.f_24974_.f_20900_ = 0;
                this.f_24974_.f_20902_ = 0;
                return;
            }

            // With no target, after reset or before the first setMoveTo, the control keeps
            // stopping on every call.
            if (this.f_24981_ == MoveControl.Operation.MOVE_TO && this.targetPosition != null) {
                this.moveTowardsTarget();
            } else {
                this.f_24974_.m_7910_(0.0f);
                this.f_24974_.m_20334_(0, this.f_24974_.m_20184_().f_82480_, 0);
                this.f_24974_.f_20900_ = 0;
                this.f_24974_.f_20902_ = 0;
            }
        }

        private void moveTowardsTarget() {
            // Works in x and z only; the target's height is ignored.
            double dx = this.targetPosition.f_82479_ - this.f_24974_.m_20185_();
            double dz = this.targetPosition.f_82481_ - this.f_24974_.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);

            // Within 0.5 horizontally it stops but stays in MOVE_TO, so it resumes as soon as the
            // target moves away.
            if (distance < 0.5) {
                this.f_24974_.m_7910_(0.0f);
                this.f_24974_.m_20334_(0, this.f_24974_.m_20184_().f_82480_, 0);
                this.f_24974_.f_20900_ = 0;
                this.f_24974_.f_20902_ = 0;
                return;
            }

            // Normalising makes the step length independent of the distance.
            dx /= distance;
            dz /= distance;

            // Uses the same yaw formula as LookAtTargetGoal: a target 3 along +x and 4 along +z
            // normalises to (0.6, 0.8), giving atan2(0.8, 0.6) = 53.13 - 90 = -36.87 degrees.
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
            // Every rotation field gets the same value, so body, head and the stored previous
            // values agree.
            this.f_24974_.f_20883_ = targetYaw;
            this.f_24974_.f_20884_ = targetYaw;
            this.f_24974_.m_146922_(targetYaw);
            this.f_24974_.f_19859_ = targetYaw;
            this.f_24974_.f_20885_ = targetYaw;
            this.f_24974_.f_20886_ = targetYaw;

            // The step is the attribute times speed: 0.30 × 2.2 = 0.66, so the direction above
            // yields x 0.396 and z 0.528, with the middle component kept.
            float targetSpeed = (float) (this.f_24974_.m_21133_(Attributes.f_22279_) * this.speed);
            this.f_24974_.m_7910_(targetSpeed);
            this.f_24974_.m_20334_(dx * targetSpeed, this.f_24974_.m_20184_().f_82480_, dz * targetSpeed);
            this.f_24974_.f_20900_ = 0;
            this.f_24974_.f_20902_ = targetSpeed;
        }
    }

    /**
     * 开始攻击（仅近战）
     */
    public void startAttack(LivingEntity target) {
        // Refuses while an attack runs, during cooldown, during a skill, or when
        // m_9236_().f_46443_ is set.
        if (isAttacking || attackCooldown > 0 || skillState != 0 || m_9236_().f_46443_) {
            return;
        }

        // Stops any chase first so no leftover motion carries into the locked attack.
        useDirectMovement = false;
        directTargetPos = null;
        if (f_21342_ instanceof DirectMoveControl) {
            ((DirectMoveControl)f_21342_).reset();
        }

        // faceTarget also stores lockedYRot, which is pushed to DATA_ATTACK_YAW below for the
        // per-update lock.
        faceTarget(target);

        isAttacking = true;
        // f_19797_ is the reference that every elapsed-time check in handleServerAttack subtracts
        // from.
        attackStartTick = f_19797_;
        hasDealtDamage = false;
        attackEndScheduled = false;
        movementLocked = true;

        f_19804_.m_135381_(DATA_ATTACKING, true);
        f_19804_.m_135381_(DATA_ATTACK_START_TICK, attackStartTick);
        f_19804_.m_135381_(DATA_ATTACK_YAW, lockedYRot);
    }

    /**
     * 结束攻击
     */
    private void endAttack() {
        // Sets the 5-update cooldown and attackEndScheduled so handleServerAttack stops timing
        // until the next start.
        if (m_9236_().f_46443_) return;
        if (!isAttacking) return;

        isAttacking = false;
        movementLocked = false;
        attackCooldown = ATTACK_COOLDOWN;
        attackEndScheduled = true;

        f_19804_.m_135381_(DATA_ATTACKING, false);
        f_19804_.m_135381_(DATA_ATTACK_START_TICK, 0);
    }

    /**
     * 面向目标
     */
    private void faceTarget(LivingEntity target) {
        // A null target leaves rotation and lockedYRot unchanged.
        if (target == null) return;

        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();

        // One yaw, with 0 for a target along +z, goes to every rotation field and to lockedYRot.
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
        m_146922_(targetYaw);
        f_19859_ = targetYaw;
        f_20885_ = targetYaw;
        f_20886_ = targetYaw;
        f_20883_ = targetYaw;
        f_20884_ = targetYaw;
        lockedYRot = targetYaw;
    }

    /**
     * 获取攻击区域（近战）
     */
    private AABB getAttackArea() {
        // Built from the m_146908_ angle in degrees: forward is (-sin, cos) and right is
        // (-forwardZ, forwardX).
        float bodyYaw = m_146908_();
        float rad = (float) Math.toRadians(bodyYaw);
        double forwardX = -Math.sin(rad);
        double forwardZ = Math.cos(rad);

        Vec3 forward = new Vec3(forwardX, 0, forwardZ).m_82541_();
        Vec3 right = new Vec3(-forwardZ, 0, forwardX).m_82541_();

        double length = ATTACK_RANGE_LENGTH;
        double width = ATTACK_RANGE_WIDTH / 2;
        double height = ATTACK_RANGE_HEIGHT / 2;

        double feetY = m_20186_();
        // The height range is feet ±6, so the box also reaches 6 below the tower's m_20186_
        // height.
        double minY = feetY - height;
        double maxY = feetY + height;

        Vec3 center = new Vec3(m_20185_(), 0, m_20189_());
        Vec3 forwardVec = forward.m_82490_(length);
        Vec3 rightVec = right.m_82490_(width);

        // Corners 0 and 1 lie 16 ahead at ±4 to the side, and corners 2 and 3 lie beside the
        // tower, so the rectangle reaches forward only. At yaw 0, forward is (0, 1) and right is
        // (-1, 0), so x runs from -4 to +4 and z from 0 to +16 relative to the tower.
        Vec3[] corners = new Vec3[4];
        corners[0] = center.m_82549_(forwardVec).m_82549_(rightVec);
        corners[1] = center.m_82549_(forwardVec).m_82546_(rightVec);
        corners[2] = center.m_82546_(rightVec);
        corners[3] = center.m_82549_(rightVec);

        // The corners are reduced to an axis-aligned box, so diagonal angles cover more than 16 by
        // 8: at yaw 45 the box spans about 17.0 in both x and z.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

        for (Vec3 corner : corners) {
            minX = Math.min(minX, corner.f_82479_);
            maxX = Math.max(maxX, corner.f_82479_);
            minZ = Math.min(minZ, corner.f_82481_);
            maxZ = Math.max(maxZ, corner.f_82481_);
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * 执行区域伤害
     */
    private boolean performAreaDamage() {
        AABB area = getAttackArea();
        // The filter drops this tower and every other tower; players with m_7500_ or m_5833_ are
        // skipped in the loop below.
        List<LivingEntity> targets = m_9236_().m_6443_(LivingEntity.class, area, entity -> {
            return entity != this && !(entity instanceof NeonJudgmentTowerEntity);
        });

        boolean hit = false;
        for (LivingEntity entity : targets) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
            }

            // Each remaining entity takes 55.0 through its own m_6469_, with a source built from
            // this tower.
            entity.m_6469_(m_269291_().m_269333_(this), 55.0F);

            Vec3 direction = entity.m_20182_().m_82546_(m_20182_()).m_82541_();
            // A push that is almost straight up or down (|y| above 0.9) is replaced by +x, because
            // flattening it would leave a near-zero vector to normalise.
            if (direction.f_82480_ > 0.9 || direction.f_82480_ < -0.9) {
                direction = new Vec3(1.0, 0.0, 0.0);
            }
            // Flattened and renormalised, then written through m_20256_ scaled to 3.0, with 0.5
            // added to its middle component afterwards, and f_19864_ set.
            direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
            entity.m_20256_(direction.m_82490_(3.0));
            entity.m_20256_(entity.m_20184_().m_82520_(0.0, 0.5, 0.0));
            entity.f_19864_ = true;

            hit = true;
        }

        // True when at least one entity was pushed.
        return hit;
    }

    // ========== 技能1逻辑（仅动画） ==========
    private void startSkill1() {
        // Uses the same guards as startAttack, but it writes no DATA_ATTACK_YAW, so the per-update
        // lock during a skill uses the yaw stored by the last attack.
        if (skillState != 0 || isAttacking || skillCooldown > 0 || m_9236_().f_46443_) {
            return;
        }

        useDirectMovement = false;
        directTargetPos = null;
        if (f_21342_ instanceof DirectMoveControl) {
            ((DirectMoveControl)f_21342_).reset();
        }

        LivingEntity target = m_5448_();
        if (target != null) {
            faceTarget(target);
        }

        skillState = 1;
        skillStartTick = f_19797_;
        skillLastTriggerTick = f_19797_;
        skillEndScheduled = false;
        movementLocked = true;

        f_19804_.m_135381_(DATA_SKILL_STATE, 1);
        f_19804_.m_135381_(DATA_SKILL_START_TICK, skillStartTick);
    }

    private void endSkill() {
        if (m_9236_().f_46443_) return;
        if (skillState == 0) return;

        // Adds the 500-update cooldown; skillEndScheduled stops the update method from calling
        // handleSkill.
        skillEndScheduled = true;
        skillState = 0;
        movementLocked = false;
        skillCooldown = SKILL_1_COOLDOWN;

        f_19804_.m_135381_(DATA_SKILL_STATE, 0);
        f_19804_.m_135381_(DATA_SKILL_START_TICK, 0);
    }

    private void handleSkill() {
        if (skillState != 1) return;

        // Worked case: a start at tick 1000 fires effects at 1035, 1045, 1055, 1065 and 1075 (75
        // is inclusive), five in all, and calls endSkill at 1095.
        int elapsedTicks = f_19797_ - skillStartTick;

        if (elapsedTicks >= SKILL_1_DURATION) {
            endSkill();
            return;
        }

        if (elapsedTicks >= SKILL_1_START_TIME && elapsedTicks <= SKILL_1_END_TIME) {
            int ticksSinceLastTrigger = f_19797_ - skillLastTriggerTick;
            if (ticksSinceLastTrigger >= SKILL_1_INTERVAL) {
                performSkillEffect();
                skillLastTriggerTick = f_19797_;
            }
        }
    }

    private void performSkillEffect() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
        }
    }
    // =========================================

    @Override
    public void m_8119_() {
        // super runs first. The branch where m_5776_ is false then handles cooldowns, one stage
        // handler, the attack timeline and the skill, in that order, so a stage change made by a
        // handler shows from the next update.
        super.m_8119_();

        if (!m_9236_().m_5776_()) {
            if (attackCooldown > 0) {
                attackCooldown--;
            }

            if (skillCooldown > 0) {
                skillCooldown--;
            }

            switch (getState()) {
                case STATE_INITIAL:
                    handleInitialState();
                    break;
                case STATE_CHANGING:
                    handleChangingState();
                    break;
                case STATE_PHASE_2:
                    handlePhase2State();
                    break;
            }

            // Runs in every stage; attacks start only in stage 2, and resetToInitial clears them,
            // so elsewhere it normally has nothing to time.
            handleServerAttack();

            if (skillState != 0 && !skillEndScheduled) {
                handleSkill();
            }
        }

        // Outside that branch: while an attack or skill runs, x and z motion are zeroed and every
        // rotation field is pinned to DATA_ATTACK_YAW on each update.
        if (movementLocked && (isAttacking || skillState != 0)) {
            m_20334_(0, m_20184_().f_82480_, 0);

            float lockedYaw = this.f_19804_.m_135370_(DATA_ATTACK_YAW);
            if (lockedYaw != 0.0f) {
                m_146922_(lockedYaw);
                f_19859_ = lockedYaw;
                f_20883_ = lockedYaw;
                f_20884_ = lockedYaw;
                f_20885_ = lockedYaw;
                f_20886_ = lockedYaw;
            }
        }
    }

    private void handleServerAttack() {
        // Adopts DATA_ATTACKING when it differs from isAttacking; a true value re-reads the start
        // tick and re-arms the single hit.
        boolean syncedAttacking = this.f_19804_.m_135370_(DATA_ATTACKING);

        if (syncedAttacking != isAttacking) {
            isAttacking = syncedAttacking;
            if (isAttacking) {
                attackStartTick = this.f_19804_.m_135370_(DATA_ATTACK_START_TICK);
                hasDealtDamage = false;
                attackEndScheduled = false;
            }
        }

        if (isAttacking && !attackEndScheduled) {
            // Worked case: an attack started at tick 200 hits at 208 (elapsed 8) and calls
            // endAttack at 218 (elapsed 18).
            int elapsedTicks = f_19797_ - attackStartTick;

            if (!hasDealtDamage && elapsedTicks >= ATTACK_HIT_TIME) {
                performAreaDamage();
                hasDealtDamage = true;
            }

            if (elapsedTicks >= ATTACK_DURATION) {
                endAttack();
            }
        }
    }

    private void handleInitialState() {
        // Runs every update in stage 0 to hold the tower still, and it keeps noTargetTimer at 0 so
        // stage 2 begins with a full timeout.
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);

        if (f_21342_ instanceof DirectMoveControl) {
            ((DirectMoveControl)f_21342_).reset();
        }
        useDirectMovement = false;
        directTargetPos = null;

        noTargetTimer = 0;
    }

    private void handleChangingState() {
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);

        if (f_21342_ instanceof DirectMoveControl) {
            ((DirectMoveControl)f_21342_).reset();
        }
        useDirectMovement = false;
        directTargetPos = null;

        // One increment per update, so stage 2 begins 160 updates after startChanging.
        this.changeTimer++;

        if (this.changeTimer >= CHANGE_DURATION) {
            this.setState(STATE_PHASE_2);
            this.changeTimer = 0;
            this.noTargetTimer = 0;
        }
    }

    private void handlePhase2State() {
        LivingEntity target = m_5448_();

        // A target is valid only when m_6084_ is true and it is not a Player with m_7500_ or
        // m_5833_; the chase and attack goals apply the same test.
        boolean hasValidTarget = false;
        if (target != null && target.m_6084_()) {
            hasValidTarget = true;
            if (target instanceof Player) {
                Player player = (Player) target;
                if (player.m_7500_() || player.m_5833_()) {
                    hasValidTarget = false;
                }
            }
        }

        if (hasValidTarget) {
            this.noTargetTimer = 0;
        } else {
            // Counts consecutive misses only: any valid update resets it, so 300 misses in a row
            // are needed.
            this.noTargetTimer++;

            if (this.noTargetTimer >= NO_TARGET_TIMEOUT) {
                resetToInitial();
            }
        }
    }

    /**
     * Returns to stage 0 and clears target, navigation, chase state and any running attack or
     * skill; both cooldowns keep their values.
     */
    private void resetToInitial() {
        this.setState(STATE_INITIAL);
        this.noTargetTimer = 0;
        this.changeTimer = 0;

        m_6710_(null);
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);

        if (f_21342_ instanceof DirectMoveControl) {
            ((DirectMoveControl)f_21342_).reset();
        }
        useDirectMovement = false;
        directTargetPos = null;

        // Cancels without endAttack or endSkill, so no cooldown is added and no pending hit is
        // made.
        if (isAttacking) {
            isAttacking = false;
            movementLocked = false;
            attackEndScheduled = true;
            f_19804_.m_135381_(DATA_ATTACKING, false);
        }

        if (skillState != 0) {
            skillState = 0;
            movementLocked = false;
            skillEndScheduled = true;
            f_19804_.m_135381_(DATA_SKILL_STATE, 0);
        }
    }

    private void startChanging() {
        // Acts only from stage 0; m_6469_ never calls it in stage 1, so the countdown is never
        // restarted.
        if (this.getState() == STATE_INITIAL) {
            this.setState(STATE_CHANGING);
            this.changeTimer = 0;
            this.noTargetTimer = 0;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // In stage 0, a hit whose m_7639_ is a LivingEntity starts the transition and targets the
        // attacker, unless it is a Player with m_7500_; the hit itself is refused.
        if (this.getState() == STATE_INITIAL) {
            if (source.m_7639_() instanceof LivingEntity attacker) {
                startChanging();

                if (!(attacker instanceof Player) || !((Player)attacker).m_7500_()) {
                    m_6710_(attacker);
                }
            }
            // Also reached when m_7639_ is not a LivingEntity; such damage neither wakes the tower
            // nor hurts it.
            return false;
        }

        // Only stage 2 passes damage to super; stage 1 falls through to false, so the tower is
        // immune for the whole 160-update transition.
        if (this.getState() == STATE_PHASE_2) {
            if (source.m_7639_() instanceof LivingEntity attacker) {
                if (!(attacker instanceof Player) || !((Player)attacker).m_7500_()) {
                    m_6710_(attacker);
                }
            }
            return super.m_6469_(source, amount);
        }

        return false;
    }

    @Override
    public void m_8107_() {
        // After super, stages 0 and 1 zero x and z motion again so a dormant tower stays put.
        super.m_8107_();

        int state = this.getState();
        if (state == STATE_INITIAL || state == STATE_CHANGING) {
            m_20334_(0, m_20184_().f_82480_, 0);
        }

        // While m_20069_ is true, 0.05 is taken off the middle component until it is -0.1 or
        // lower: 0 becomes -0.05, then -0.1, then it stops.
        if (m_20069_() && m_20184_().f_82480_ > -0.1) {
            m_20256_(m_20184_().m_82520_(0.0, -0.05, 0.0));
        }
    }

    /**
     * The stage exists only in synced data; no separate field holds it.
     */
    private int getState() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private void setState(int state) {
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    public boolean isInitial() {
        return this.getState() == STATE_INITIAL;
    }

    public boolean isChanging() {
        return this.getState() == STATE_CHANGING;
    }

    public boolean isPhase2() {
        return this.getState() == STATE_PHASE_2;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 5-tick transition picks the clip from synced values. Stage 0 plays
        // idle_1 and stage 1 plays change. Otherwise attack comes first, then skill, then the move
        // or idle_2 clip chosen by isActuallyMoving.
        controllers.add(new AnimationController<>(this, "base_controller", 5, state -> {
            int currentState = this.getState();
            boolean syncedAttacking = this.f_19804_.m_135370_(DATA_ATTACKING);
            int syncedSkillState = this.f_19804_.m_135370_(DATA_SKILL_STATE);

            switch (currentState) {
                case STATE_INITIAL:
                    return state.setAndContinue(IDLE_1_ANIM);

                case STATE_CHANGING:
                    if (!state.isCurrentAnimation(CHANGE_ANIM)) {
                        state.setAnimation(CHANGE_ANIM);
                    }
                    return PlayState.CONTINUE;

                default:
                    if (syncedAttacking) {
                        return state.setAndContinue(ATTACK_ANIM);
                    }

                    if (syncedSkillState == 1) {
                        return state.setAndContinue(SKILL_1_ANIM);
                    }

                    boolean isMoving = isActuallyMoving();

                    if (isMoving) {
                        return state.setAndContinue(MOVE_2_ANIM);
                    } else {
                        return state.setAndContinue(IDLE_2_ANIM);
                    }
            }
        }));
    }

    /**
     * Compares x and z with f_19854_ and f_19856_: a squared change above 0.0001 (0.01 blocks)
     * counts as moving. It always returns false outside stage 2 or while an attack or skill runs.
     */
    private boolean isActuallyMoving() {
        if (this.getState() != STATE_PHASE_2) return false;
        if (isAttacking || skillState != 0) return false;

        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        return dx * dx + dz * dz > 0.0001;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * False in stages 0 and 1; otherwise super's answer.
     */
    @Override
    public boolean m_6094_() {
        int state = this.getState();
        if (state == STATE_INITIAL || state == STATE_CHANGING) {
            return false;
        }
        return super.m_6094_();
    }

    /**
     * Skipped entirely in stages 0 and 1.
     */
    @Override
    protected void m_6138_() {
        int state = getState();
        if (state == STATE_INITIAL || state == STATE_CHANGING) {
            return;
        }
        super.m_6138_();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public float m_274421_() {
        return 6.0F;
    }

    @Override
    public boolean m_142391_() {
        return true;
    }

    @Override
    public boolean m_21532_() {
        return true;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    public boolean m_7341_(Entity entity) {
        return false;
    }

    /**
     * Only the stage is written; m_7378_ rebuilds every timer, flag and cooldown from scratch.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_("SavedState", getState());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);

        // A saved stage 2 loads as stage 0, so a reloaded tower must be woken again. A saved stage
        // 1 restarts its full 160-update countdown because changeTimer is reset below.
        int savedState = compound.m_128451_("SavedState");
        if (savedState == STATE_PHASE_2) {
            setState(STATE_INITIAL);
        } else {
            setState(savedState);
        }

        changeTimer = 0;
        noTargetTimer = 0;
        useDirectMovement = false;
        directTargetPos = null;

        isAttacking = false;
        attackCooldown = 0;
        attackEndScheduled = true;
        hasDealtDamage = false;

        skillState = 0;
        skillCooldown = 0;
        skillEndScheduled = true;

        movementLocked = false;

        // Clearing the synced values along with the local fields keeps handleServerAttack from
        // adopting a stale attack.
        f_19804_.m_135381_(DATA_ATTACKING, false);
        f_19804_.m_135381_(DATA_ATTACK_START_TICK, 0);
        f_19804_.m_135381_(DATA_SKILL_STATE, 0);
        f_19804_.m_135381_(DATA_SKILL_START_TICK, 0);

        // Stages 0 and 1 also stop navigation and the move control at once instead of waiting for
        // the next stage handler.
        int state = getState();
        if (state == STATE_INITIAL || state == STATE_CHANGING) {
            m_21573_().m_26573_();
            if (f_21342_ instanceof DirectMoveControl) {
                ((DirectMoveControl)f_21342_).reset();
            }
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    @Override
    public void m_6842_(boolean invisible) {
        // The argument is ignored; super always receives false.
        super.m_6842_(false);
    }

    @Override
    public boolean m_20177_(Player player) {
        return false;
    }

    @Override
    public void m_20254_(int seconds) {
        // The seconds value is dropped, and m_7311_ receives 0.
        m_7311_(0);
    }

    @Override
    public void m_7311_(int ticks) {
        // Whatever count is passed, super receives 0.
        super.m_7311_(0);
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_20095_() {
        super.m_20095_();
        // After super, the m_7311_ value is forced back to 0.
        m_7311_(0);
    }

    @Override
    public int m_20094_() {
        return 0;
    }

    @Override
    public int m_146888_() {
        return 0;
    }

    @Override
    public boolean m_146890_() {
        return false;
    }
}
