/*
 * Holds the per-instance thunder poison countdown and damage stage that ThunderPoisonEffect reads
 * and updates directly.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.effect.MobEffectInstance;

public class ThunderPoisonMobEffectInstance extends MobEffectInstance {
    int damageTimer = 200;
    int damageStage = 0;

    public ThunderPoisonMobEffectInstance(int duration) {
        super(EffectInit.THUNDER_POISON.get(), duration, 0);
    }
}
