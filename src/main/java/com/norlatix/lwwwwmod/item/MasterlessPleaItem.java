/*
 * A netherite-tier sword with 0 extra damage and -2.4 attack speed. It exposes the public static
 * MASTERLESS_ATTACK_BONUS and canDealMasterlessDamage, but neither is read inside this class. The
 * tooltip puts three translated lines before the superclass lines, and isDamageable and m_41465_
 * both return false.
 */
package com.norlatix.lwwwwmod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class MasterlessPleaItem extends SwordItem {
    private static final Tier TIER = Tiers.NETHERITE;
    private static final float ATTACK_SPEED = -2.4F;
    // 对无主之徒的额外攻击加成
    public static final float MASTERLESS_ATTACK_BONUS = 25.0F;

    public MasterlessPleaItem() {
        super(TIER, 0, ATTACK_SPEED, new Item.Properties().m_41487_(1));
    }

    // 判断是否能造成无主伤害（创造模式或生命值 > 40%）
    public static boolean canDealMasterlessDamage(Player player) {
        // 创造模式始终允许
        if (player.m_7500_()) return true;
        // Example: with a maximum of 20, a current value of 8 gives exactly 0.4, which is not
        // above 0.4, so the result is false; 8.2 gives true. A maximum of 0 or less returns false
        // before dividing.
        float max = player.m_21233_();
        if (max <= 0.0F) return false;
        return player.m_21223_() / max > 0.4F;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The three description lines come before the superclass tooltip lines.
        tooltip.add(Component.m_237115_("tooltip.masterless_plea.desc1"));
        tooltip.add(Component.m_237115_("tooltip.masterless_plea.desc2"));
        tooltip.add(Component.m_237115_("tooltip.masterless_plea.desc3"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    // 无耐久
    @Override
    public boolean isDamageable(ItemStack stack) { return false; }

    // 不会损耗
    @Override
    public boolean m_41465_() { return false; }
}
