/*
 * Defines a stacking shock effect. applyTo gives amplifier 0 on the first hit and amplifier 1 on
 * the second, and on the third it removes the effect and strikes lightning at the target. While
 * the effect is active it ticks each time the remaining duration is a multiple of 15, resetting
 * the invulnerability timer and then dealing amplifier + 1 damage.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;

public class ElectricalErosionScarsEffect extends MobEffect {
    public static final int DURATION_TICKS = 400;

    private static final int DAMAGE_INTERVAL_TICKS = 15;

    public ElectricalErosionScarsEffect() {
        super(MobEffectCategory.HARMFUL, 0x9B30FF);
    }

    public static void applyTo(LivingEntity target) {
        if (target.m_9236_().f_46443_)
            return;

        MobEffectInstance existing = target.m_21124_(
                EffectInit.ELECTRICAL_EROSION_SCARS.get()
        );
        // A third application, or any application while the amplifier is 1 or more, ends in
        // lightning instead of a new instance.
        if (existing != null && existing.m_19564_() >= 1) {
            target.m_21195_(EffectInit.ELECTRICAL_EROSION_SCARS.get());
            strikeLightning(target);
            return;
        }

        // Only reached with no effect present or with amplifier 0, so this is 0 or 1; each
        // application restarts the 400-tick duration.
        int amplifier = existing == null ? 0 : 1;

        target.m_7292_(new MobEffectInstance(
                EffectInit.ELECTRICAL_EROSION_SCARS.get(),
                DURATION_TICKS,
                amplifier,
                false,
                true,
                true
        ));
    }

    private static void strikeLightning(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel))
            return;

        LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
        // Entity creation can return null, and then nothing is spawned.
        if (bolt != null) {
            bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            serverLevel.m_7967_(bolt);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // With 400 ticks, the first damage tick falls at 390 remaining, since 400 % 15 = 10.
        return duration % DAMAGE_INTERVAL_TICKS == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // An amplifier of 2 or higher can only come from outside applyTo; it ends the effect in
        // lightning, just like the third hit.
        if (amplifier >= 2) {
            entity.m_21195_(this);
            strikeLightning(entity);
            return;
        }

        entity.f_19802_ = 0;
        entity.m_6469_(entity.m_269291_().m_269425_(), amplifier + 1.0F);
    }
}
