/*
 * A projectile flies straight until f_19797_ reaches DURATION or it first hits a block, then
 * switches into a homing phase. In that phase it picks the nearest eligible living entity within
 * 10 blocks and steers toward it. It closes in when farther than 4 or nearer than 1.5, and
 * otherwise circles it on a shrinking horizontal orbit. Velocity is steered through the shared
 * targetDirection vector, which is blended a little toward the ideal heading on each update.
 * Timeouts and a random lifetime discard it, and entity hits deal damage and, while homing, stack
 * weakness and darkness.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DarkProjectileEntity extends ThrowableProjectile implements GeoEntity {
    // 基础属性
    private float damage = 6.0F;
    /**
     * Compared against f_19797_ in m_8119_; homing starts automatically once the counter reaches
     * 20, unless a block hit started it earlier.
     */
    private static final int DURATION = 20;

    // GeckoLib 动画缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // AI相关属性
    private boolean isHoming = false;
    /**
     * May be null: it is refreshed by selectTarget and cleared when line of sight is lost.
     */
    private LivingEntity target;
    /**
     * The f_19797_ value at homing start, used as the base for the 20-, 60- and 400-step windows.
     */
    private int homingStartTick = 0;
    private static final double HOMING_SPEED = 0.1;
    /**
     * Zero means not yet rolled; the first m_8119_ replaces it with a value from 300 to 600.
     */
    private int maxLifetime = 0;
    /**
     * Latched once and never cleared; it gates both the spin animation and the trail particles.
     */
    private boolean isLaunched = false;

    // 环绕运动参数
    private double orbitRadius = 3.0;
    /**
     * Radians, advanced by ORBIT_SPEED per orbit step, so one full circle takes about 126 orbit
     * steps (2π / 0.05 ≈ 125.7).
     */
    private double orbitAngle = 0.0;
    private static final double ORBIT_SPEED = 0.05;
    /**
     * Shrinking from 3.0 to the 1.0 floor takes 200 orbit steps.
     */
    private static final double RADIUS_DECREASE_RATE = 0.01;

    //时间限制参数
    private static final int MAX_HOMING_DURATION = 400;

    // 平滑移动参数
    private static final double SMOOTH_FACTOR = 0.1;
    /**
     * Kept across updates so each steering step turns it only 10% toward the ideal heading before
     * renormalizing.
     */
    private Vec3 targetDirection = Vec3.f_82478_;

    // 动画常量
    private static final RawAnimation SPIN_ANIM = RawAnimation.begin().thenLoop("dark_projectile.spin");

    public DarkProjectileEntity(EntityType<? extends ThrowableProjectile> type, Level world) {
        super(type, world);
        this.f_19794_ = true; // 禁用原版物理，使用自定义运动
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 makes the spin start without blending.
        controllers.add(new AnimationController<>(this, "spin_controller", 0, this::spinPredicate));
    }

    /**
     * The animation stops until the projectile has first moved, so a stationary projectile does
     * not spin.
     */
    private PlayState spinPredicate(AnimationState<DarkProjectileEntity> state) {
        if (isLaunched) {
            return state.setAndContinue(SPIN_ANIM);
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Casts a ray between the two entity positions against block colliders, ignoring fluids; a
     * MISS means no block lies in between.
     */
    private boolean canSee(Entity target) {
        HitResult hitResult = this.m_9236_().m_45547_(new ClipContext(
                this.m_20182_(), target.m_20182_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hitResult.m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public void m_8119_() {
        // Runs the base update first, so homing logic below overrides whatever velocity it leaves.
        super.m_8119_();

        // 更新发射状态
        if (!isLaunched && this.m_20184_().m_82556_() > 0.01) {
            isLaunched = true;
        }

        // 设置最大生存时间（15-30秒）
        if (maxLifetime == 0) {
            // m_188503_(301) yields 0 to 300, giving a lifetime of 300 to 600.
            maxLifetime = 300 + this.f_19796_.m_188503_(301);
        }

        // 寻敌
        if (!isHoming && this.f_19797_ >= DURATION) {
            startHoming();
        }

        // 环绕逻辑
        if (isHoming) {
            handleHomingPhase();
        }

        // 粒子效果
        addTrailParticles();

        updateLookDirection();
    }

    private void updateLookDirection() {
        // With no valid target, the rotation is left unchanged.
        if (target != null && target.m_6084_() && !target.m_213877_()) {
            // 计算目标位置
            Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0);
            Vec3 currentPos = this.m_20182_();

            // 计算方向向量
            double dx = targetPos.f_82479_ - currentPos.f_82479_;
            double dy = targetPos.f_82480_ - currentPos.f_82480_;
            double dz = targetPos.f_82481_ - currentPos.f_82481_;

            // 计算水平旋转角（Y轴）
            double horizontalDistance = Mth.m_14116_((float)(dx * dx + dz * dz));
            // atan2 is converted to degrees, minus 90; for a target straight along +z, atan2(1, 0)
            // gives 90°, so the yaw becomes 0.
            this.m_146922_((float)(Mth.m_14136_(dz, dx) * (180 / Math.PI)) - 90.0F);

            // 计算俯仰角（X轴）
            this.m_146926_((float)(-Mth.m_14136_(dy, horizontalDistance) * (180 / Math.PI)));

            // 更新旧旋转值（用于渲染插值）
            this.f_19859_ = this.m_146908_();
            this.f_19860_ = this.m_146909_();
        }
    }

    private void startHoming() {
        isHoming = true;
        homingStartTick = this.f_19797_;
        selectTarget();

        // 初始化环绕参数
        orbitAngle = 0.0;
        // Both callers check !isHoming first, so these resets happen once per projectile.
        orbitRadius = 3.0; // 初始环绕半径
    }

    private void handleHomingPhase() {
        // 检查目标有效性
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            selectTarget();
        } else {
            // 视线检测
            if (!canSee(target)) {
                target = null;
                selectTarget();
            }
        }

        if (target != null) {
            // Bands: above 4 approaches, above 1.5 up to 4 orbits, 1.5 or less approaches; for
            // example, 2.0 orbits.
            double distanceToTarget = this.m_20270_(target);

            // 控制在目标 1.5-4 格范围内
            if (distanceToTarget > 4.0) {
                // 距离太远，主动接近
                approachTarget();
            } else if (distanceToTarget > 1.5) {
                // 在环绕范围内，进行环绕运动
                performOrbitMotion();
            } else {
                // 距离太近，直接接近目标
                approachTarget();
            }

            // 检查环绕时间限制
            checkHomingTimeout();
        } else {
            // 找不到目标，自毁
            if (this.f_19797_ > homingStartTick + 20) {
                this.m_146870_();
            }
        }

        // 最大生存时间检查
        if (this.f_19797_ >= maxLifetime) {
            this.m_146870_();
        }
    }

    private void approachTarget() {
        // 平滑接近目标
        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 currentPos = this.m_20182_();

        Vec3 idealDirection = targetPos.m_82546_(currentPos).m_82541_();
        // Example: prior (1,0,0) and ideal (0,0,1) blend to (0.9,0,0.1), which normalizes to about
        // (0.994,0,0.110), a turn of roughly 6.3°.
        targetDirection = targetDirection.m_82490_(1 - SMOOTH_FACTOR)
                .m_82549_(idealDirection.m_82490_(SMOOTH_FACTOR))
                .m_82541_();

        // Sets speed to 0.1 per update; orbiting uses 0.08.
        this.m_20256_(targetDirection.m_82490_(HOMING_SPEED));
    }

    private void performOrbitMotion() {
        // 环绕运动
        orbitAngle += ORBIT_SPEED;
        orbitRadius = Math.max(1.0, orbitRadius - RADIUS_DECREASE_RATE); // 逐渐缩小环绕半径

        // 计算环绕位置
        double targetX = target.m_20185_();
        double targetY = target.m_20186_() + target.m_20206_() * 0.5;
        double targetZ = target.m_20189_();

        // 水平环绕
        double orbitX = targetX + orbitRadius * Math.cos(orbitAngle);
        // Y stays fixed at the target's mid-height, so the circle is flat.
        double orbitY = targetY; // 保持水平环绕
        double orbitZ = targetZ + orbitRadius * Math.sin(orbitAngle);

        // 平滑移动到环绕位置
        Vec3 idealDirection = new Vec3(orbitX, orbitY, orbitZ).m_82546_(this.m_20182_()).m_82541_();
        targetDirection = targetDirection.m_82490_(1 - SMOOTH_FACTOR)
                .m_82549_(idealDirection.m_82490_(SMOOTH_FACTOR))
                .m_82541_();

        this.m_20256_(targetDirection.m_82490_(HOMING_SPEED * 0.8));
    }

    private void checkHomingTimeout() {
        int homingDuration = this.f_19797_ - homingStartTick;
        if (homingDuration > MAX_HOMING_DURATION) {
            // 环绕时间超过限制，自毁
            this.m_146870_();
        }
    }

    private void addTrailParticles() {
        // Spawns only when f_46443_ is set and the projectile has launched.
        if (this.m_9236_().f_46443_ && isLaunched) {
            // 粒子效果
            if (this.f_19797_ % 3 != 0) return;

            double radius = 1.2;
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            // The vertical offset ranges from -0.75 to 0.75.
            double height = (this.f_19796_.m_188500_() - 0.5) * 1.5;

            double xOffset = radius * Math.cos(angle);
            double yOffset = height;
            double zOffset = radius * Math.sin(angle);

            Vec3 particlePos = this.m_20182_().m_82520_(xOffset, yOffset, zOffset);
            // Gives each particle a velocity of 0.05 pointing back at the projectile, so it drifts
            // inward.
            Vec3 toCenter = this.m_20182_().m_82546_(particlePos).m_82541_().m_82490_(0.05);

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123760_,
                    particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    toCenter.f_82479_, toCenter.f_82480_, toCenter.f_82481_
            );
        }
    }

    private void selectTarget() {
        // Searches the bounding box grown by 10, excluding the owner, dead entities, and players
        // with m_7500_ or m_5833_ set.
        List<LivingEntity> entities = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(10.0),
                e -> e != this.m_19749_()
                        && e.m_6084_()
                        && !(e instanceof Player player && (player.m_7500_() || player.m_5833_()))
        );

        // Picks the nearest by squared distance; an empty list leaves target null.
        Optional<LivingEntity> nearest = entities.stream()
                .min(Comparator.comparingDouble(e -> this.m_20280_(e)));

        this.target = nearest.orElse(null);
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Dispatches by hit type; a MISS does nothing.
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) result);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity entity = result.m_82443_();
        if (entity instanceof LivingEntity livingEntity) {
            // Credits the owner as attacker only when it is a LivingEntity, otherwise null.
            livingEntity.m_6469_(this.m_269291_().m_269299_(this,
                            this.m_19749_() instanceof LivingEntity ? (LivingEntity) this.m_19749_() : null),
                    damage);

            // Status effects apply only to hits made during the homing phase.
            if (isHoming) {
                applyWeaknessEffect(livingEntity);
                applyDarknessEffect(livingEntity);
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // A block hit before the timer starts homing early, with homingStartTick taken from the
        // hit.
        if (!isHoming) {
            // 只有在第一次碰撞且未达到寻敌阶段时才触发寻敌
            startHoming();
        } else {
            // 已经在寻敌阶段，检查时间限制
            if (this.f_19797_ < homingStartTick + 60) {
                // 在3秒内继续环绕，忽略碰撞
                if (this.m_9236_().f_46443_) {
                    Vec3 pos = result.m_82450_();
                    this.m_9236_().m_7106_(
                            ParticleTypes.f_123745_,
                            pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            0, 0.1, 0
                    );
                }
            } else {
                // 超过3秒，自毁
                this.m_146870_();
            }
        }
    }

    private void applyWeaknessEffect(LivingEntity entity) {
        // 创造模式保护
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return;
        }

        // 叠加效果
        MobEffectInstance existingEffect = entity.m_21124_(MobEffects.f_19613_);
        // Stacks onto remaining time: 80 remaining becomes 140, and no existing effect gives 100;
        // the amplifier is always 0.
        int duration = existingEffect != null ? existingEffect.m_19557_() + 60 : 100;
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 0, false, true));
    }

    private void applyDarknessEffect(LivingEntity entity) {
        // 创造模式免疫
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return;
        }

        // 叠加效果
        MobEffectInstance existingEffect = entity.m_21124_(MobEffects.f_216964_);
        // The same stacking with +40: 80 remaining becomes 120, and none gives 100.
        int duration = existingEffect != null ? existingEffect.m_19557_() + 40 : 100;
        entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, duration, 0, false, true, true));
    }
}
