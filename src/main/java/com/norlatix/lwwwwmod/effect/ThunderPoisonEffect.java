/*
 * Deals magic damage as a growing share of max health every 200 ticks. The first hit takes 6.25%,
 * the second 12.5%, and each hit after that 25%. The countdown and stage live on
 * ThunderPoisonMobEffectInstance, so applyTo and the tick method both make sure the active
 * instance is that subclass.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class ThunderPoisonEffect extends MobEffect {
    // 800 刻（40 秒）的默认时长
    public static final int DURATION_TICKS = 800;

    private static final int DAMAGE_INTERVAL_TICKS = 200;

    public ThunderPoisonEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A2BE2);
    }

    // 以默认时长应用到目标上
    public static void applyTo(LivingEntity target) {
        applyTo(target, DURATION_TICKS);
    }

    public static void applyTo(LivingEntity target, int durationTicks) {
        // Instances are created only on the server.
        if (target.m_9236_().f_46443_) return;
        MobEffectInstance existing = target.m_21124_(EffectInit.THUNDER_POISON.get());
        // A plain instance would otherwise stay in place, with no timer for the tick method to
        // use.
        if (existing != null && !(existing instanceof ThunderPoisonMobEffectInstance)) {
            target.m_21195_(EffectInit.THUNDER_POISON.get());
        }
        target.m_7292_(new ThunderPoisonMobEffectInstance(durationTicks));
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        MobEffectInstance inst = entity.m_21124_(this);
        // Only the subclass carries a timer; a plain instance (e.g. after loading) is swapped for one.
        if (inst != null && !(inst instanceof ThunderPoisonMobEffectInstance) && !entity.m_9236_().f_46443_) {
            // The replacement keeps the remaining duration but sets the amplifier to 0 and
            // restarts at timer 200 and stage 0.
            inst = new ThunderPoisonMobEffectInstance(inst.m_19557_());
            entity.m_21221_().put(this, inst);
        }
        if (inst instanceof ThunderPoisonMobEffectInstance ep) {
            // Because the decrement comes first, a timer of 200 fires on the 200th tick.
            if (--ep.damageTimer > 0) return;
            ep.damageTimer = DAMAGE_INTERVAL_TICKS;
            float ratio;
            if (ep.damageStage == 0) {
                ratio = 0.0625F;   // 6.25% 每 10 秒
            } else if (ep.damageStage == 1) {
                ratio = 0.125F;     // 12.5%
            } else {
                ratio = 0.25F;  // 25%
            }
            // For 20 max health, the hits are 1.25, 2.5, then 5 each time.
            float amount = entity.m_21233_() * ratio;
            // Clearing the invulnerability ticks lets the hit land even right after other damage.
            entity.f_19802_ = 0;
            entity.m_6469_(entity.m_269291_().m_269425_(), amount);
            ep.damageStage++;
        }
    }
}
