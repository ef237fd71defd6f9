/*
 * Defines a damage-over-time effect that entities with NEON_AFFINITY of at least 1 are immune to.
 * Because m_6584_ returns true, m_6742_ runs every tick. It removes the effect from affine
 * entities and otherwise deals 2.0 damage whenever the remaining duration is a multiple of 15.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class NeonVirusEffect extends MobEffect {
    /**
     * The duration NeonVirusHelper uses; 1200 / 15 gives 80 damage points over a full run.
     */
    public static final int DEFAULT_DURATION = 1200;

    private static final int DAMAGE_INTERVAL = 15;

    private static final float DAMAGE = 2.0f;

    public NeonVirusEffect() {
        super(MobEffectCategory.HARMFUL, 0x39FF88);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().m_5776_())
            return;

        AttributeInstance affinity = entity.m_21051_(
                NeonAffinityAttribute.NEON_AFFINITY.get()
        );
        if (affinity != null && affinity.m_22135_() >= 1.0) {
            entity.m_21195_(EffectInit.NEON_VIRUS.get());
            return;
        }

        MobEffectInstance instance = entity.m_21124_(this);
        if (instance == null || instance.m_19557_() <= 0)
            return;

        if (instance.m_19557_() % DAMAGE_INTERVAL == 0) {
            // Cleared so this hit is not absorbed by a recent one; it is the same invulnerability
            // timer CelebrateJoyouslyEffect caps.
            entity.f_19802_ = 0;
            entity.m_6469_(entity.m_269291_().m_269425_(), DAMAGE);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
