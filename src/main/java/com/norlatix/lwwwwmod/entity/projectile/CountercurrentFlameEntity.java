/*
 * Fires a short-lived flame projectile that drifts with a faint downward pull and explodes on
 * hitting an entity or a block, or after 60 ticks. Each tick runs the parent projectile update,
 * then client-side trail particles, the extra downward nudge, a hit check against the current
 * motion and the life countdown. Every route into an explosion goes through triggerExplosion and
 * then removes the entity. The explosion hurts and ignites living entities within explosionRadius,
 * scaled by distance. GeckoLib loops a single "fly" animation through the cache held in this
 * instance.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 逆流焰 - 火焰弹
 * 命中实体、方块或生命周期结束时爆炸，对范围内实体造成伤害并点燃
 */
public class CountercurrentFlameEntity extends ThrowableProjectile implements GeoEntity {

    // GeckoLib动画
    private static final RawAnimation FLY_ANIMATION = RawAnimation.begin().thenLoop("fly");

    // GeckoLib缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 属性
    private float damage = 4.0F;
    /**
     * Half-size of the cube searched in triggerExplosion and also the largest distance that still
     * takes damage.
     */
    private float explosionRadius = 3.0F;
    /**
     * Counted down once per tick after the parent update; the explosion fires on the tick it
     * reaches zero, so 60 ticks (three seconds at 20 ticks per second) with no hit.
     */
    private int life = 60; // 3秒后自动爆炸

    // 移动参数
    private static final double MAX_SPEED = 0.8;
    /**
     * Together with MAX_SPEED, the speed band that clampVelocity forces the launch velocity into.
     */
    private static final double MIN_SPEED = 0.3;

    public CountercurrentFlameEntity(EntityType<? extends CountercurrentFlameEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Sets position, then the clamped launch velocity, then the shooter as owner; the owner is
     * what later hit checks and damage attribution read.
     */
    public CountercurrentFlameEntity(Level level, LivingEntity shooter, double x, double y, double z, Vec3 velocity) {
        super(EntityRegister.COUNTERCURRENT_FLAME.get(), level);
        this.m_6034_(x, y, z);
        // 确保速度在合理范围内
        Vec3 clampedVelocity = clampVelocity(velocity);
        this.m_20256_(clampedVelocity);
        this.m_5602_(shooter);
    }

    /**
     * Launches from the shooter's x and z and 0.1 below eye height.
     */
    public CountercurrentFlameEntity(Level level, LivingEntity shooter, Vec3 velocity) {
        this(level, shooter, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), velocity);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setExplosionRadius(float radius) {
        this.explosionRadius = radius;
    }

    /**
     * Keeps direction and changes only length: a speed of 2.0 becomes 0.8 and 0.1 becomes 0.3. An
     * exactly zero vector is returned unchanged because it has no direction to normalize.
     */
    private Vec3 clampVelocity(Vec3 velocity) {
        double speed = velocity.m_82553_();
        if (speed > MAX_SPEED) {
            return velocity.m_82541_().m_82490_(MAX_SPEED);
        } else if (speed < MIN_SPEED && speed > 0) {
            return velocity.m_82541_().m_82490_(MIN_SPEED);
        }
        return velocity;
    }

    /**
     * Zero here means the only downward pull is the -0.001 per tick added in the tick method.
     */
    @Override
    protected float m_7139_() {
        // 只用 m_8119_ 中的轻微重力
        return 0.0F;
    }

    @Override
    protected void m_8097_() {
        // 无同步数据
    }

    /**
     * The struck living entity takes the full direct damage and burns for 3 seconds. It is not
     * excluded from the explosion query, so it usually takes blast damage on top. The owner is
     * never hurt directly.
     */
    @Override
    protected void m_5790_(EntityHitResult result) {
        // 击中实体时爆炸
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();

        if (target != owner && target instanceof LivingEntity living) {
            living.m_6469_(m_269291_().m_269036_(this, owner instanceof LivingEntity ? (LivingEntity)owner : null), damage);
            living.m_20254_(3);
        }

        triggerExplosion();
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // 击中方块时爆炸
        triggerExplosion();
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Stop if the parent update already removed this projectile, for example after a hit, so
        // it cannot explode a second time.
        if (this.m_213877_()) return;

        // 生成粒子效果（客户端）
        if (m_9236_().f_46443_) {
            // 主粒子 - 火焰
            m_9236_().m_7106_(ParticleTypes.f_123744_,
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.2,
                    m_20186_() + (f_19796_.m_188500_() - 0.5) * 0.2,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.2,
                    (f_19796_.m_188500_() - 0.5) * 0.05,
                    (f_19796_.m_188500_() - 0.5) * 0.05,
                    (f_19796_.m_188500_() - 0.5) * 0.05);
        }

        // 重力影响（轻微）
        Vec3 currentMotion = m_20184_();
        // Adds 0.001 blocks per tick of downward speed, so after the full 60-tick life about 0.06
        // has built up.
        this.m_20256_(currentMotion.m_82520_(0, -0.001, 0));

        // 碰撞检测
        HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
        // A MISS result means nothing was in the path, so only real block or entity hits are
        // passed to the hit handler.
        if (hitResult != null && hitResult.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hitResult);
        }

        // 生命周期
        life--;
        // Life expiry explodes in place, giving the same blast as a hit.
        if (life <= 0) {
            triggerExplosion();
            this.m_146870_();
        }
    }

