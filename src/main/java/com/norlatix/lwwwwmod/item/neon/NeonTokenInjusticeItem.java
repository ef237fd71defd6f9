/*
 * Curios item that, while worn, adds four "charm" Curios slots through one slot modifier keyed by
 * the uuid argument. canEquipFromUse returns true, so it can be worn straight from use. Equip
 * checks and extra tooltip lines go to SecretCache, and m_5812_ always returns true.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.util.SecretCache;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 不义的致辞：护符饰品栏 +4 格，使用时自动穿戴
 */
public class NeonTokenInjusticeItem extends Item implements ICurioItem {

    public NeonTokenInjusticeItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        // One ADDITION of 4 to the charm slot count, returned as the item's only modifier.
        CuriosApi.addSlotModifier(modifiers, "charm", uuid, 4, AttributeModifier.Operation.ADDITION);
        return modifiers;
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Returns true with no condition, so use-equipping is never refused here.
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Equip permission is left entirely to SecretCache.canEquip.
        return SecretCache.canEquip(slotContext, stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The description is added before the superclass lines, and SecretCache.appendTooltip runs
        // last.
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_token_injustice.desc"));
        super.m_7373_(stack, level, tooltip, flag);
        SecretCache.appendTooltip(tooltip);
    }
}
