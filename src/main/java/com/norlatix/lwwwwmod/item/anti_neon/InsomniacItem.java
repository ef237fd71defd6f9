/*
 * Defines a single-stack rare curio with no attribute changes. isEquipped lets other classes ask
 * whether one is worn in any Curios slot, CurioEquipRules refuses a second copy, and the tooltip
 * adds one description line plus the shared unique line.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.norlatix.lwwwwmod.util.CurioEquipRules;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class InsomniacItem extends Item implements ICurioItem {

    public InsomniacItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE)
                .m_41486_());
    }

    /**
     * An entity without a Curios inventory yields an empty optional and so false; otherwise any
     * slot holding an InsomniacItem counts.
     */
    public static boolean isEquipped(LivingEntity living) {
        if (living == null) {
            return false;
        }

        return CuriosApi.getCuriosInventory(living)
                .map(handler -> handler.findFirstCurio(
                        stack -> stack.m_41720_() instanceof InsomniacItem
                ).isPresent())
                .orElse(false);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        // The unique line uses a key shared with the other curios here rather than one of its own.
        super.m_7373_(stack, level, tooltip, flag);

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.insomniac.desc_1"));
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unique"));
    }
}
