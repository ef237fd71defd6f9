/*
 * Applies a harmful effect that, on every server tick, either holds the entity in place while a
 * stored root deadline lies ahead, or sprays light-spot particles inside its bounding box when it
 * has moved sideways since the previous tick. An entity whose neon affinity value is at least 1
 * loses both the root and the effect at once. lockMovement starts a root by adding a zero-speed
 * modifier and writing the end tick into persistent data, and clearRoot undoes both. The last x
 * and z positions also live in persistent data, so movement can be detected across ticks.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// 星光包裹：定身期间无法水平移动；移动时留下星光轨迹。霓虹亲和 >= 1 时立即解除。
public class StarlightEnvelopmentEffect extends MobEffect {
    /**
     * Default effect length in ticks, which is 10 seconds at 20 ticks per second.
     */
    public static final int DEFAULT_DURATION = 200;
    private static final int ROOT_DURATION = 10;
    private static final int TRAIL_PARTICLES = 5;
    /**
     * A name-derived UUID comes out the same on every run, so the modifier can be looked up and
     * removed later by id.
     */
    private static final UUID ROOT_SPEED_UUID = UUID.nameUUIDFromBytes("lwwwwmod_starlight_root_speed".getBytes());
    /**
     * The value is the game tick at which the root ends; an absent key reads as 0, which means no
     * root.
     */
    private static final String ROOT_UNTIL = "lwwwwmod_starlight_root_until";

    public StarlightEnvelopmentEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFD966);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().m_5776_()) return;

        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // The root is cleared before the effect is removed, so the speed modifier cannot outlive
        // the effect.
        if (neonAffinity != null && neonAffinity.m_22135_() >= 1.0) {
            clearRoot(entity);
            entity.m_21195_(this);
            return;
        }

        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;

        CompoundTag data = entity.getPersistentData();
        long rootUntil = data.m_128454_(ROOT_UNTIL);
        // Horizontal velocity is zeroed but vertical is kept, so falling still works, and setting
        // the flag makes the new velocity reach the client; for example, a root set at tick 1000
        // for 10 ticks holds through tick 1009 and ends at 1010.
        if (rootUntil > serverLevel.m_46467_()) {
            Vec3 velocity = entity.m_20184_();
            entity.m_20334_(0, velocity.f_82480_, 0);
            entity.f_19864_ = true;
            return;
        }
        // Once the deadline has passed, the modifier and key are dropped so this branch runs only
        // once.
        if (rootUntil != 0) {
            clearRoot(entity);
        }

        boolean hasLast = data.m_128471_("lwwwwmod_starlight_has_last");
        double lastX = data.m_128459_("lwwwwmod_starlight_last_x");
        double lastZ = data.m_128459_("lwwwwmod_starlight_last_z");
        // A squared distance above 1.0E-6 means a step of more than 0.001 blocks; the first tick
        // only records a position.
        boolean moved = hasLast && ((entity.m_20185_() - lastX) * (entity.m_20185_() - lastX)
                + (entity.m_20189_() - lastZ) * (entity.m_20189_() - lastZ)) > 1.0E-6;
        // The position is saved on every unrooted tick, so each comparison is against the previous
        // tick.
        data.m_128379_("lwwwwmod_starlight_has_last", true);
        data.m_128347_("lwwwwmod_starlight_last_x", entity.m_20185_());
        data.m_128347_("lwwwwmod_starlight_last_z", entity.m_20189_());
        if (!moved) return;

        for (int i = 0; i < TRAIL_PARTICLES; i++) {
            AABB box = entity.m_20191_();
            double x = box.f_82288_ + entity.m_217043_().m_188500_() * (box.f_82291_ - box.f_82288_);
            double y = box.f_82289_ + entity.m_217043_().m_188500_() * (box.f_82292_ - box.f_82289_);
            double z = box.f_82290_ + entity.m_217043_().m_188500_() * (box.f_82293_ - box.f_82290_);
            // One particle with zero spread and speed appears exactly at the random point.
            serverLevel.m_8767_(
                    ParticleInit.LIGHT_SPOT_PARTICLE.get(),
                    x,
                    y,
                    z,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        super.m_6386_(entity, attributes, amplifier);
        // Only when the effect is really gone (not merely refreshed): lift the root and drop trail tracking.
        if (!entity.m_21023_(this)) {
            clearRoot(entity);
            // Removing the stored position stops a later application from treating a stale
            // position as movement on its first tick.
            CompoundTag data = entity.getPersistentData();
            data.m_128473_("lwwwwmod_starlight_has_last");
            data.m_128473_("lwwwwmod_starlight_last_x");
            data.m_128473_("lwwwwmod_starlight_last_z");
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true for every duration makes the tick logic run each tick.
        return true;
    }

    public static int getRootDuration() {
        return ROOT_DURATION;
    }

    public static void lockMovement(LivingEntity entity, int durationTicks) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        // Checking by UUID keeps a single modifier when this is called repeatedly; only the
        // deadline is rewritten, even to an earlier tick.
        if (speed != null && speed.m_22111_(ROOT_SPEED_UUID) == null) {
            speed.m_22118_(new AttributeModifier(
                    ROOT_SPEED_UUID,
                    "lwwwwmod_starlight_root",
                    -1.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
        entity.getPersistentData().m_128356_(ROOT_UNTIL, entity.m_9236_().m_46467_() + durationTicks);
        Vec3 velocity = entity.m_20184_();
        // Velocity is stopped at once instead of waiting for the next effect tick.
        entity.m_20334_(0, velocity.f_82480_, 0);
        if (!entity.m_9236_().m_5776_()) {
            entity.f_19864_ = true;
        }
    }

    /**
     * With no root active, this changes nothing.
     */
    public static void clearRoot(LivingEntity entity) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(ROOT_SPEED_UUID);
        }
        entity.getPersistentData().m_128473_(ROOT_UNTIL);
    }
}
