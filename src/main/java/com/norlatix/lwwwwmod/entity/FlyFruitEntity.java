/*
 * Defines a hovering creature that trails a living target and, once commanded, flies briefly,
 * drops one resin projectile and removes itself. setFollowTarget supplies the target and a random
 * hover height, and each server update steers toward that point until startAttack is called.
 * startAttack flies toward a tree target if one is given, or in a random direction if not, and
 * handleCommandFlying steers that flight. When the flight ends, startImmediateAttack begins an
 * attack whose timer drops resin and then discards the entity. Most of this state lives in synced
 * entity data, so client animation controllers and particles follow the server, and it is written
 * to and read from NBT apart from the two target references.
 */
package com.norlatix.lwwwwmod.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class FlyFruitEntity extends Animal implements GeoEntity {

    /**
     * Per-instance GeckoLib animation state, returned by getAnimatableInstanceCache so the two
     * controllers registered below can keep their progress.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 动画定义
    public static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    /**
     * The attack clip is built with thenPlay, so it runs once, while the idle and fly clips loop.
     * The attack phase lasts 45 server updates before the entity is discarded.
     */
    public static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    public static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("fly");

    // 数据同步
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts updates since startImmediateAttack reset it to 0. At 15 the resin is dropped, and at
     * 45 or more the entity is removed.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TIMER =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Counts updates since spawn and is compared with maxLifetime. It is held level during command
     * flight, so only uncommanded followers can time out.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFETIME =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set right after dropResin and cleared by startImmediateAttack. Together with the exact check
     * for 15, it allows one resin per attack, including after a reload part-way through.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_DROPPED_RESIN =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Extra height above the top of the follow target's bounding box. It defaults to 4.5 and is
     * re-rolled by setFollowTarget.
     */
    private static final EntityDataAccessor<Float> DATA_HOVER_HEIGHT =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135029_);

    // 命令飞行数据
    private static final EntityDataAccessor<Boolean> DATA_IS_COMMAND_FLYING =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts up from 0 in each command flight. The flight ends once it reaches
     * DATA_COMMAND_FLY_DURATION.
     */
    private static final EntityDataAccessor<Integer> DATA_COMMAND_FLY_TIMER =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Length of the current flight in updates. It is drawn when the flight starts.
     */
    private static final EntityDataAccessor<Integer> DATA_COMMAND_FLY_DURATION =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135028_);

    // 标记是否已经被玩家命令过
    private static final EntityDataAccessor<Boolean> DATA_HAS_BEEN_COMMANDED =
            SynchedEntityData.m_135353_(FlyFruitEntity.class, EntityDataSerializers.f_135035_);

    // 内部字段
    private LivingEntity followTarget;
    /**
     * Timeout in updates. It applies only while neither hasStartedAttack nor
     * DATA_HAS_BEEN_COMMANDED is set.
     */
    private int maxLifetime = 600; // 30秒
    /**
     * A plain field, not synced, so only the server copy affects the update logic. It is saved to
     * NBT separately from the synced flags.
     */
    private boolean hasStartedAttack = false; // 是否已经开始攻击

    // 命令飞行方向
    private Vec3 commandFlyDirection = Vec3.f_82478_;

    // 攻击目标树（如果有）
    private LivingEntity treeTarget;

    /**
     * The fly-timer value at the last re-aim. Re-aiming happens once the timer is 10 or more past
     * it.
     */
    private int lastDirectionUpdate = 0;

    public FlyFruitEntity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        this.m_21557_(false);
        this.m_20242_(true);
    }

    /**
     * Starts from the base Mob attribute set and overrides three values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22280_, 0.6D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(DATA_LIFETIME, 0);
        this.f_19804_.m_135372_(DATA_HAS_DROPPED_RESIN, false);
        // A hover height of 4.5 is used until setFollowTarget rolls a new value.
        this.f_19804_.m_135372_(DATA_HOVER_HEIGHT, 4.5f);
        this.f_19804_.m_135372_(DATA_IS_COMMAND_FLYING, false);
        this.f_19804_.m_135372_(DATA_COMMAND_FLY_TIMER, 0);
        this.f_19804_.m_135372_(DATA_COMMAND_FLY_DURATION, 0);
        this.f_19804_.m_135372_(DATA_HAS_BEEN_COMMANDED, false);
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    public void setFollowTarget(LivingEntity target) {
        this.followTarget = target;
        // The height is 3 plus three times a random float, so a draw of 0.5 gives 4.5.
        float hoverHeight = 3.0f + this.f_19796_.m_188501_() * 3.0f;
        this.f_19804_.m_135381_(DATA_HOVER_HEIGHT, hoverHeight);
    }

    public void startAttack(LivingEntity treeTarget) {
        // Only the first call per entity has any effect, because the flag is set before any flight
        // begins and is also saved.
        if (this.f_19804_.m_135370_(DATA_HAS_BEEN_COMMANDED)) return;

        this.f_19804_.m_135381_(DATA_HAS_BEEN_COMMANDED, true);
        this.treeTarget = treeTarget;

        // 如果有目标树，使用命令飞行；如果没有，使用随机飞行
        if (treeTarget != null) {
            // A non-null tree makes the flight aim horizontally at that tree and re-aim every 10
            // updates.
            startCommandFlying();
        } else {
            startRandomMoveFlying();
        }
    }

    // 随机移动飞行
    private void startRandomMoveFlying() {
        // Both guards keep a running flight or attack from being restarted and having its timer
        // reset.
        if (this.f_19804_.m_135370_(DATA_IS_COMMAND_FLYING)) return;
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) return;

        this.f_19804_.m_135381_(DATA_IS_COMMAND_FLYING, true);
        this.f_19804_.m_135381_(DATA_COMMAND_FLY_TIMER, 0);
        this.lastDirectionUpdate = 0;

        // 强制随机飞行时间为1-3秒（无树场景）
        int flyDuration = 20 + this.f_19796_.m_188503_(40); // 1-3秒
        this.f_19804_.m_135381_(DATA_COMMAND_FLY_DURATION, flyDuration);

        // 设置随机初始方向
        updateRandomFlyDirection();
        // Setting this blocks the follow branch and the lifetime timeout in the update method.
        this.hasStartedAttack = true;
        
        // 播放飞行开始音效
        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_11691_, SoundSource.NEUTRAL,
                0.3f, 1.5f);
                
    }

    // 更新随机飞行方向
    private void updateRandomFlyDirection() {
        // 随机方向，但偏向水平飞行
        double randomAngle = this.f_19796_.m_188500_() * Math.PI * 2;
        double randomX = Math.cos(randomAngle);
        double randomZ = Math.sin(randomAngle);
        // The horizontal part has unit length and Y is scaled down to a quarter-unit range, so a
        // draw of 1.0 gives Y = 0.25 before normalizing. The path therefore stays mostly level.
        double randomY = (this.f_19796_.m_188500_() - 0.5) * 0.5; // 轻微的随机高度变化
        
        // The vector is normalized so the fixed speed of 0.4 in handleCommandFlying applies to the
        // whole vector.
        this.commandFlyDirection = new Vec3(randomX, randomY, randomZ).m_82541_();
    }

    // 命令飞行开始
    private void startCommandFlying() {
        if (this.f_19804_.m_135370_(DATA_IS_COMMAND_FLYING)) return;
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) return;

        this.f_19804_.m_135381_(DATA_IS_COMMAND_FLYING, true);
        this.f_19804_.m_135381_(DATA_COMMAND_FLY_TIMER, 0);
        // This resets together with the fly timer, so the first re-aim happens at flyTimer 10.
        this.lastDirectionUpdate = 0;

        // 飞行时间为1-3秒
        int flyDuration = 20 + this.f_19796_.m_188503_(40); // 1-3秒
        this.f_19804_.m_135381_(DATA_COMMAND_FLY_DURATION, flyDuration);

        // 设置初始方向（朝向树）
        updateFlyDirection();

        this.hasStartedAttack = true;

        // 播放飞行音效
        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_11691_, SoundSource.NEUTRAL,
                0.3f, 1.5f);

    }


    // 更新飞行方向
    private void updateFlyDirection() {
        // If the tree is null, commandFlyDirection keeps its previous value.
        if (treeTarget != null) {
            Vec3 targetPos = treeTarget.m_20182_();
            Vec3 currentPos = this.m_20182_();

            // 计算水平方向
            Vec3 horizontalDirection = new Vec3(
                    targetPos.f_82479_ - currentPos.f_82479_,
                    0,
                    targetPos.f_82481_ - currentPos.f_82481_
            ).m_82541_();

            this.commandFlyDirection = horizontalDirection;
        }
    }

    // 立即开始攻击
    private void startImmediateAttack() {
        // This prevents a second call from resetting the attack timer and the resin flag
        // mid-attack.
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) return;

        this.f_19804_.m_135381_(DATA_ATTACKING, true);
        this.f_19804_.m_135381_(DATA_ATTACK_TIMER, 0);
        // Clearing the flag lets this attack drop its resin at timer 15.
        this.f_19804_.m_135381_(DATA_HAS_DROPPED_RESIN, false);
        this.hasStartedAttack = true;

        // Velocity is zeroed so the entity stops where the flight ended for the whole attack.
        this.m_20256_(Vec3.f_82478_);

    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Both controllers use a 5-tick transition. Fly loops continuously alongside Main, which
        // switches between attack and idle.
        controllers.add(new AnimationController<>(this, "Main", 5, this::handleMainAnimations));
        controllers.add(new AnimationController<>(this, "Fly", 5, this::handleFlyAnimation));
    }

    private <E extends GeoAnimatable> PlayState handleMainAnimations(AnimationState<E> event) {
        // DATA_ATTACKING is synced, so client-side animation switches as soon as the server starts
        // an attack.
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
            event.getController().setAnimation(ATTACK_ANIM);
            return PlayState.CONTINUE;
        }

        event.getController().setAnimation(IDLE_ANIM);
        return PlayState.CONTINUE;
    }

    private <E extends GeoAnimatable> PlayState handleFlyAnimation(AnimationState<E> event) {
        event.getController().setAnimation(FLY_ANIM);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The counter is incremented on both sides. The server's writes to synced data are what
        // clients end up seeing.
        int lifetime = this.f_19804_.m_135370_(DATA_LIFETIME) + 1;
        this.f_19804_.m_135381_(DATA_LIFETIME, lifetime);

        // All movement, timers and removal run only on the server. The client only spawns
        // particles.
        if (!this.m_9236_().f_46443_) {
            // 命令飞行逻辑
            if (this.f_19804_.m_135370_(DATA_IS_COMMAND_FLYING)) {
                handleCommandFlying();
                // Returning here skips the attack and timeout checks during flight. The attack
                // timer first advances on the update after the flight ends.
                return;
            }
            // 正常跟随逻辑（只有在没有开始攻击时才执行）
            else if (this.followTarget != null && this.followTarget.m_6084_() && !hasStartedAttack
                    && !this.f_19804_.m_135370_(DATA_HAS_BEEN_COMMANDED)) {
                handleFollowLogic();
            }

            // 攻击逻辑
            if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
                int attackTimer = this.f_19804_.m_135370_(DATA_ATTACK_TIMER) + 1;
                this.f_19804_.m_135381_(DATA_ATTACK_TIMER, attackTimer);

                // For example, the timer goes 1, 2 … 15, and on the fifteenth update after the
                // attack starts one resin spawns.
                if (attackTimer == 15 && !this.f_19804_.m_135370_(DATA_HAS_DROPPED_RESIN)) {
                    dropResin();
                    this.f_19804_.m_135381_(DATA_HAS_DROPPED_RESIN, true);
                }

                // Removal happens 30 updates after the resin drop.
                if (attackTimer >= 45) {
                    this.m_146870_();
                    return;
                }
            }

            // 超时自动死亡（如果还没开始攻击）
            if (!hasStartedAttack && !this.f_19804_.m_135370_(DATA_HAS_BEEN_COMMANDED) && lifetime >= maxLifetime) {
                this.m_146870_();
                return;
            }
        }

        // 客户端粒子效果
        if (this.m_9236_().f_46443_ && this.f_19797_ % 3 == 0) {
            spawnFlyingParticles();
        }
    }

    // 处理命令飞行
    private void handleCommandFlying() {
        int flyTimer = this.f_19804_.m_135370_(DATA_COMMAND_FLY_TIMER) + 1;
        this.f_19804_.m_135381_(DATA_COMMAND_FLY_TIMER, flyTimer);

        int flyDuration = this.f_19804_.m_135370_(DATA_COMMAND_FLY_DURATION);
        
        // 减少生命时间，确保飞行阶段不会超时死亡
        int currentLifetime = this.f_19804_.m_135370_(DATA_LIFETIME);
        // This cancels the increment made in the update method. For example, lifetime 100 goes up
        // to 101 there and back to 100 here, so flight never counts toward the timeout.
        this.f_19804_.m_135381_(DATA_LIFETIME, Math.max(0, currentLifetime - 1));

        // 每10tick更新方向
        if (flyTimer - lastDirectionUpdate >= 10) {
            if (treeTarget != null) {
                updateFlyDirection();
            } else {
                // 如果没有树目标，就更新随机方向
                updateRandomFlyDirection();
            }
            lastDirectionUpdate = flyTimer;
        }

        // At 0.4 per update along a unit direction, a 45-update flight covers about 18 blocks.
        double flySpeed = 0.4;
        Vec3 movement = commandFlyDirection.m_82490_(flySpeed);

        this.m_20256_(movement);
        // The yaw comes from the negated atan2(x, z) of the movement, so the body faces the way it flies.
        this.m_146922_((float) -Math.toDegrees(Math.atan2(movement.f_82479_, movement.f_82481_)));
        this.f_19859_ = this.m_146908_();

        // 结束飞行，开始攻击
        if (flyTimer >= flyDuration) {
            this.f_19804_.m_135381_(DATA_IS_COMMAND_FLYING, false);
            startImmediateAttack();

            // 结束飞行音效
            this.m_9236_().m_5594_(null, this.m_20183_(),
                    SoundEvents.f_11741_, SoundSource.NEUTRAL,
                    0.4f, 1.2f);

        }

        // 飞行粒子效果
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnCommandFlyParticles(serverLevel);
        }
    }

    // 生成命令飞行粒子效果
    private void spawnCommandFlyParticles(ServerLevel serverLevel) {
        // 使用DustParticleOptions创建粒子
        Vector3f flyColor = new Vector3f(0.9f, 0.7f, 0.1f); // 金黄色
        DustParticleOptions flyParticle = new DustParticleOptions(flyColor, 1.0f);
        
        Vec3 pos = this.m_20182_();
        
        for (int i = 0; i < 3; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 0.8;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 0.8;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 0.8;
            
            // The trail point lies half a block behind the entity along its heading. Each of the
            // three particles is jittered by up to ±0.4 per axis.
            Vec3 trailPos = pos.m_82546_(commandFlyDirection.m_82490_(0.5));
            
            serverLevel.m_8767_(
                flyParticle,
                trailPos.f_82479_ + offsetX,
                trailPos.f_82480_ + offsetY,
                trailPos.f_82481_ + offsetZ,
                1,
                0, 0, 0, 0.03
            );
        }
    }

    private void handleFollowLogic() {
        // Returns with no change if the target is missing or no longer alive.
        if (this.followTarget == null || !this.followTarget.m_6084_()) {
            return;
        }

        float hoverHeight = this.f_19804_.m_135370_(DATA_HOVER_HEIGHT);
        // The goal point is hover height above the target's head, measured from its position plus
        // its bounding-box height.
        Vec3 targetPos = this.followTarget.m_20182_().m_82520_(0,
                this.followTarget.m_20206_() + hoverHeight, 0);

        Vec3 currentPos = this.m_20182_();
        double distance = currentPos.m_82554_(targetPos);

        // Beyond 5 blocks the entity jumps to the goal point with up to ±1 horizontal jitter and
        // zero velocity, instead of flying.
        if (distance > 5.0) {
            Vec3 teleportPos = targetPos.m_82520_(
                    (this.f_19796_.m_188500_() - 0.5) * 2,
                    0,
                    (this.f_19796_.m_188500_() - 0.5) * 2
            );

            this.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
            this.m_20256_(Vec3.f_82478_);
        } else if (distance > 1.0) {
            // Speed is proportional to distance but capped. For example, 1.5 blocks gives 0.12,
            // and anything over 1.875 blocks gives 0.15.
            double moveSpeed = Math.min(0.15, distance * 0.08);
            Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();

            Vec3 movement = direction.m_82490_(moveSpeed);
            this.m_20256_(movement);
        } else {
            // Within 1 block it bobs vertically with a sine of the tick count, with amplitude
            // 0.02.
            double floatSpeed = 0.02;
            double floatOffset = Math.sin(this.f_19797_ * 0.1) * floatSpeed;
            this.m_20334_(0, floatOffset, 0);
        }

        // The entity faces the follow target in every branch.
        this.m_21563_().m_24960_(this.followTarget, 30.0f, 30.0f);
    }

    private void dropResin() {
        if (this.m_9236_().f_46443_) return;

        // The resin type is looked up by id, and a null entity type or a null created entity ends
        // the drop with nothing spawned.
        EntityType<?> resinType = BuiltInRegistries.f_256780_.m_7745_(
                ResourceLocation.m_135820_("lwwwwmod:resin")
        );
        if (resinType == null) return;

        // The registered type must create a ThrowableProjectile, or this cast throws.
        ThrowableProjectile resin = (ThrowableProjectile) resinType.m_20615_(this.m_9236_());
        if (resin == null) return;

        Vec3 spawnPos = this.m_20182_();
        resin.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

        // The resin starts at the entity's position with a downward velocity of 0.3.
        resin.m_20334_(0, -0.3, 0);

        this.m_9236_().m_7967_(resin);

        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_12388_, SoundSource.NEUTRAL,
                0.5f, 1.0f);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnDropParticles(serverLevel, spawnPos);
        }
    }

    private void spawnFlyingParticles() {
        // Only the client spawns these particles. The update method already restricts the call to
        // the client every third update.
        if (this.m_9236_().f_46443_) {
            Vector3f leafColor = new Vector3f(0.3f, 0.7f, 0.2f);
            DustParticleOptions leafParticle = new DustParticleOptions(leafColor, 1.0f);
            
            Vec3 pos = this.m_20182_();

            for (int i = 0; i < 2; i++) {
                // Each of the two particles is offset by up to ±0.75 per axis around the entity.
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 1.5;
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * 1.5;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.5;

                this.m_9236_().m_7106_(
                    leafParticle,
                    pos.f_82479_ + offsetX,
                    pos.f_82480_ + offsetY,
                    pos.f_82481_ + offsetZ,
                    0, 0, 0
                );
            }
        }
    }

    private void spawnDropParticles(ServerLevel serverLevel, Vec3 spawnPos) {
        Vector3f resinColor = new Vector3f(0.8f, 0.6f, 0.2f);
        DustParticleOptions resinParticle = new DustParticleOptions(resinColor, 1.0f);
        
        // Eight particles are scattered up to ±0.5 per axis around the drop point, with a slight
        // downward drift.
        for (int i = 0; i < 8; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 1.0;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 1.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.0;

            serverLevel.m_8767_(
                    resinParticle,
                    spawnPos.f_82479_ + offsetX,
                    spawnPos.f_82480_ + offsetY,
                    spawnPos.f_82481_ + offsetZ,
                    1,
                    0, -0.1, 0, 0.05
            );
        }
    }

    // 工具方法
    public boolean hasStartedAttack() {
        // True once anything has begun: a command, a flight, an attack, or the local flag.
        return hasStartedAttack || this.f_19804_.m_135370_(DATA_HAS_BEEN_COMMANDED) ||
                this.f_19804_.m_135370_(DATA_IS_COMMAND_FLYING) ||
                this.f_19804_.m_135370_(DATA_ATTACKING);
    }

    public boolean canBeCommanded() {
        // This is exactly the negation of hasStartedAttack(), since it requires all four
        // conditions to be false.
        return !this.f_19804_.m_135370_(DATA_HAS_BEEN_COMMANDED) &&
                !this.f_19804_.m_135370_(DATA_IS_COMMAND_FLYING) &&
                !this.f_19804_.m_135370_(DATA_ATTACKING) &&
                !this.hasStartedAttack;
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // The follow and tree targets are not written. After a reload, followTarget is null so
        // following stops, and an unfinished flight re-aims randomly.
        compound.m_128405_("Lifetime", this.f_19804_.m_135370_(DATA_LIFETIME));
        compound.m_128379_("Attacking", this.f_19804_.m_135370_(DATA_ATTACKING));
        compound.m_128379_("HasDroppedResin", this.f_19804_.m_135370_(DATA_HAS_DROPPED_RESIN));
        compound.m_128350_("HoverHeight", this.f_19804_.m_135370_(DATA_HOVER_HEIGHT));
        compound.m_128379_("HasStartedAttack", this.hasStartedAttack);
        compound.m_128379_("IsCommandFlying", this.f_19804_.m_135370_(DATA_IS_COMMAND_FLYING));
        compound.m_128405_("CommandFlyTimer", this.f_19804_.m_135370_(DATA_COMMAND_FLY_TIMER));
        compound.m_128405_("CommandFlyDuration", this.f_19804_.m_135370_(DATA_COMMAND_FLY_DURATION));
        compound.m_128405_("LastDirectionUpdate", this.lastDirectionUpdate);
        compound.m_128347_("CommandFlyDirX", this.commandFlyDirection.f_82479_);
        compound.m_128347_("CommandFlyDirY", this.commandFlyDirection.f_82480_);
        compound.m_128347_("CommandFlyDirZ", this.commandFlyDirection.f_82481_);
        compound.m_128379_("HasBeenCommanded", this.f_19804_.m_135370_(DATA_HAS_BEEN_COMMANDED));
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Missing keys read back as 0 or false, so an entity saved without these keys starts as a
        // fresh, unattacked follower.
        this.f_19804_.m_135381_(DATA_LIFETIME, compound.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(DATA_ATTACKING, compound.m_128471_("Attacking"));
        this.f_19804_.m_135381_(DATA_HAS_DROPPED_RESIN, compound.m_128471_("HasDroppedResin"));
        this.f_19804_.m_135381_(DATA_HOVER_HEIGHT, compound.m_128457_("HoverHeight"));
        this.hasStartedAttack = compound.m_128471_("HasStartedAttack");
        this.f_19804_.m_135381_(DATA_IS_COMMAND_FLYING, compound.m_128471_("IsCommandFlying"));
        this.f_19804_.m_135381_(DATA_COMMAND_FLY_TIMER, compound.m_128451_("CommandFlyTimer"));
        this.f_19804_.m_135381_(DATA_COMMAND_FLY_DURATION, compound.m_128451_("CommandFlyDuration"));
        this.lastDirectionUpdate = compound.m_128451_("LastDirectionUpdate");

        double dirX = compound.m_128459_("CommandFlyDirX");
        double dirY = compound.m_128459_("CommandFlyDirY");
        double dirZ = compound.m_128459_("CommandFlyDirZ");
        // The direction was normalized when saved, so the flight keeps its 0.4 speed without
        // normalizing again.
        this.commandFlyDirection = new Vec3(dirX, dirY, dirZ);

        // The flag is overwritten only when the key exists. Otherwise the false value defined in
        // the synced-data setup remains.
        if (compound.m_128441_("HasBeenCommanded")) {
            this.f_19804_.m_135381_(DATA_HAS_BEEN_COMMANDED, compound.m_128471_("HasBeenCommanded"));
        }
    }

    public boolean m_35506_() {
        return false;
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }
}
