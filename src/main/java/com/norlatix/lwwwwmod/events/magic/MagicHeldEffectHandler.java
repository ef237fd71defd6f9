/*
 * Runs the held effect of every magic entry once per server tick for the main-hand item, an
 * off-hand shield, and each armor piece worn in its own slot. onPlayerTick gathers those stacks,
 * applyHand filters the two hand stacks, and applyStack checks each stack and calls onHeldTick for
 * each non-null entry that has an effect.
 */
package com.norlatix.lwwwwmod.events.magic;

import com.norlatix.lwwwwmod.magic.InfusableWeapons;
import com.norlatix.lwwwwmod.magic.MagicData;
import com.norlatix.lwwwwmod.magic.MagicInstance;
import com.norlatix.lwwwwmod.magic.MagicType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 每 tick 触发 {@link com.norlatix.lwwwwmod.magic.MagicType.HeldMagicEffect} 的事件接线器。
 *
 * <p>检查主手物品、副手盾牌以及穿在对应槽位上的护甲, 仅对可炼金物品触发。</p>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public final class MagicHeldEffectHandler {

    /**
     * Armor slots checked each tick, in this order.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[] {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Static event holder; never instantiated.
     */
    private MagicHeldEffectHandler() { }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both START and END phases; accepting only END runs the effects
        // once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Client-side player instances are skipped, so effects run only on the server.
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // m_21205_() is passed with mainHand true and m_21206_() with false, which decides whether
        // the shield-only rule applies.
        applyHand(player, player.m_21205_(), true);
        applyHand(player, player.m_21206_(), false);

        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.m_6844_(slot);
            // An ArmorItem in a slot other than its own m_40402_() gets no effect.
            if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == slot) {
                applyStack(player, stack);
            }
        }
    }

    private static void applyHand(ServerPlayer player, ItemStack stack, boolean mainHand) {
        // Armor held in a hand is ignored here and only counts once worn.
        if (stack.m_41720_() instanceof ArmorItem) {
            return;
        }
        // In the off hand, only shields pass.
        if (!mainHand && !(stack.m_41720_() instanceof ShieldItem)) {
            return;
        }
        applyStack(player, stack);
    }

    private static void applyStack(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_() || !InfusableWeapons.isInfusable(stack)) {
            return;
        }

        // Effects run once per stack, so the same magic on two equipped items calls onHeldTick
        // twice per tick.
        for (MagicInstance magic : MagicData.getSlots(stack)) {
            if (magic == null) {
                continue;
            }
            MagicType.HeldMagicEffect effect = magic.type().getHeldEffect();
            if (effect != null) {
                effect.onHeldTick(player, magic);
            }
        }
    }
}
