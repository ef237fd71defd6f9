/*
 * Defines a GeckoLib-animated hostile mob whose server side runs a tick-counted state machine for
 * two melee attacks and a one-time projectile skill. The client side learns of these states only
 * through three synced data values. startAttack checks canStartAttack and the current target, then
 * records the attack type locally and in DATA_ATTACK_TYPE. tickAttack counts ticks, deals damage
 * at fixed ticks, and hands off to endAttack, which clears the type and arms a cooldown. The skill
 * starts the first time a living, non-friendly target is set, and its used flag is saved. Clients
 * compare the synced values with the last ones they saw and trigger or stop the matching animation
 * controllers.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.effect.NeonAffinityEffectHelper;
import com.norlatix.lwwwwmod.entity.goal.NeonInfectedZombieAttackGoal;
import com.norlatix.lwwwwmod.entity.projectile.VirusParticleEntity;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonInfectedZombieEntity extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation ATTACK1_ANIMATION = RawAnimation.begin().then("attack1", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ATTACK2_ANIMATION = RawAnimation.begin().then("attack2", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SKILL1_ANIMATION = RawAnimation.begin().then("skill1", Animation.LoopType.PLAY_ONCE);

    /**
     * Tick timings read by tickAttack. Attack 1 hits at ticks 25 and 35 and ends at 50. Attack 2
     * hits at tick 15 and ends at 30. After either ends, ATTACK_COOLDOWN more ticks must pass
     * before canStartAttack allows a new one.
     */
    private static final int ATTACK1_DURATION = 50;
    private static final int ATTACK1_FIRST_HIT = 25;
    private static final int ATTACK1_SECOND_HIT = 35;
    private static final int ATTACK2_DURATION = 30;
    private static final int ATTACK2_HIT = 15;
    private static final int ATTACK_COOLDOWN = 10;

    /**
     * tickSkill throws VIRUS_COUNT projectiles once skillTicks reaches 10 and ends the cast at 30,
     * so the cast blocks attacks for 30 ticks.
     */
    private static final int SKILL_DURATION = 30;
    private static final int SKILL_THROW_TICK = 10;
    private static final int VIRUS_COUNT = 3;
    private static final float VIRUS_SPEED = 0.9F;
    private static final double VIRUS_HORIZONTAL_SPEED = 0.50;
    private static final double VIRUS_UPWARD_SPEED = 1.0;

    /**
     * The box extends this far from its center on every axis, giving a 3 by 3 by 3 cube.
     */
    private static final double ATTACK_BOX_HALF_SIZE = 1.5;
    /**
     * Stored squared so callers can compare against squared distances without a square root: 4.84
     * is 2.2 squared and 2.89 is 1.7 squared.
     */
    private static final double ATTACK_TRIGGER_DISTANCE_SQR = 4.84;
    private static final double ATTACK_HIT_DISTANCE_SQR = 2.89;

    public static final float ATTACK1_DAMAGE = 7.0F;
    public static final float ATTACK2_DAMAGE = 15.0F;

    /**
     * Registered in m_8097_ with defaults false, 0 and false. DATA_ATTACK_TYPE is 0 when idle and
     * 1 or 2 during an attack, and isAttacking and the client animation logic read it.
     */
    private static final EntityDataAccessor<Boolean> IS_MOVING =
            SynchedEntityData.m_135353_(NeonInfectedZombieEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE =
            SynchedEntityData.m_135353_(NeonInfectedZombieEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_CASTING_SKILL =
            SynchedEntityData.m_135353_(NeonInfectedZombieEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Server-side attack state. attackType mirrors DATA_ATTACK_TYPE and is what tickAttack
     * branches on. The two hit flags make each damage tick fire only once.
     */
    private int attackTicks = 0;
    private int attackType = 0;
    private int attackCooldown = 0;
    private boolean firstHitDone = false;
    private boolean secondHitDone = false;
    /**
     * Client-side copies of the last synced values seen, so animations are triggered on a change
     * rather than every tick.
     */
    private int lastSyncedAttackType = 0;

    private boolean castingSkill = false;
    private int skillTicks = 0;
    private boolean skillProjectilesThrown = false;
    /**
     * Written by m_7380_ and read back by m_7378_, so the first-target skill stays used after the
     * entity is saved and reloaded.
     */
    private boolean firstTargetSkillUsed = false;
    private boolean lastSyncedSkillCasting = false;
    private static final String NBT_FIRST_TARGET_SKILL_USED = "FirstTargetSkillUsed";

    /**
     * Horizontal position from the previous server tick, used by updateMovingState.
     * movingInitialized stops the first tick from comparing against the default zeros.
     */
    private double lastX;
    private double lastZ;
    private boolean movingInitialized = false;

    public NeonInfectedZombieEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 35.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0)
                // 关键：基础击退抵抗力设为 0
                .m_22268_(Attributes.f_22278_, 0.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every synced value must be defined here before the tick and animation code can read or
        // set it.
        this.f_19804_.m_135372_(IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
        this.f_19804_.m_135372_(DATA_CASTING_SKILL, false);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence, so the custom attack goal outranks strolling and looking
        // around, and only FloatGoal outranks it.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new NeonInfectedZombieAttackGoal(this, 1.0));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Retaliation against whoever hurt the mob comes first, then players, villagers and iron
        // golems in that order.
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        firstTargetSkillUsed = compound.m_128471_(NBT_FIRST_TARGET_SKILL_USED);
    }

    // ==================== 动画控制器 ====================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The base controller blends over 5 ticks and switches between the move and idle loops
        // from the synced IS_MOVING flag.
        controllers.add(new AnimationController<>(this, "base_controller", 5, state -> {
            state.setAnimation(this.f_19804_.m_135370_(IS_MOVING) ? MOVE_ANIMATION : IDLE_ANIMATION);
            return PlayState.CONTINUE;
        }));

        // The attack and skill controllers have a zero-tick blend and play only through
        // triggerAnim. Their predicates stop them once the synced value returns to idle.
        controllers.add(new AnimationController<>(this, "attack_controller", 0, this::attackPredicate)
                .triggerableAnim("attack1", ATTACK1_ANIMATION)
                .triggerableAnim("attack2", ATTACK2_ANIMATION));

        controllers.add(new AnimationController<>(this, "skill_controller", 0, this::skillPredicate)
                .triggerableAnim("skill1", SKILL1_ANIMATION));
    }

    private PlayState attackPredicate(AnimationState<NeonInfectedZombieEntity> state) {
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE) != 0 ? PlayState.CONTINUE : PlayState.STOP;
    }

    private PlayState skillPredicate(AnimationState<NeonInfectedZombieEntity> state) {
        return this.f_19804_.m_135370_(DATA_CASTING_SKILL) ? PlayState.CONTINUE : PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // ==================== Tick 逻辑 ====================

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Client branch: only watches synced values and drives animations, and never changes game
        // state.
        if (this.m_9236_().f_46443_) {
            int currentType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
            // For example, a sequence of 0, 1, 1, 0, 2 triggers attack1 once and attack2 once. The
            // idle 0 that endAttack sets between attacks lets the same type trigger again next
            // time.
            if (currentType != this.lastSyncedAttackType) {
                if (currentType == 1) {
                    this.triggerAnim("attack_controller", "attack1");
                } else if (currentType == 2) {
                    this.triggerAnim("attack_controller", "attack2");
                }
                this.lastSyncedAttackType = currentType;
            }

            boolean casting = this.f_19804_.m_135370_(DATA_CASTING_SKILL);
            if (casting != this.lastSyncedSkillCasting) {
                if (casting) {
                    this.triggerAnim("skill_controller", "skill1");
                } else {
                    // When casting turns false, the skill controller is stopped explicitly rather
                    // than left to finish its clip.
                    resetSkillAnimation();
                }
                this.lastSyncedSkillCasting = casting;
            }
        } else {
            // The cooldown is decremented before tickAttack runs. A cooldown of 10 set in
            // endAttack therefore reaches 0 ten ticks later, on the tick canStartAttack next
            // passes.
            if (this.attackCooldown > 0) this.attackCooldown--;
            if (this.isAttacking()) this.tickAttack();
            if (this.castingSkill) this.tickSkill();
            updateMovingState();
        }
    }

    private void updateMovingState() {
        // The first call only records the position, so IS_MOVING stays at its default for that
        // tick.
        if (!this.movingInitialized) {
            this.lastX = this.m_20185_();
            this.lastZ = this.m_20189_();
            this.movingInitialized = true;
            return;
        }

        double dx = this.m_20185_() - this.lastX;
        double dz = this.m_20189_() - this.lastZ;
        // The threshold is a squared distance, so the mob counts as moving above 0.01 blocks per
        // tick. For example, dx 0.008 and dz 0.006 give exactly 0.0001, which is not greater, so
        // the mob counts as still.
        boolean moving = dx * dx + dz * dz > 1.0E-4;

        // The flag is written only when it changes, which avoids resending an unchanged value
        // every tick.
        if (moving != this.f_19804_.m_135370_(IS_MOVING)) {
            this.f_19804_.m_135381_(IS_MOVING, moving);
        }

        this.lastX = this.m_20185_();
        this.lastZ = this.m_20189_();
    }

    private void resetSkillAnimation() {
        // The controller is looked up by name in this entity's animation manager. Nothing happens
        // if no manager exists yet for this id.
        AnimatableManager<GeoAnimatable> manager = this.getAnimatableInstanceCache().getManagerForId(this.m_19879_());
        if (manager == null) {
            return;
        }
        for (AnimationController<GeoAnimatable> controller : manager.getAnimationControllers().values()) {
            if ("skill_controller".equals(controller.getName())) {
                controller.stop();
                return;
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_(NBT_FIRST_TARGET_SKILL_USED, this.firstTargetSkillUsed);
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE) != 0;
    }

    public boolean canStartAttack() {
        // False on the client, when not alive, mid-attack, while casting, or during the cooldown.
        return !this.m_9236_().f_46443_ && this.m_6084_() && !this.isAttacking() && !this.castingSkill && this.attackCooldown <= 0;
    }

    @Override
    public void m_6710_(LivingEntity target) {
        super.m_6710_(target);
        // The skill is skipped for a null or dead target, and on every call after the first
        // successful one.
        if (this.m_9236_().f_46443_ || target == null || !target.m_6084_() || this.firstTargetSkillUsed) {
            return;
        }

        if (this.isFriendly(target)) {
            return;
        }

        // The flag is set before startSkill, so the one-time use is used up even if startSkill
        // returns early because a cast is already running.
        this.firstTargetSkillUsed = true;
        startSkill();
    }

    private void startSkill() {
        if (this.m_9236_().f_46443_ || this.castingSkill) {
            return;
        }

        this.castingSkill = true;
        this.skillTicks = 0;
        this.skillProjectilesThrown = false;
        this.f_19804_.m_135381_(DATA_CASTING_SKILL, true);
    }

    private void tickSkill() {
        this.skillTicks++;

        // The check uses >= together with a flag, so the throw happens exactly once per cast.
        if (!this.skillProjectilesThrown && this.skillTicks >= SKILL_THROW_TICK) {
            this.skillProjectilesThrown = true;
            throwVirusParticles();
        }

        // Ending the cast clears the synced flag, which makes clients stop the skill animation.
        if (this.skillTicks >= SKILL_DURATION) {
            this.castingSkill = false;
            this.skillTicks = 0;
            this.f_19804_.m_135381_(DATA_CASTING_SKILL, false);
        }
    }

    private void throwVirusParticles() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The projectiles, sound and particles all start from the center of the mob's bounding
        // box.
        Vec3 muzzle = this.m_20191_().m_82399_();
        double x = muzzle.f_82479_;
        double y = muzzle.f_82480_;
        double z = muzzle.f_82481_;
        float baseYaw = this.m_146908_();

        // The three projectiles are spaced 120 degrees apart, starting from the current yaw. With
        // yaw 0, i = 0 gives dx 0 and dz 0.5, and i = 1 gives 120 degrees, so dx is about -0.433
        // and dz -0.25. Each vector also gets an upward 1.0 and is passed with VIRUS_SPEED and
        // 0.0F.
        for (int i = 0; i < VIRUS_COUNT; i++) {
            double angle = Math.toRadians(baseYaw + i * 120.0);
            double dx = -Math.sin(angle) * VIRUS_HORIZONTAL_SPEED;
            double dz = Math.cos(angle) * VIRUS_HORIZONTAL_SPEED;
            VirusParticleEntity virus = new VirusParticleEntity(serverLevel, this);
            virus.m_6034_(x, y, z);
            virus.m_6686_(dx, VIRUS_UPWARD_SPEED, dz, VIRUS_SPEED, 0.0F);
            serverLevel.m_7967_(virus);
        }

        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_12558_, this.m_5720_(), 1.0F, 0.6F);
        serverLevel.m_8767_(ParticleInit.NEON_VIRUS_PARTICLE.get(), x, y, z, 12, 0.35, 0.35, 0.35, 0.02);
    }

    public int chooseAttackType(LivingEntity target) {
        // A player who passes isBlockingWithShield always gets attack 2. Any other target gets
        // attack 1 or 2 with an equal random chance.
        if (isBlockingWithShield(target)) {
            return 2;
        }
        return this.m_217043_().m_188499_() ? 1 : 2;
    }

    public static boolean isBlockingWithShield(LivingEntity target) {
        return target instanceof Player player
                && player.m_21254_()
                && player.m_21211_().m_150930_(Items.f_42740_);
    }

    public void startAttack(int type) {
        // Types other than 1 or 2 are ignored, as is any call that canStartAttack rejects.
        if (!this.canStartAttack() || (type != 1 && type != 2)) {
            return;
        }

        // A missing, dead or friendly target also cancels the attack before any state changes.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || this.isFriendly(target)) {
            return;
        }

        this.attackType = type;
        this.attackTicks = 0;
        this.firstHitDone = false;
        this.secondHitDone = false;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, type);

        // Only attack 2 plays an extra sound when it starts.
        if (type == 2) {
            this.m_5496_(SoundEvents.f_12316_, 0.8F, 0.75F);
        }
    }

    private void tickAttack() {
        this.attackTicks++;
        LivingEntity target = this.m_5448_();

        // The mob keeps turning toward a living target on every tick of the attack.
        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }

        // Each hit fires once, on the first tick its threshold is reached. The end check comes
        // last, so the final hit still lands if its tick equals the duration.
        if (this.attackType == 1) {
            if (!this.firstHitDone && this.attackTicks >= ATTACK1_FIRST_HIT) {
                this.firstHitDone = true;
                doAttack1Hit();
            }
            if (!this.secondHitDone && this.attackTicks >= ATTACK1_SECOND_HIT) {
                this.secondHitDone = true;
                doAttack1Hit();
            }
            if (this.attackTicks >= ATTACK1_DURATION) {
                endAttack();
            }
        } else if (this.attackType == 2) {
            if (!this.firstHitDone && this.attackTicks >= ATTACK2_HIT) {
                this.firstHitDone = true;
                doAttack2Hit();
            }
            if (this.attackTicks >= ATTACK2_DURATION) {
                endAttack();
            }
        }
    }

    /**
     * Resets every per-attack field and starts the cooldown. Clearing DATA_ATTACK_TYPE lets
     * clients retrigger animations and makes isAttacking false.
     */
    private void endAttack() {
        this.attackType = 0;
        this.attackTicks = 0;
        this.firstHitDone = false;
        this.secondHitDone = false;
        this.attackCooldown = ATTACK_COOLDOWN;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
    }

    /**
     * 攻击1 的单段范围伤害：只造成伤害，不额外处理击退
     */
    private void doAttack1Hit() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        AABB attackBox = this.createAttackBox();
        // Attack 1 is an area hit. Every living entity in the box that passes canHitWithAttack is
        // damaged, not just the current target.
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, attackBox, this::canHitWithAttack);

        for (LivingEntity entity : targets) {
            entity.f_19802_ = 0;
            NeonAffinityEffectHelper.applyZombieEffect(this, entity);
            // 直接造成伤害，不处理击退
            entity.m_6469_(this.m_269291_().m_269333_(this), 7.0F);
        }

        double cx = attackBox.m_82399_().f_82479_;
        double cy = attackBox.m_82399_().f_82480_;
        double cz = attackBox.m_82399_().f_82481_;
        serverLevel.m_6263_(null, cx, cy, cz, SoundEvents.f_12317_, this.m_5720_(), 1.0F, 0.8F);
    }

    /**
     * 攻击2 的单体伤害：只造成伤害，不额外处理击退
     */
    private void doAttack2Hit() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || this.isFriendly(target)) {
            return;
        }

        if (target instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) {
                return;
            }
        }

        AABB attackBox = this.createAttackBox();
        // Attack 2 hits only the current target, and only when that target's bounding box overlaps
        // the attack box.
        if (!attackBox.m_82381_(target.m_20191_())) {
            return;
        }

        DamageSource source = this.m_269291_().m_269333_(this);
        // Whether the player is blocking is worked out before the damage call, and that result is
        // used afterwards.
        boolean blocked = target instanceof Player player
                && player.m_21254_()
                && player.m_21211_().m_150930_(Items.f_42740_)
                && player.m_21275_(source);

        target.f_19802_ = 0;
        NeonAffinityEffectHelper.applyZombieEffect(this, target);
        // 直接造成伤害，不处理击退
        target.m_6469_(source, 15.0F);

        if (blocked && target instanceof Player player) {
            player.m_36384_(true);
        }

        serverLevel.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                12, 0.3, 0.4, 0.3, 0.1);
        serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12313_, this.m_5720_(), 1.0F, 0.8F);
    }

    private AABB createAttackBox() {
        double cx = this.m_20185_();
        // The cube is centered at half the mob's height. For example, a mob at y 64 with height 2
        // gets center 65 and a box spanning y 63.5 to 66.5.
        double cy = this.m_20186_() + this.m_20206_() * 0.5;
        double cz = this.m_20189_();
        return new AABB(cx - ATTACK_BOX_HALF_SIZE, cy - ATTACK_BOX_HALF_SIZE, cz - ATTACK_BOX_HALF_SIZE,
                cx + ATTACK_BOX_HALF_SIZE, cy + ATTACK_BOX_HALF_SIZE, cz + ATTACK_BOX_HALF_SIZE);
    }

    private boolean canHitWithAttack(LivingEntity entity) {
        // Rejects the mob itself, dead entities, players who fail m_7500_ or m_5833_, and friendly
        // entities.
        if (entity == this || !entity.m_6084_()) {
            return false;
        }
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        return !this.isFriendly(entity);
    }

    private boolean isFriendly(LivingEntity entity) {
        // Two entities count as friendly only when both have a neon affinity of at least 1.0. An
        // entity without the attribute counts as 0, so it is never friendly.
        if (getNeonAffinity(this) < 1.0) {
            return false;
        }
        return getNeonAffinity(entity) >= 1.0;
    }

    private static double getNeonAffinity(LivingEntity entity) {
        AttributeInstance attribute = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return attribute != null ? attribute.m_22135_() : 0.0;
    }

    /**
     * These distances are exposed to the attack goal, which is constructed with this mob.
     */
    public double getAttackTriggerDistanceSqr() {
        return ATTACK_TRIGGER_DISTANCE_SQR;
    }

    public double getAttackHitDistanceSqr() {
        return ATTACK_HIT_DISTANCE_SQR;
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12598_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12608_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12603_;
    }

    /**
     * Footsteps play at a fixed 0.15 volume and normal pitch, whatever the block.
     */
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12614_, 0.15F, 1.0F);
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }
}
