/*
 * Stateless rules shared by the three infected slime sizes: one check tells them apart from every
 * other living entity, and one forwards contact damage to a target.
 */
package com.norlatix.lwwwwmod.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared contact rules of the three infected slime sizes.
 */
public final class NeonSlimeHelper {
    private NeonSlimeHelper() {
    }

    /**
     * Hands the source and amount straight to the target's m_6469_ and drops its boolean result,
     * so callers can't tell whether the hit was refused.
     */
    public static void applyContactDamage(LivingEntity target, DamageSource source, float amount) {
        target.m_6469_(source, amount);
    }

    public static boolean isInfectedSlime(LivingEntity entity) {
        return entity instanceof NeonInfectedSlimeSmallEntity
                || entity instanceof NeonInfectedSlimeMediumEntity
                || entity instanceof NeonInfectedSlimeLargeEntity;
    }
}
