/*
 * Implements a GeckoLib-animated shadow that mirrors a QueenPhase2Entity. create copies the
 * source's position and rotation, and setRelativePosition sets the offset it keeps. Each update
 * eases it toward that offset over the first 20 updates, then snaps to it, copying rotation and
 * swing state. Ordinary damage is refused; health falls only through absorbDamage. Every removal
 * path here goes through removeShadow, which tells the source through onShadowDied whether damage
 * killed it before discarding. It also leaves when the source is gone or dead, or when lifeTime
 * reaches maxLifeTime, and getAlpha fades it over the first and last 20 updates.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.init.ParticleInit;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class QueenShadowEntity extends PathfinderMob implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 生命周期
    private int lifeTime = 0;
    /**
     * Public and mutable; both the expiry check and getAlpha read it against lifeTime.
     */
    public int maxLifeTime = 1200; // 60秒

    // 源实体
    private QueenPhase2Entity sourceEntity;

    // 相对位置偏移（从源实体的中心）
    private double relativeX;
    private double relativeY;
    private double relativeZ;

    /**
     * Set only in absorbDamage; it is passed to onShadowDied and suppresses the fade sound.
     */
    private boolean killedByDamage = false;// 跟踪是否是被攻击杀死的

    /**
     * Only stored by create and read back through isDoubleShadow.
     */
    private boolean isDoubleShadow = false;

    /**
     * Advanced only on the client and used to thin out ambient particles.
     */
    private int particleTimer = 0;
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("dive_3");
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().thenLoop("move_3");
    /**
     * Looped for as long as the copied f_20911_ flag stays true.
     */
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenLoop("attack_3");

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 50.0D)  // 阴影自带血条，默认50血
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public QueenShadowEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    // 初始化时复制源实体的状态
    public static QueenShadowEntity create(Level level, QueenPhase2Entity source, boolean isDoubleShadow) {
        // The shadow is returned without being added to the level, so the caller must add it.
        QueenShadowEntity shadow = new QueenShadowEntity(EntityRegister.QUEEN_SHADOW.get(), level);
        shadow.sourceEntity = source;
        shadow.isDoubleShadow = isDoubleShadow;


        // 设置阴影自己的血条与 UI
        shadow.m_21051_(Attributes.f_22276_).m_22100_(50.0D);
        shadow.m_21153_(50.0F);

        // 直接复制源实体的位置和旋转
        shadow.m_20359_(source);
        shadow.m_146922_(source.m_146908_());
        shadow.m_146926_(source.m_146909_());
        shadow.f_20883_ = source.f_20883_;
        shadow.f_20885_ = source.f_20885_;
        return shadow;
    }

    public void setRelativePosition(double x, double y, double z) {
        this.relativeX = x;
        this.relativeY = y;
        this.relativeZ = z;
    }

    // 分身吸收伤害
    public void absorbDamage(float amount, DamageSource source) {
        // Example: at 50 health, three hits of 20 give 30, 10, then -10, and the third triggers
        // removal.
        float newHealth = this.m_21223_() - amount;
        this.m_21153_(newHealth);

        // 受到伤害时的效果
        if (this.m_9236_().f_46443_) {
            // 客户端粒子效果
            generateDamageExplosionParticles(amount);
        }

        if (!this.m_9236_().f_46443_) {
            // 服务器音效
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11884_, SoundSource.HOSTILE, 1.0F, 1.2F);
        }

        // Uses <= so health landing exactly on 0 also counts as a kill.
        if (newHealth <= 0) {
            // 被打死时设置标记
            this.killedByDamage = true;
            // 被打死时移除
            removeShadow();
        }
    }

    // 生成受击时的爆炸粒子效果
    private void generateDamageExplosionParticles(float damageAmount) {
        // At least 10 particles, else amount × 5 truncated: 1.0 gives 10, 3.5 gives 17.
        int particleCount = Math.max(10, (int)(damageAmount * 5));

        for (int i = 0; i < particleCount; i++) {
            // 球形爆发
            double phi = f_19796_.m_188500_() * Math.PI;
            double theta = f_19796_.m_188500_() * Math.PI * 2;
            double speed = 0.8;

            double vx = Math.sin(phi) * Math.cos(theta) * speed;
            double vy = Math.sin(phi) * Math.sin(theta) * speed;
            double vz = Math.cos(phi) * speed;

            // Each axis gets up to ±0.1 jitter so the burst is not a perfect shell.
            double vx_black = vx + (f_19796_.m_188500_() - 0.5) * 0.2;
            double vy_black = vy + (f_19796_.m_188500_() - 0.5) * 0.2;
            double vz_black = vz + (f_19796_.m_188500_() - 0.5) * 0.2;


            // The burst starts one block above the entity's position.
            this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                    this.m_20185_(), this.m_20186_() + 1, this.m_20189_(),
                    vx_black, vy_black, vz_black);

        }

        // 添加螺旋状的粒子
        for (int i = 0; i < 5; i++) {
            // Each spiral particle starts on a random ring of radius 0.5–1.5 and height 0–2 around
            // the entity.
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double radius = 0.5 + f_19796_.m_188500_() * 1.0;
            double height = f_19796_.m_188500_() * 2.0;

            double x = this.m_20185_() + radius * Math.cos(angle);
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + radius * Math.sin(angle);

            // 切向速度
            double speed = 0.3 + f_19796_.m_188500_() * 0.2;
            // Tangent to the ring at that angle, at speed 0.3–0.5, with a small vertical drift of
            // up to ±0.05.
            double vx = -Math.sin(angle) * speed;
            double vz = Math.cos(angle) * speed;
            double vy = (f_19796_.m_188500_() - 0.5) * 0.1;

            // 让粒子向中心移动
            double dx = this.m_20185_() - x;
            double dy = this.m_20186_() + 1 - y;
            double dz = this.m_20189_() - z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Guards the normalisation against division by zero; the inward pull of 0.1–0.2 aims
            // at the point one block above the entity.
            if (distance > 0) {
                double toCenterSpeed = 0.1 + f_19796_.m_188500_() * 0.1;
                vx += (dx / distance) * toCenterSpeed;
                vy += (dy / distance) * toCenterSpeed;
                vz += (dz / distance) * toCenterSpeed;
            }

            this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                    x, y, z, vx, vy, vz);
        }
    }

    // 移除阴影
    private void removeShadow() {
        // 如果有源实体，通知它分身已被移除
        if (sourceEntity != null) {
            // The source is told before the discard, along with whether damage caused it.
            sourceEntity.onShadowDied(this,this.killedByDamage);
        }

        // Skipped for kills and on the client, so the fade sound marks expiry or loss of the
        // source.
        if (!this.killedByDamage && !this.m_9236_().f_46443_) {
            // 只有正常过期才播放消失音效
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11878_, SoundSource.HOSTILE, 0.8F, 1.5F);
        }
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Incremented on both sides, so client alpha and server expiry count the same updates.
        lifeTime++;

        // 检查是否应该消失
        if (!this.m_9236_().f_46443_ && (sourceEntity == null || !sourceEntity.m_6084_())) {
            removeShadow();
            return;
        }

        // 每5秒播放一个持续的音效
        if (this.f_19797_ % 100 == 0 && !this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11878_, SoundSource.HOSTILE, 0.5F, 1.3F);
        }

        // 跟随源实体
        if (sourceEntity != null && sourceEntity.m_6084_()) {
            double targetX = sourceEntity.m_20185_() + relativeX;
            double targetY = sourceEntity.m_20186_() + relativeY;
            double targetZ = sourceEntity.m_20189_() + relativeZ;

            // Each update closes a growing share of the remaining gap: 5% at lifeTime 1, 50% at
            // 10; from lifeTime 20 it snaps to the offset.
            if (lifeTime < 20) { // 1秒内逐渐靠近目标位置
                // 按进度插值位置
                double progress = lifeTime / 20.0;
                double newX = this.m_20185_() + (targetX - this.m_20185_()) * progress;
                double newY = this.m_20186_() + (targetY - this.m_20186_()) * progress;
                double newZ = this.m_20189_() + (targetZ - this.m_20189_()) * progress;
                this.m_6034_(newX, newY, newZ);
            } else {
                // 直接设置位置，保持相对位置
                this.m_6034_(targetX, targetY, targetZ);
            }

            // 同步旋转与挥击状态
            this.m_146922_(sourceEntity.m_146908_());
            this.m_146926_(sourceEntity.m_146909_());
            this.f_20883_ = sourceEntity.f_20883_;
            this.f_20885_ = sourceEntity.f_20885_;
            // Copying f_20911_ from the source is what drives attackPredicate.
            this.f_20911_ = sourceEntity.f_20911_;
        }

        // 生成粒子效果
        if (this.m_9236_().f_46443_) {
            particleTimer++;
            // Combined with the check inside generateShadowParticles, particles spawn only when
            // particleTimer is a multiple of 15.
            if (particleTimer % 5 == 0) {
                generateShadowParticles();
            }
        }

        // 检查生命周期
        if (lifeTime >= maxLifeTime) {
            removeShadow();
        }
    }


    // 生成阴影粒子
    private void generateShadowParticles() {
        // 降低粒子频率
        if (this.particleTimer % 15 != 0) return;

        // 只在实体周围生成少量粒子
        for (int i = 0; i < 4; i++) {
            // Four fixed angles (0, π/2, π, 3π/2) at radius 1.2–1.5, each shifted up to ±0.1 on x
            // and z.
            double angle = (Math.PI * 2 * i) / 4;
            double radius = 1.2 + f_19796_.m_188500_() * 0.3;
            double height = 0.2 + f_19796_.m_188500_() * 0.3;

            double x = this.m_20185_() + Math.cos(angle) * radius;
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + Math.sin(angle) * radius;

            // 加入一定随机性，防止显形
            x += (f_19796_.m_188500_() - 0.5) * 0.2;
            z += (f_19796_.m_188500_() - 0.5) * 0.2;

            // 随机使用两种粒子中的一种
            ParticleOptions particleType = f_19796_.m_188499_() ?
                    ParticleInit.EXAMPLE_PARTICLE.get() : ParticleInit.EXAMPLE_PARTICLE_2.get();

            this.m_9236_().m_7106_(
                    particleType,
                    x, y, z,
                    0.0, 0.1, 0.0  // 缓慢上升
            );
        }

        // 添加一些漂浮的粒子
        for (int i = 0; i < 2; i++) {
            // Two drifting particles within ±0.75 horizontally, rising at 0.15 with slight
            // sideways drift.
            double x = this.m_20185_() + (f_19796_.m_188500_() - 0.5) * 1.5;
            double y = this.m_20186_() + 0.1 + f_19796_.m_188500_() * 0.5;
            double z = this.m_20189_() + (f_19796_.m_188500_() - 0.5) * 1.5;

            // 随机使用两种粒子中的一种
            ParticleOptions particleType = f_19796_.m_188499_() ?
                    ParticleInit.EXAMPLE_PARTICLE.get() : ParticleInit.EXAMPLE_PARTICLE_2.get();

            this.m_9236_().m_7106_(
                    particleType,
                    x, y, z,
                    (f_19796_.m_188500_() - 0.5) * 0.02,
                    0.15,
                    (f_19796_.m_188500_() - 0.5) * 0.02
            );
        }
    }

    /**
     * Refusing all direct damage means absorbDamage is the only way this class lowers health.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 阴影不受直接伤害
        return false;
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // 被消耗或战斗结束时消失
        removeShadow();
    }

    // 渲染用的透明度
    public float getAlpha() {
        // Example with maxLifeTime 1200: lifeTime 10 gives 0.5, 1190 gives 0.5, and anything
        // between 20 and 1180 gives 0.7.
        if (lifeTime < 20) {
            return lifeTime / 20.0f;
        } else if (lifeTime > maxLifeTime - 20) {
            return (maxLifeTime - lifeTime) / 20.0f;
        }
        return 0.7f;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 主动画控制：移动 vs 闲置
        controllers.add(new AnimationController<>(this, "controller", 5, this::predicate));
        // 攻击动画
        controllers.add(new AnimationController<>(this, "attackController", 0, this::attackPredicate));
    }

    private <E extends QueenShadowEntity> PlayState predicate(AnimationState<E> event) {
        // 使用源实体的移动状态来决定阴影的动画
        if (this.sourceEntity != null && this.sourceEntity.m_20184_().m_82556_() > 0.001) {
            return event.setAndContinue(MOVE_ANIMATION);
        }

        return event.setAndContinue(IDLE_ANIMATION);
    }

    private <E extends QueenShadowEntity> PlayState attackPredicate(AnimationState<E> event) {
        // 跟随源实体的挥击状态播放攻击动画
        if (this.f_20911_) {
            return event.setAndContinue(ATTACK_ANIMATION);
        }
        // STOP halts the attack controller as soon as the copied swing flag clears.
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // 始终不隐身
    @Override
    public boolean m_20145_() {
        return false;
    }

    public boolean isDoubleShadow() {
        return isDoubleShadow;
    }
}
