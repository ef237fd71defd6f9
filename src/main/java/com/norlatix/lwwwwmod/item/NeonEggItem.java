/*
 * Provides an item that reports affinity values without changing them. Used on a living entity, it
 * shows that entity's NEON_AFFINITY value to two decimals. Used while looking at the
 * NEON_CRIME_BLOCK, it shows the block's stored integer affinity. Both reports are colour-coded by
 * their own threshold helper, run only where m_5776_ is false, and make the same m_41524_(this,
 * 10) call on m_36335_.
 */
package com.norlatix.lwwwwmod.item;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.blocks.NeonCrimeBlock;
import com.norlatix.lwwwwmod.init.BlockInit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class NeonEggItem extends Item {
    public NeonEggItem(Properties properties) {
        super(properties);
    }

    /**
     * The client always gets PASS; on the server, SUCCESS comes only when the target has the
     * attribute. A target without it gets a red no_neon_affinity message and still PASS, with no
     * m_41524_ call. Example: 1.234 is shown as 1.23 in BLUE.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = player.m_9236_();
        if (!level.m_5776_()) {
            if (target.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
                double affinity = target.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                String formattedValue = String.format("%.2f", affinity);

                ChatFormatting color = getAffinityColor(affinity);
                String entityName = target.m_5446_().getString();
                Component fullMessage = Component.m_237110_("message.lwwwwmod.neon_affinity.simple",
                        entityName,
                        Component.m_237113_(formattedValue).m_130940_(color));

                player.m_5661_(fullMessage, true);
                player.m_36335_().m_41524_(this, 10);
                return InteractionResult.SUCCESS;
            } else {
                player.m_5661_(Component.m_237115_("message.lwwwwmod.no_neon_affinity")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Casts the m_19907_(5.0, 0.0f, false) result to BlockHitResult and reads a block only when
     * the type is BLOCK. The value comes from getStoredAffinity when the block is a
     * NeonCrimeBlock, else from AFFINITY_STORED if the state has it, else 0. Only this path
     * returns m_19090_; every other path, the client included, returns m_19098_.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.m_5776_()) {
            BlockHitResult hitResult = (BlockHitResult) player.m_19907_(5.0, 0.0f, false);

            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                BlockState blockState = level.m_8055_(hitResult.m_82425_());
                Block block = blockState.m_60734_();

                if (block == BlockInit.NEON_CRIME_BLOCK.get()) {
                    int storedAffinity = 0;

                    if (block instanceof NeonCrimeBlock neonCrimeBlock) {
                        storedAffinity = neonCrimeBlock.getStoredAffinity(blockState);
                    } else if (blockState.m_61138_(NeonCrimeBlock.AFFINITY_STORED)) {
                        storedAffinity = blockState.m_61143_(NeonCrimeBlock.AFFINITY_STORED);
                    }

                    String formattedValue = String.format("%d", storedAffinity);
                    ChatFormatting color = getStoredAffinityColor(storedAffinity);
                    Component message = Component.m_237110_("message.lwwwwmod.neon_crime_affinity",
                            Component.m_237113_(formattedValue).m_130940_(color));
                    player.m_5661_(message, true);
                    player.m_36335_().m_41524_(this, 10);
                    return InteractionResultHolder.m_19090_(stack);
                }
            }
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Edge values take the lower band: -1.0 is RED, 0.5 GREEN, 1.0 AQUA, 2.0 BLUE, and anything
     * above 2.0 is LIGHT_PURPLE. NaN fails every comparison and also ends as LIGHT_PURPLE.
     */
    private ChatFormatting getAffinityColor(double affinity) {
        if (affinity < -1.0) return ChatFormatting.DARK_RED;
        if (affinity < 0.0) return ChatFormatting.RED;
        if (affinity == 0.0) return ChatFormatting.GRAY;
        if (affinity <= 0.5) return ChatFormatting.GREEN;
        if (affinity <= 1.0) return ChatFormatting.AQUA;
        if (affinity <= 2.0) return ChatFormatting.BLUE;
        return ChatFormatting.LIGHT_PURPLE;
    }

    /**
     * Bands are 0 GRAY, 1 to 2 YELLOW, 3 to 9 GOLD, 10 to 49 AQUA, and 50 or more LIGHT_PURPLE; a
     * negative count also passes the below-3 test and shows YELLOW.
     */
    private ChatFormatting getStoredAffinityColor(int storedAffinity) {
        if (storedAffinity == 0) return ChatFormatting.GRAY;
        if (storedAffinity < 3) return ChatFormatting.YELLOW;
        if (storedAffinity < 10) return ChatFormatting.GOLD;
        if (storedAffinity < 50) return ChatFormatting.AQUA;
        return ChatFormatting.LIGHT_PURPLE;
    }

    /**
     * The description line is added before calling super, so it sits ahead of any lines super
     * adds.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.neon_egg.desc")
                .m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
