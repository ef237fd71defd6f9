/*
 * Defines a single-stack curio that lowers the wearer's neon affinity by 3 while worn. It has two
 * conditional effects, one for a negative multiple of 3 and one for a negative multiple of 5.
 * isEffectActive pairs the Curios equipped check with the divisibility check for a given divisor.
 * The tooltip runs that check for 3 and for 5 against the client player and prints a status,
 * condition and effect block for each, while CurioEquipRules refuses a second copy.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.util.CurioEquipRules;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class FallenThunderSummonItem extends Item implements ICurioItem {

    /**
     * Added through getAttributeModifiers while worn; with no other sources an affinity of 0
     * becomes -3, which passes the divisor 3 check but not the divisor 5 one.
     */
    private static final int AFFINITY_PENALTY = -3;

    public FallenThunderSummonItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Returning true lets Curios equip the stack directly when it is used.
        return true;
    }

    /**
     * 全局同名唯一。
     * 即使换槽位，也不能装备第二个落雷降灵。
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }

    public static boolean isEquipped(LivingEntity living) {
        if (living == null) {
            return false;
        }

        return CuriosApi.getCuriosInventory(living)
                .map(handler -> handler.findFirstCurio(
                        stack -> stack.m_41720_() instanceof FallenThunderSummonItem
                ).isPresent())
                .orElse(false);
    }

    public static boolean isAffinityValid(LivingEntity living, int divisor) {
        if (living == null) {
            return false;
        }

        double affinity = living.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

        // 负数才算有霓影亲和。
        if (affinity >= 0.0D) {
            return false;
        }

        // 避免极小浮点误差。
        double absAffinity = Math.abs(affinity);
        // The remainder of the absolute value is accepted within 0.0001 of either 0 or the
        // divisor: -9.99999 with divisor 5 gives 4.99999, which is 0.00001 short of 5 and passes,
        // while -7 gives 2 and fails.
        double remainder = absAffinity % divisor;

        // A divisor of 0 makes the remainder NaN, so both comparisons fail and the result is
        // false.
        return remainder < 0.0001D || divisor - remainder < 0.0001D;
    }

    public static boolean isEffectActive(LivingEntity living, int divisor) {
        return isEquipped(living) && isAffinityValid(living, divisor);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            UUID uuid,
            ItemStack stack
    ) {
        // A fresh multimap is built on each call with the uuid supplied by Curios, holding only
        // the affinity penalty as an addition of -3.0.
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        modifiers.put(
                NeonAffinityAttribute.NEON_AFFINITY.get(),
                new AttributeModifier(
                        uuid,
                        "Fallen Thunder Summon Affinity Penalty",
                        AFFINITY_PENALTY,
                        AttributeModifier.Operation.ADDITION
                )
        );

        return modifiers;
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        super.m_7373_(stack, level, tooltip, flag);

        Object player = Minecraft.m_91087_().f_91074_;

        // Each flag repeats the full Curios lookup and affinity read, and the two are independent,
        // so -15 lights both blocks and -6 only the first.
        boolean active3 = player instanceof LivingEntity living && isEffectActive(living, 3);
        boolean active5 = player instanceof LivingEntity living && isEffectActive(living, 5);

        // 3 的倍数描述块
        tooltip.add(statusLine(active3));

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.fallen_thunder_summon.condition_3")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.fallen_thunder_summon.effect_3")
                .m_130940_(ChatFormatting.DARK_RED));

        // 5 的倍数描述块
        tooltip.add(statusLine(active5));

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.fallen_thunder_summon.condition_5")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.fallen_thunder_summon.effect_5")
                .m_130940_(ChatFormatting.DARK_RED));

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unique"));
    }

    /**
     * Shared by both blocks so their active and inactive lines use the same keys and colours.
     */
    private static Component statusLine(boolean active) {
        return Component.m_237115_(
                active ? "tooltip.lwwwwmod.fallen_thunder_summon.active" : "tooltip.lwwwwmod.fallen_thunder_summon.inactive"
        ).m_130940_(active ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY);
    }
}
