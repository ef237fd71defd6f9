/*
 * A throwable projectile with a looping GeckoLib "fly" animation that bursts either on impact or
 * after a fixed number of m_8119_ calls, hurting and pushing nearby living entities while leaving
 * BloodMoonWormEntity, BloodMoonWormPartEntity and NeonSerpentEntity untouched. m_8119_ and
 * m_6532_ both lead into explode, which applies distance-scaled damage and knockback. explode then
 * sends event byte 3, and m_7822_ turns that byte into a particle burst. The damage and
 * explosionRadius fields are set by the constructors or setters and read only when a hit or
 * explosion happens, so later changes affect the next blast.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.BloodMoonWormEntity;
import com.norlatix.lwwwwmod.entity.BloodMoonWormPartEntity;
import com.norlatix.lwwwwmod.entity.NeonSerpentEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BloodBubbleEntity extends ThrowableProjectile implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts calls to m_8119_ since creation; compared with MAX_AGE, so the bubble bursts on the
     * 301st call if nothing was hit first.
     */
    private int age = 0;
    private static final int MAX_AGE = 300;
    private float damage = 8.0f;
    private float explosionRadius = 3.0f;
    /**
     * Set only by the shooter constructor with a non-null shooter; otherwise it stays null, so
     * getOwnerUUID can return null.
     */
    private UUID ownerUUID;

    public static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("fly");

    /**
     * Leaves the defaults in place: damage 8, radius 3 and no owner UUID.
     */
    public BloodBubbleEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public BloodBubbleEntity(Level level, LivingEntity shooter, float damage, float explosionRadius) {
        super(EntityRegister.BLOOD_BUBBLE_ENTITY.get(), shooter, level);
        this.damage = damage;
        this.explosionRadius = explosionRadius;
        if (shooter != null) {
            this.ownerUUID = shooter.m_20148_();
        }
    }

    public BloodBubbleEntity(Level level, double x, double y, double z, float damage, float explosionRadius) {
        super(EntityRegister.BLOOD_BUBBLE_ENTITY.get(), x, y, z, level);
        this.damage = damage;
        this.explosionRadius = explosionRadius;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // Transition length 5; the handler returns FLY_ANIM for every state, so "fly" loops for
        // the bubble's whole life.
        controllerRegistrar.add(new AnimationController<>(this, "Main", 5, state -> {
            return state.setAndContinue(FLY_ANIM);
        }));
    }

    @Override
    protected float m_7139_() {
        return 0.05F;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    protected void m_8097_() {

    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        // The return skips the spin below; explode runs before m_146870_ so the blast uses the
        // bubble's last position.
        if (age > MAX_AGE && !this.m_9236_().f_46443_) {
            explode();
            this.m_146870_();
            return;
        }
        if (this.m_9236_().f_46443_) {
            // Adds 15 each call and subtracts 360 once past 360, so one full turn takes 24 calls.
            m_146922_(m_146908_() + 15.0f);
            if (m_146908_() > 360.0f) {
                m_146922_(m_146908_() - 360.0f);
            }
        }
    }

    /**
     * Matching entities get no direct damage, no blast damage and no knockback.
     */
    private boolean shouldIgnoreEntity(Entity entity) {
        return entity instanceof BloodMoonWormEntity || 
               entity instanceof BloodMoonWormPartEntity || 
               entity instanceof NeonSerpentEntity;
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!this.m_9236_().f_46443_) {
            if (result.m_6662_() == HitResult.Type.ENTITY) {
                EntityHitResult entityResult = (EntityHitResult) result;
                Entity entity = entityResult.m_82443_();
                // Returning here skips explode and m_146870_, so hitting an ignored entity does
                // not remove the bubble.
                if (shouldIgnoreEntity(entity)) {
                    return;
                }
                if (entity instanceof LivingEntity livingEntity) {
                    // Full damage for the struck entity; explode then queries the area excluding
                    // only this bubble, so the same entity can also take falloff damage.
                    livingEntity.m_6469_(this.m_269291_().m_269036_(this, m_19749_()), damage);
                }
            }
            explode();
            this.m_146870_();
        }
    }

    private void explode() {
        if (this.m_9236_().f_46443_) return;

        Vec3 center = this.m_20182_();
        double radius = explosionRadius;

        // 生成爆炸粒子
        spawnExplosionParticles(center, radius);

        // 获取范围内的所有实体
        AABB explosionArea = new AABB(
                center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        );

        // The query box is a cube of side 2 × radius around the centre; the distance check below
        // trims its corners.
        List<Entity> entities = this.m_9236_().m_45933_(this, explosionArea);

        for (Entity entity : entities) {
            if (shouldIgnoreEntity(entity)) continue;

            double distance = entity.m_20238_(center);
            double maxDistance = radius * radius;

            // The m_20238_ value is compared with radius squared, so with radius 3 anything above
            // 9 is skipped.
            if (distance > maxDistance) continue;

            // 计算伤害衰减（距离越远伤害越低）
            float damageMultiplier = 1.0f - (float)(distance / maxDistance);
            // Example: damage 8, radius 3, m_20238_ value 2.25 gives multiplier 1 − 2.25/9 = 0.75
            // and 6 damage; at the cutoff the multiplier is 0 and the entity is skipped.
            float finalDamage = damage * damageMultiplier;

            if (entity instanceof LivingEntity livingEntity && finalDamage > 0) {
                // 造成爆炸伤害
                livingEntity.m_6469_(this.m_269291_().m_269036_(this, m_19749_()), finalDamage);
                
                // 应用击退效果
                Vec3 knockbackDirection = entity.m_20182_().m_82546_(center).m_82541_();
                // Scales with the same multiplier, e.g. 0.75 × 1.5 = 1.125 along the direction
                // away from the centre.
                double knockbackStrength = damageMultiplier * 1.5;
                // The extra 0.3 upward is added regardless of distance, so even edge hits get
                // lifted.
                entity.m_5997_(
                    knockbackDirection.f_82479_ * knockbackStrength,
                    knockbackDirection.f_82480_ * knockbackStrength + 0.3,
                    knockbackDirection.f_82481_ * knockbackStrength
                );
            }
        }

        // 播放爆炸效果
        this.m_9236_().m_7605_(this, (byte) 3);
    }

    @Override
    public void m_7822_(byte id) {
        // Byte 3 is the one explode sends through m_7605_; other ids fall through to the
        // superclass.
        if (id == 3) {
            // 爆炸粒子效果
            if (this.m_9236_().f_46443_) {
                spawnClientExplosionParticles();
            }
        } else {
            super.m_7822_(id);
        }
    }

    private void spawnExplosionParticles(Vec3 pos, double radius) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Emits one particle at the centre with zero spread and zero speed.
            serverLevel.m_8767_(
                ParticleTypes.f_123813_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                1,
                0.0, 0.0, 0.0,
                0.0
            );
        }
    }

    private void spawnClientExplosionParticles() {
        Level level = this.m_9236_();
        Vec3 pos = this.m_20182_();
        float radius = explosionRadius;

        // 爆炸粒子效果
        for (int i = 0; i < 30; i++) {
            // Each offset lies in [−radius, radius); positions use half of it and velocity 2% of
            // it, so radius 3 spawns within ±1.5 moving at up to 0.06 per axis.
            double offsetX = (level.f_46441_.m_188500_() - 0.5) * radius * 2.0;
            double offsetY = (level.f_46441_.m_188500_() - 0.5) * radius * 2.0;
            double offsetZ = (level.f_46441_.m_188500_() - 0.5) * radius * 2.0;

            level.m_7106_(
                ParticleTypes.f_123813_,
                pos.f_82479_ + offsetX * 0.5,
                pos.f_82480_ + offsetY * 0.5,
                pos.f_82481_ + offsetZ * 0.5,
                offsetX * 0.02,
                offsetY * 0.02,
                offsetZ * 0.02
            );
        }
    }

    // Getter 和 Setter
    public float getDamage() {
        return damage;
    }

    /**
     * Takes effect on the next direct hit or explosion, since damage is read only there.
     */
    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getExplosionRadius() {
        return explosionRadius;
    }

    public void setExplosionRadius(float explosionRadius) {
        this.explosionRadius = explosionRadius;
    }
}
