/*
 * Stacks the POLAR_NIGHT_DEBT effect on a server player for each hit of positive damage taken
 * inside UNIVERSE_41, provided the neon-affinity attribute exists and its m_22135_ value is at
 * least 0. Each qualifying hit raises the amplifier by one and restarts the duration.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 监听宇宙 41 内的玩家受伤事件并叠加“极夜债务”，仅在新星亲和不为负时生效。
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PolarNightDebtHandler {
    /**
     * 20 * 60 = 1200 ticks, restarted on every stacking hit.
     */
    private static final int DURATION_TICKS = 20 * 60;
    /**
     * Cap for the amplifier; once 254 is reached, further hits keep it at 254.
     */
    private static final int MAX_AMPLIFIER = 254;

    private PolarNightDebtHandler() {
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // Cancelled events and events with zero or negative damage add no debt.
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_21224_() || !player.m_6084_()) {
            return;
        }
        if (!player.m_9236_().m_46472_().equals(ModDimensions.UNIVERSE_41)) {
            return;
        }

        AttributeInstance affinity = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // An affinity of exactly 0 still stacks debt; only a negative value or a missing attribute
        // skips it.
        if (affinity == null || affinity.m_22135_() < 0.0D) {
            return;
        }

        MobEffectInstance current = player.m_21124_(EffectInit.POLAR_NIGHT_DEBT.get());
        // With no current effect the amplifier is 0; otherwise it is one above m_19564_, so 3
        // becomes 4 and 254 stays 254.
        int amplifier = current == null ? 0 : Math.min(current.m_19564_() + 1, MAX_AMPLIFIER);
        player.m_7292_(new MobEffectInstance(EffectInit.POLAR_NIGHT_DEBT.get(), DURATION_TICKS, amplifier, false, true, true));
    }
}
