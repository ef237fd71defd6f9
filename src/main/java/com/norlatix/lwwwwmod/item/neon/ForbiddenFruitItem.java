/*
 * An edible fruit that raises a per-player value kept in SecretCache each time it is eaten. Eating
 * stops once that value reaches 5. The limit is checked twice: when eating starts, and again when
 * it finishes, in case the value changed in between. The fruit is only consumed and feeds the
 * player when the server-side increase succeeds.
 */
package com.norlatix.lwwwwmod.item.neon;

import com.norlatix.lwwwwmod.util.SecretCache;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ForbiddenFruitItem extends Item {
    public ForbiddenFruitItem() {
        // Stacks to 16, epic rarity, and restores 4 food with a saturation modifier of 0.3.
        super(new Item.Properties()
                .m_41487_(16)
                .m_41497_(Rarity.EPIC)
                .m_41489_(new FoodProperties.Builder()
                        .m_38760_(4)
                        .m_38758_(0.3f)
                        .m_38765_()
                        .m_38767_()));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // At a value of 5 or more, eating never starts. The player gets a message above the hotbar
        // and the use fails.
        if (SecretCache.getMax(player) >= 5) {
            player.m_5661_(Component.m_237115_("message.lwwwwmod.forbidden_fruit.max"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Checked again at the end of eating, because the value may have reached the cap while the
        // player was eating. In that case the stack comes back unchanged.
        if (entity instanceof Player player && SecretCache.getMax(player) >= 5) {
            return stack;
        }

        if (!level.f_46443_ && entity instanceof ServerPlayer serverPlayer) {
            // A failed increase returns the stack untouched, so the fruit is neither eaten nor
            // consumed.
            if (SecretCache.increaseMax(serverPlayer)) {
                // The message shows the value after the increase, so raising it from 2 shows 3.
                serverPlayer.m_5661_(Component.m_237110_("message.lwwwwmod.forbidden_fruit.increased", SecretCache.getMax(serverPlayer)), true);
                return super.m_5922_(stack, level, entity);
            }
            return stack;
        }
        // On the client, and for entities that are not server players, eating finishes normally
        // without changing the cached value.
        return super.m_5922_(stack, level, entity);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // The effect line is added after the default tooltip lines.
        tooltip.add(Component.m_237115_("tooltip.lwwwwmod.forbidden_fruit.effect"));
    }
}
