/*
 * Defines a single-stack curio whose effect counts as active only while one is worn in a Curios
 * slot and the wearer's neon affinity is a negative multiple of 5. The static checks are public
 * for use by other classes, and the tooltip runs the same check against the client player to show
 * an active or inactive line. CurioEquipRules refuses a second copy.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.util.CurioEquipRules;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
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

public class DarkCloakItem extends Item implements ICurioItem {

    public DarkCloakItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.UNCOMMON)
                .m_41486_());
    }

    /**
     * An entity with no Curios inventory yields an empty optional and so false; otherwise any slot
     * holding a DarkCloakItem counts.
     */
    public static boolean isEquipped(LivingEntity living) {
        if (living == null) {
            return false;
        }

        return CuriosApi.getCuriosInventory(living)
                .map(handler -> handler.findFirstCurio(
                        stack -> stack.m_41720_() instanceof DarkCloakItem
                ).isPresent())
                .orElse(false);
    }

    /**
     * 霓影亲和必须是小于 0，并且可以被 5 整除。
     * 例如：-5、-10、-15、-20。
     */
    public static boolean isAffinityValid(LivingEntity living) {
        if (living == null) {
            return false;
        }

        // For -7.5, rint(-1.5) rounds to the even -2, giving -10 and a distance of 2.5, so the
        // check fails; for -15 the distance is 0 and it passes.
        double affinity = living.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

        // Zero is refused here even though it is a multiple of 5, because only negative affinity
        // qualifies.
        if (affinity >= 0.0D) {
            return false;
        }

        // The distance to the nearest multiple of 5 is compared with a small tolerance on either
        // side, so -10 passes, and so do -10.00005 and -9.99999.
        return Math.abs(affinity - Math.rint(affinity / 5.0D) * 5.0D) < 0.0001D;
    }

    public static boolean isEffectActive(LivingEntity living) {
        // isEquipped is checked first, so affinity is never read when no cloak is worn.
        return isEquipped(living) && isAffinityValid(living);
    }

    /**
     * 不能和另一个黑之纱衣一起装备。
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return !CurioEquipRules.hasSameCurioEquipped(slotContext, stack);
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        super.m_7373_(stack, level, tooltip, flag);

        // The player comes from the Minecraft client instance, not from the stack; when that field
        // holds no LivingEntity, the status line shows inactive.
        Object player = Minecraft.m_91087_().f_91074_;
        boolean active = player instanceof LivingEntity living && isEffectActive(living);

        tooltip.add(Component.m_237115_(
                active ? "tooltip.lwwwwmod.dark_cloak.active" : "tooltip.lwwwwmod.dark_cloak.inactive"
        ).m_130940_(active ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.dark_cloak.condition")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        // When Screen.m_96638_() is false, the single hold_shift hint replaces both effect lines;
        // the condition and unique lines appear either way.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.dark_cloak.effect_1")
                    .m_130940_(ChatFormatting.DARK_RED));

            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.dark_cloak.effect_2")
                    .m_130940_(ChatFormatting.DARK_RED));
        } else {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.dark_cloak.hold_shift"));
        }

        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.unique"));
    }
}
