/*
 * Gives a player wearing the nightmare amulet, as reported by NightmareAmuletItem.isEquipped, two
 * kinds of protection: the attack handler cancels incoming attacks of seven fixed damage types,
 * and the end-of-tick handler keeps fire, air and food values topped up on the server. Both
 * handlers check the amulet on each call, so taking it off stops these effects from the next
 * attack or tick.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.item.anti_neon.NightmareAmuletItem;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 处理梦魇护身符的被动效果，包括伤害免疫、灭火、饥饿与呼吸时间维持。
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public final class NightmareAmuletHandler {
    private NightmareAmuletHandler() {
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!NightmareAmuletItem.isEquipped(player)) {
            return;
        }
        DamageSource source = event.getSource();
        // Cancelling the attack event stops the hit before any damage is applied; other damage
        // types pass through unchanged.
        if (isBlockedDamage(source)) {
            event.setCanceled(true);
        }
    }

    /**
     * Matches any of seven damage type keys, so adding or removing a blocked type only needs a
     * change here.
     */
    private static boolean isBlockedDamage(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268631_)
                || source.m_276093_(DamageTypes.f_268468_)
                || source.m_276093_(DamageTypes.f_268546_)
                || source.m_276093_(DamageTypes.f_268434_)
                || source.m_276093_(DamageTypes.f_268671_)
                || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268722_);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so these corrections land after the player's own tick work.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        if (player.m_9236_().m_5776_()) {
            return;
        }
        if (!NightmareAmuletItem.isEquipped(player)) {
            return;
        }

        // Either condition triggers both m_20095_ and m_7311_(0).
        if (player.m_6060_() || player.m_20094_() > 0) {
            player.m_20095_();
            player.m_7311_(0);
        }

        int maxAir = player.m_6062_();
        // The value is raised only when it is below m_6062_, so a value that is already full is
        // never rewritten.
        if (player.m_20146_() < maxAir) {
            player.m_20301_(maxAir);
        }

        FoodData foodData = player.m_36324_();
        // A value of 0 or less is lifted to 1; anything from 1 up is left alone.
        if (foodData.m_38702_() < 1) {
            foodData.m_38705_(1);
        }
    }
}
