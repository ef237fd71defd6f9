/*
 * Vetoes two anvil combinations when the left slot holds a nightmare-edge wooden or broken blade:
 * a wooden blade with a wooden blade, and either blade with an Items.f_42690_ stack whose stored
 * enchantments include one of two listed enchantments. Cancelling the AnvilUpdateEvent blocks the
 * result, and every other pairing falls through to the normal anvil handling.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.Map;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 处理“梦魇之刃”在铁砧中的交互规则。
 * <ul>
 *     <li>禁止木剑与木剑叠加；</li>
 *     <li>禁止木剑刃与破碎刃使用带有特定附魔的附魔书。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NightmareEdgeAnvilHandler {

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // An empty left stack can't be one of the blades, so the handler returns before any item
        // checks.
        if (left.m_41619_()) {
            return;
        }

        boolean isWoodenLeft = left.m_150930_(ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE.get());
        boolean isBrokenLeft = left.m_150930_(ItemInit.NIGHTMARE_EDGE_BROKEN_BLADE.get());
        if (!isWoodenLeft && !isBrokenLeft) {
            return;
        }

        // Only the wooden blade has this rule; broken plus broken, or wooden plus broken, go on to
        // the book check.
        if (isWoodenLeft && right.m_150930_(ItemInit.NIGHTMARE_EDGE_WOODEN_BLADE.get())) {
            // 禁止木剑 + 木剑。
            event.setCanceled(true);
            return;
        }

        if (right.m_150930_(Items.f_42690_) && hasForbiddenEnchantment(right)) {
            // 禁止木剑刃/破碎刃与受限附魔书组合。
            event.setCanceled(true);
        }

        // 其它组合沿用原版逻辑。
    }

    /**
     * Reads the book's enchantment map through EnchantedBookItem.m_41163_ and
     * EnchantmentHelper.m_44882_; only whether a key is present matters, not its level.
     */
    private static boolean hasForbiddenEnchantment(ItemStack book) {
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(book));
        return enchantments.containsKey(Enchantments.f_44986_)
                || enchantments.containsKey(Enchantments.f_44962_);
    }
}
