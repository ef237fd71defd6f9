/*
 * Rare, fire-resistant curio that refuses a second copy and keeps a flag in NeonAffinityHandler
 * matching whether it is worn. onEquip sets the flag to true and onUnequip sets it to false. Both
 * act only for Player wearers, and only when the level's m_5776_ is false.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.norlatix.lwwwwmod.events.NeonAffinityHandler;
import com.norlatix.lwwwwmod.util.CurioEquipRules;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curio limited to one per wearer. While worn it sets the player's twisted surround flag, which
 * NeonAffinityHandler reads to turn surplus damage reduction into healing.
 */
public class TwistedSurroundItem extends Item implements ICurioItem {

    public TwistedSurroundItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE)
                .m_41486_());
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        // Wearers that are not players change nothing, because the flag is stored against a
        // Player.
        if (!entity.m_9236_().m_5776_() && entity instanceof Player player) {
            NeonAffinityHandler.setTwistedSurroundActive(player, true);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        // Mirrors onEquip with the same guards, so the false is written on the same side that
        // wrote the true.
        if (!entity.m_9236_().m_5776_() && entity instanceof Player player) {
            NeonAffinityHandler.setTwistedSurroundActive(player, false);
        }
    }
}