    /**
     * Handles entity and block hits itself, each causing direct damage where it applies, then an
     * explosion and removal. Any other hit type is ignored.
     */
    @Override
    protected void m_6532_(HitResult result) {
        // 根据命中类型分别处理
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            // 实体命中
            EntityHitResult entityHit = (EntityHitResult) (Object) result;
            Entity target = entityHit.m_82443_();
            Entity owner = this.m_19749_();

            if (target != owner && target instanceof LivingEntity living) {
                living.m_6469_(m_269291_().m_269036_(this, owner instanceof LivingEntity ? (LivingEntity)owner : null), damage);
                living.m_20254_(3);
            }

            triggerExplosion();
            this.m_146870_();
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            // 方块命中
            triggerExplosion();
            this.m_146870_();
        }
    }

    private void triggerExplosion() {
        // The sound is played only on the server side; the pitch varies randomly between 0.9 and
        // 1.1.
        if (!m_9236_().f_46443_) {
            // 爆炸音效
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0F, 1.0F + (m_9236_().f_46441_.m_188501_() - 0.5F) * 0.2F);
        }

        // 对周围实体造成伤害
        AABB aabb = new AABB(m_20185_() - explosionRadius, m_20186_() - explosionRadius, m_20189_() - explosionRadius,
                m_20185_() + explosionRadius, m_20186_() + explosionRadius, m_20189_() + explosionRadius);

        // The cube query finds candidates, the owner and dead or non-living entities are filtered
        // out, and the distance check below cuts the cube down to a sphere.
        List<Entity> entities = m_9236_().m_6249_(this, aabb,
                e -> e != m_19749_() && e.m_6084_() && e instanceof LivingEntity);

        Entity owner = m_19749_();
        LivingEntity ownerLiving = owner instanceof LivingEntity ? (LivingEntity)owner : null;

        for (Entity entity : entities) {
            double distance = m_20270_(entity);
            if (distance <= explosionRadius) {
                // Damage falls linearly from 100% at the centre to 20% at the edge. With the
                // defaults of 4 damage and radius 3, an entity 1.5 away gets 4 × (1 − 0.5 × 0.8) =
                // 2.4.
                float damageMultiplier = 1.0F - (float) (distance / explosionRadius) * 0.8F;
                float finalDamage = damage * damageMultiplier;

                if (entity instanceof LivingEntity living) {
                    living.m_6469_(m_269291_().m_269036_(this, ownerLiving), finalDamage);
                    // Blast victims burn for 5 seconds, longer than the 3 seconds from a direct
                    // hit.
                    living.m_20254_(5);
                }
            }
        }

        // 爆炸粒子效果（客户端）
        if (m_9236_().f_46443_) {
            // 中心粒子
            for (int i = 0; i < 1; i++) {
                // A single central burst particle, offset by up to ±0.3 blocks.
                m_9236_().m_7106_(ParticleTypes.f_123812_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.6,
                        m_20186_() + (f_19796_.m_188500_() - 0.5) * 0.6,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.6,
                        (f_19796_.m_188500_() - 0.5) * 0.3,
                        (f_19796_.m_188500_() - 0.5) * 0.3,
                        (f_19796_.m_188500_() - 0.5) * 0.3);
            }
            // 周围火焰环
            for (int i = 0; i < 6; i++) {
                // Six flame particles at random angles and at up to 70% of the blast radius, so up
                // to 2.1 blocks out at the default radius.
                double angle = f_19796_.m_188500_() * 2 * Math.PI;
                double radius = f_19796_.m_188500_() * explosionRadius * 0.7;
                m_9236_().m_7106_(ParticleTypes.f_123744_,
                        m_20185_() + Math.cos(angle) * radius,
                        m_20186_() + (f_19796_.m_188500_() - 0.5) * 1.2,
                        m_20189_() + Math.sin(angle) * radius,
                        (f_19796_.m_188500_() - 0.5) * 0.15,
                        (f_19796_.m_188500_() - 0.5) * 0.15,
                        (f_19796_.m_188500_() - 0.5) * 0.15);
            }
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // The same filter as the explosion query: the owner, dead entities and non-living entities
        // cannot stop the projectile.
        return target != m_19749_() && target.m_6084_() && target instanceof LivingEntity;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so that the client builds this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // === GeckoLib API ===

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with no transition time that always loops the fly animation.
        controllers.add(new AnimationController<>(this, "fly", 0, state -> {
            state.setAnimation(FLY_ANIMATION);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
