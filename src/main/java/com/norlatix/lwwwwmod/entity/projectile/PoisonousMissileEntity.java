/*
 * Defines a GeckoLib-animated throwable projectile with a very weak pull, whose model turns to
 * face its velocity and which keeps the angles from the previous update for interpolation. On the
 * side where f_46443_ is false it removes itself after more than MAX_AGE calls of m_8119_, or on
 * any hit in m_6532_. A living target takes the damage field. If that target already carries
 * MobEffects.f_19614_, the effect is swapped for MobEffects.f_19615_ with the same amplifier and
 * 200 more duration.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 中毒导弹实体 - 命中生物时造成伤害
 * 若目标已中毒，则移除中毒并施加持续时间更长的凋零效果
 */
public class PoisonousMissileEntity extends ThrowableProjectile implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts calls of m_8119_. It is incremented before the comparison with MAX_AGE, so removal
     * happens on the 201st call.
     */
    private int age = 0;
    private static final int MAX_AGE = 200;
    /**
     * Used unchanged as the m_6469_ amount on a living hit, and setDamage can change it at any
     * time.
     */
    private float damage = 3.0F;
    private int poisonDuration = 10;
    private int maxPoisonAmplifier = 4;

    // 动画
    public static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("fly");

    // 添加用于平滑渲染的previous rotation字段
    private float prevYRot;
    /**
     * Together with prevYRot, holds the angles as they were before the latest m_8119_ call, read
     * through getPrevYRot and getPrevXRot.
     */
    private float prevXRot;

    public PoisonousMissileEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
        // 初始化previous rotation
        this.prevYRot = this.m_146908_();
        // Seeding the previous angles with the current ones makes them match until the first
        // m_8119_ call.
        this.prevXRot = this.m_146909_();
    }

    public PoisonousMissileEntity(Level level, LivingEntity shooter) {
        super(EntityRegister.POISONOUS_MISSILE.get(), shooter, level);
        // 初始化previous rotation
        this.prevYRot = this.m_146908_();
        this.prevXRot = this.m_146909_();
        // Aligns the angles with the velocity present at construction. With a squared speed at or
        // below 0.001 the angles stay as they are.
        updateRotationFromMotion();
    }

    public PoisonousMissileEntity(Level level, double x, double y, double z) {
        super(EntityRegister.POISONOUS_MISSILE.get(), x, y, z, level);
        // 初始化previous rotation
        this.prevYRot = this.m_146908_();
        this.prevXRot = this.m_146909_();
        updateRotationFromMotion();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "Main", 5, state -> {
            return state.setAndContinue(FLY_ANIM);
        }));
    }

    @Override
    protected float m_7139_() {
        // One tenth of the 0.05 that ResinEntity documents as gravity, so the missile's path sags
        // far less.
        return 0.005f;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void m_8097_() {
        // 不需要定义额外的同步数据
    }

    /**
     * 根据运动方向更新旋转角度，确保模型朝向正确
     */
    private void updateRotationFromMotion() {
        Vec3 motion = this.m_20184_();
        // The threshold skips near-zero motion, keeping the last angles instead of taking atan2 of
        // tiny components.
        if (motion.m_82556_() > 0.001) {
            // 计算Y轴旋转（水平朝向）
            float yRot = (float)Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_));
            // 确保Y轴旋转在0-360度范围内
            while (yRot < 0) yRot += 360;
            while (yRot >= 360) yRot -= 360;

            // 计算X轴旋转（俯仰角）
            float xRot = (float)Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
            // Example: components f_82479_=0, f_82480_=1, f_82481_=1 give yRot atan2(0,1)=0,
            // horizontal length 1 and xRot -atan2(1,1)=-45. With f_82479_=-1 and f_82481_=0, yRot
            // is -90, which the loop turns into 270.
            xRot = -(float)Math.toDegrees(Math.atan2(motion.f_82480_, xRot)); // 注意负号，因为Minecraft的pitch是反向的

            this.m_146922_(yRot);
            this.m_146926_(xRot);
        }
    }

    @Override
    public void m_8119_() {
        // 保存当前角度作为previous值
        this.prevYRot = this.m_146908_();
        // Captured before super.m_8119_ and updateRotationFromMotion change the angles, so the
        // fields hold the previous call's values.
        this.prevXRot = this.m_146909_();

        super.m_8119_();
        age++;

        // 根据运动方向更新旋转角度
        updateRotationFromMotion();

        // 检查是否达到最大寿命
        if (age > MAX_AGE && !this.m_9236_().f_46443_) {
            // Removal runs only where f_46443_ is false; the other side keeps counting age.
            this.m_146870_();
            return;
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Every outcome, block hits included, ends in m_146870_, but only when f_46443_ is false;
        // otherwise the call does nothing.
        if (!this.m_9236_().f_46443_) {
            // 处理实体命中
            if (result.m_6662_() == HitResult.Type.ENTITY) {
                EntityHitResult entityResult = (EntityHitResult) result;
                Entity entity = entityResult.m_82443_();

                if (entity instanceof LivingEntity livingEntity) {
                    // 对目标造成伤害
                	livingEntity.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), this.damage);

                    // 检查目标是否已经有中毒效果
                    MobEffectInstance existingPoison = livingEntity.m_21124_(MobEffects.f_19614_);
                    // A target without f_19614_ just takes the damage and keeps its effects.
                    if (existingPoison != null) {
                        // 如果已经有中毒效果，移除中毒并施加更长时间的凋零效果
                        livingEntity.m_21195_(MobEffects.f_19614_);
                        int amplifier = existingPoison.m_19564_();
                        // Example: f_19614_ with amplifier 1 and 100 remaining duration becomes
                        // f_19615_ with amplifier 1 and duration 300.
                        int duration = existingPoison.m_19557_();

                        // 增加10秒(200 ticks)
                        int newDuration = duration + 200;

                        livingEntity.m_7292_(new MobEffectInstance(
                            MobEffects.f_19615_,
                            newDuration,
                            amplifier,
                            false,
                            true
                        ));
                    }
                }
            }

            // 撞到东西后立即消失
            this.m_146870_();
        }
    }

    // Getter和Setter方法

    /**
     * 获取上一tick的Y轴旋转角度（用于渲染插值）
     */
    public float getPrevYRot() {
        return prevYRot;
    }

    /**
     * 获取上一tick的X轴旋转角度（用于渲染插值）
     */
    public float getPrevXRot() {
        return prevXRot;
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public int getPoisonDuration() {
        return poisonDuration;
    }

    public void setPoisonDuration(int poisonDuration) {
        this.poisonDuration = poisonDuration;
    }

    public int getMaxPoisonAmplifier() {
        return maxPoisonAmplifier;
    }

    public void setMaxPoisonAmplifier(int maxPoisonAmplifier) {
        this.maxPoisonAmplifier = maxPoisonAmplifier;
    }
}
