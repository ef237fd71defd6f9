/*
 * A neutral MobEffect whose m_6742_ hook acts only on players. It reads this effect's own
 * instance, and once that instance's m_19557_ value is 1 or less while m_5803_ is false, it adds a
 * PERSISTENT_SLEEP instance from EffectInit. The m_6584_, m_19486_ and m_8093_ overrides return
 * fixed values whatever they are given.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;

public class SleepyEffect extends MobEffect {
    public SleepyEffect() {
        super(MobEffectCategory.NEUTRAL, 0x4D90FF);
    }
    @Override
    public void m_6742_(@NotNull LivingEntity pLivingEntity, int pAmplifier) {
        if (pLivingEntity instanceof Player player) {
            MobEffectInstance effect=player.m_21124_(this);
           if(effect!=null){
               // When the effect is about to expire and the player is awake, force persistent sleep
               if(effect.m_19557_()<=1) {
                   if (!player.m_5803_()) {
                       // The new instance has duration 300 and amplifier 0, and the three booleans
                       // fill the MobEffectInstance constructor's ambient, visible and icon flags.
                       player.m_7292_(new MobEffectInstance(EffectInit.PERSISTENT_SLEEP.get(), 300, 0, false,true,true));
                   }
               }
           }

        }



        // The super call runs for every entity, players or not, after the sleep check.
        super.m_6742_(pLivingEntity, pAmplifier);
    }


    /**
     * Returns true for every duration and amplifier.
     */
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return true;
    }

    @Override
    public boolean m_19486_() {
        return false;
    }

    @Override
    public boolean m_8093_() {
        return false;
    }
}
