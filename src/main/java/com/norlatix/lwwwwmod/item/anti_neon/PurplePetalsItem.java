/*
 * Provides a Curios accessory whose effect counts as active only while a PurplePetalsItem is among
 * the entity's equipped curios and its neon affinity attribute is a negative multiple of 5.
 * isEffectActive combines isEquipped and isAffinityValid. The tooltip calls it with the object
 * from Minecraft.m_91087_().f_91074_ to choose between an active line and an inactive line. The
 * static checks keep no state, so any code can call them with any LivingEntity.
 */
package com.norlatix.lwwwwmod.item.anti_neon;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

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
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 落锦紫雾花瓣 - 亲和等级为负且为5的倍数时生效
 * 通过CuriosAPI装备，不可损坏
 */
public class PurplePetalsItem extends Item implements ICurioItem {

    public PurplePetalsItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.UNCOMMON)
                .m_41486_()); // 防火
    }

    /**
     * 检查玩家是否装备了落锦紫雾花瓣饰品栏（CuriosAPI）
     */
    public static boolean isEquipped(LivingEntity entity) {
        if (entity == null) return false;
        // getCuriosInventory yields an Optional, so an entity without a Curios inventory maps to
        // false; one or several matching stacks both give true.
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> handler.findFirstCurio(stack -> stack.m_41720_() instanceof PurplePetalsItem).isPresent())
                .orElse(false);
    }

    /**
     * 检查玩家的霓虹亲和等级是否为负数且为5的倍数
     */
    public static boolean isAffinityValid(LivingEntity entity) {
        if (entity == null) return false;
        double affinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Zero and positive values stop here, so 0 never activates the effect, even though it is a
        // multiple of 5.
        if (affinity >= 0) return false;
        // The distance to the nearest multiple of 5 is compared with a small tolerance on either
        // side, so -15 passes, and so do -15.00005 and -14.99999; -12 fails.
        return Math.abs(affinity - Math.rint(affinity / 5) * 5) < 0.0001;
    }

    /**
     * 综合检查：装备 + 亲和等级有效
     */
    public static boolean isEffectActive(LivingEntity entity) {
        // With && short-circuiting, the attribute is read only after a petal is found equipped.
        return isEquipped(entity) && isAffinityValid(entity);
    }

    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                       List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        Object player = Minecraft.m_91087_().f_91074_;
        // A null value or one that is not a LivingEntity fails the instanceof test, so the tooltip
        // falls back to the inactive line.
        boolean isActive = player instanceof LivingEntity living && isEffectActive(living);

        tooltip.add(Component.m_237115_(isActive
                        ? "tooltip.lwwwwmod.purple_petals.active"
                        : "tooltip.lwwwwmod.purple_petals.inactive")
                .m_130940_(isActive ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.purple_petals.condition")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        // The extra effect line depends on Screen.m_96638_() at the moment the tooltip is built;
        // otherwise a hold_shift hint line is added in its place.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.purple_petals.effect_1")
                    .m_130940_(ChatFormatting.DARK_RED));
        } else {
            tooltip.add(Component.m_237115_("tooltip.lwwwwmod.purple_petals.hold_shift"));
        }
    }
}
