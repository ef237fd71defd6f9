/*
 * A harmful MobEffect that, when the level's f_46443_ is false, periodically lowers an entity's
 * maximum health by 1 plus the amplifier. It does this through one attribute modifier keyed by
 * VOID_EROSION_UUID. The running total is kept in the entity's persistent data so the modifier can
 * be rebuilt from it, and for duration -1 a tick counter stored there replaces the duration check.
 * m_6386_ and m_6385_ work as a pair. A removal while the effect is still present sets a
 * pending-restore flag that the next m_6385_ consumes to re-add the modifier; a removal after the
 * effect is gone erases all three keys and the modifier.
 */
package com.norlatix.lwwwwmod.effect;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class VoidErosionEffect extends MobEffect {

    private static final UUID VOID_EROSION_UUID = UUID.fromString("a9b1c7d8-e5f6-7891-abcd-ef1234567890");
    /**
     * Number of m_6742_ calls between reductions in the counter branch, and the duration divisor
     * in the other branch.
     */
    private static final int INTERVAL = 200;
    private static final String COUNTER_KEY = "void_erosion_tick_counter";
    private static final String TOTAL_REDUCTION_KEY = "void_erosion_total_reduction";
    private static final String PENDING_RESTORE_KEY = "void_erosion_pending_restore";

    public VoidErosionEffect() {
        super(MobEffectCategory.HARMFUL, 0x2A0A2A);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) {
            return;
        }

        MobEffectInstance effectInstance = entity.m_21124_(this);
        if (effectInstance == null) return;

        int duration = effectInstance.m_19557_();

        if (duration == -1) {
            // Infinite duration: count ticks in persistent data instead of using the duration
            CompoundTag persistentData = entity.getPersistentData();
            int counter = persistentData.m_128451_(COUNTER_KEY);
            counter++;
            // E.g. amplifier 1: when the stored count reaches 200 it resets to 0 and maximum
            // health drops by 2.
            if (counter >= INTERVAL) {
                counter = 0;
                int amount = 1 + amplifier;
                reduceMaxHealth(entity, amount);
            }
            // Written back on every call so the count carries over between calls.
            persistentData.m_128405_(COUNTER_KEY, counter);
        } else {
            // E.g. with remaining duration 400 the check passes and amplifier 0 removes 1 point,
            // while 399 does nothing.
            if (duration % INTERVAL == 0) {
                int amount = 1 + amplifier;
                reduceMaxHealth(entity, amount);
            }
        }
    }

    private void reduceMaxHealth(LivingEntity entity, int amount) {
        CompoundTag persistentData = entity.getPersistentData();
        // The stored total includes every earlier reduction, e.g. stored 3 plus amount 2 becomes
        // 5, and the modifier is rebuilt from this sum.
        double totalReduction = persistentData.m_128459_(TOTAL_REDUCTION_KEY);
        totalReduction += amount;

        persistentData.m_128347_(TOTAL_REDUCTION_KEY, totalReduction);

        applyReductionModifier(entity, totalReduction);

        clampHealth(entity);
    }

    private void applyReductionModifier(LivingEntity entity, double totalReduction) {
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        if (attribute != null) {
            // Removing by UUID first leaves one modifier carrying the whole total instead of one
            // per reduction step.
            attribute.m_22120_(VOID_EROSION_UUID);

            // A total of 0 leaves the attribute with no modifier from this effect.
            if (totalReduction > 0) {
                AttributeModifier newModifier = new AttributeModifier(
                        VOID_EROSION_UUID,
                        "void_erosion",
                        -totalReduction,
                        AttributeModifier.Operation.ADDITION
                );
                // ADDITION with the negated total, so a total of 5 takes 5 off the attribute's
                // value.
                attribute.m_22125_(newModifier);
            }
        }
    }

    private void clampHealth(LivingEntity entity) {
        // Lowers current health to the new maximum when it now exceeds it, e.g. 20 health with a
        // maximum of 18 becomes 18.
        float maxHealth = entity.m_21233_();
        if (entity.m_21223_() > maxHealth) {
            entity.m_21153_(maxHealth);
        }
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return true;
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        CompoundTag persistentData = entity.getPersistentData();
        boolean pendingRestore = persistentData.m_128471_(PENDING_RESTORE_KEY);

        if (pendingRestore) {
            // Cleared before reapplying so each flag triggers only one restore.
            persistentData.m_128473_(PENDING_RESTORE_KEY);

            double totalReduction = persistentData.m_128459_(TOTAL_REDUCTION_KEY);
            if (totalReduction > 0) {
                applyReductionModifier(entity, totalReduction);
                clampHealth(entity);
            }
        }

        // The super call runs whether or not a restore happened.
        super.m_6385_(entity, attributeMap, amplifier);
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        CompoundTag persistentData = entity.getPersistentData();

        MobEffectInstance currentEffect = entity.m_21124_(this);
        if (currentEffect != null) {
            // Effect is still present (e.g. being updated): restore the reduction when modifiers are re-added
            persistentData.m_128379_(PENDING_RESTORE_KEY, true);
        } else {
            // Clearing all keys means a later application starts again from counter 0 and total 0.
            persistentData.m_128473_(COUNTER_KEY);
            persistentData.m_128473_(TOTAL_REDUCTION_KEY);
            persistentData.m_128473_(PENDING_RESTORE_KEY);

            AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
            if (attribute != null) {
                // Removes the accumulated loss, so the maximum no longer carries this effect's
                // reduction.
                attribute.m_22120_(VOID_EROSION_UUID);
            }
        }
    }
}
