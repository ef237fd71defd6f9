/*
 * An item that, in m_7203_, gives the user VOID_WHISPER for 160 ticks at amplifier 0, but only
 * when level.m_5776_() is false. The 100-tick cooldown and the returned holder apply whichever way
 * that flag returns, and m_5812_ always returns true.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class BedrockDustItem extends Item {
    public BedrockDustItem() {
        super(new Properties()
                .m_41497_(Rarity.EPIC)
                .m_41487_(64)
                .m_41486_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only this branch adds the effect, so whether the effect is applied depends on m_5776_(),
        // while the lines after the block always run.
        if (!level.m_5776_()) {
            // 效果持续 8 秒（160 tick），1 级
            player.m_7292_(new MobEffectInstance(EffectInit.VOID_WHISPER.get(), 160, 0, false, true, true));
        }
        // Set outside the branch, so the cooldown is recorded even when m_5776_() is true and no
        // effect was added.
        player.m_36335_().m_41524_(this, 100); // 5秒冷却
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // 开启附魔光效
    }
}
