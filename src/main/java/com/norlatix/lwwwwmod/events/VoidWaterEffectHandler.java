/*
 * Gives living entities in void water a VOID_EROSION effect through the Forge living-tick event.
 * onLivingTick drops most ticks early, then asks isInVoidWater whether either of two stacked block
 * positions holds the source or flowing void-water fluid. A new instance is added only when none
 * exists or the existing one's m_19557_ value is under 40, so an entity that stays in the fluid
 * does not have the effect replaced on every check.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.init.EffectInit;
import com.norlatix.lwwwwmod.init.FluidInit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class VoidWaterEffectHandler {

    private static final int EFFECT_APPLY_INTERVAL = 20;

    private static final int EFFECT_DURATION = 1200; // 1 minute

    /**
     * Amplifier 0 is the effect's lowest level.
     */
    private static final int EFFECT_AMPLIFIER = 0;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {

        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();

        if (level.f_46443_) return;

        // Only ticks where f_19797_ is a multiple of 20 get past this line; for example, 40 passes
        // and 41 returns.
        if (entity.f_19797_ % EFFECT_APPLY_INTERVAL != 0) return;

        if (isInVoidWater(entity, level)) {
            MobEffectInstance existingEffect = entity.m_21124_(EffectInit.VOID_EROSION.get());
            if (existingEffect == null || existingEffect.m_19557_() < 40) {
                entity.m_7292_(new MobEffectInstance(
                        EffectInit.VOID_EROSION.get(),
                        EFFECT_DURATION,
                        EFFECT_AMPLIFIER,
                        false,
                        true
                ));
            }
        }
    }

    private static boolean isInVoidWater(LivingEntity entity, Level level) {

        BlockPos feetPos = entity.m_20097_();

        // Checks offsets 0 and 1 from the m_20097_ position through m_6630_, and returns true on
        // the first match.
        for (int yOffset = 0; yOffset <= 1; yOffset++) {
            BlockPos checkPos = feetPos.m_6630_(yOffset);
            FluidState fluidState = level.m_6425_(checkPos);

            if (fluidState.m_76152_() == FluidInit.SOURCE_VOID_WATER.get() ||
                    fluidState.m_76152_() == FluidInit.FLOWING_VOID_WATER.get()) {
                return true;
            }
        }

        return false;
    }
}
