/*
 * Defines a single-stack epic curio that, while worn, subtracts 4 from the Attributes.f_22284_
 * attribute through a Curios attribute modifier. isEquipped lets other classes test whether one is
 * worn in any slot, CurioEquipRules refuses a second copy, and the tooltip adds two description
 * lines and the shared unique line.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.util.CurioEquipRules;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class NightmareArmorBindingItem extends Item implements ICurioItem {

    /**
     * Applied with the ADDITION operation, so an attribute value of 10 drops to 6 while the
     * binding is worn.
     */
    public static final double ARMOR_PENALTY = -4.0D;

    public NightmareArmorBindingItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    /**
     * An entity without a Curios inventory yields an empty optional and so false; otherwise any
     * slot holding a NightmareArmorBindingItem counts.
     */
    public static boolean isEquipped(LivingEntity living) {
        if (living == null) {
            return false;
        }

        return CuriosApi.getCuriosInventory(living)
                .map(handler -> handler.findFirstCurio(
                        stack -> stack.m_41720_() instanceof NightmareArmorBindingItem
                ).isPresent())
                .orElse(false);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            UUID uuid,
            ItemStack stack
    ) {
        // A new multimap is built on each call, with the modifier keyed by the uuid Curios passes
        // in and holding only the -4.0 penalty.
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        modifiers.put(
                Attributes.f_22284_,
                new AttributeModifier(
                        uuid,
                        "Nightmare Armor Binding Armor Penalty",
                        ARMOR_PENALTY,
                        AttributeModifier.Operation.ADDITION
                )
        );

        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Returns false when CurioEquipRules.hasSameCurioEquipped reports an equal curio already
        // worn.
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        super.m_7373_(stack, level, tooltip, flag);

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.nightmare_armor_binding.desc_1"));
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.nightmare_armor_binding.desc_2"));
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unique"));
    }
}
