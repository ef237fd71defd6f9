/*
 * A single-use card that, on the server, gives the player one spear item and plays a sound, then
 * consumes itself unless the player is in creative mode. GeckoLib supplies the model and
 * animation, with its renderer created lazily on the client. Unlike the other card, it only reacts
 * to use in the air and does nothing on the client besides setting the cooldown.
 */
package com.norlatix.lwwwwmod.item.card;

import com.norlatix.lwwwwmod.client.renderer.item.card.CardSluhCatRenderer;
import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

public class CardSluhCatItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CardSluhCatItem() {
        // Common rarity, and it stacks to 1.
        super(new Properties().m_41487_(1).m_41497_(Rarity.COMMON));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public double getTick(Object itemstack) {
        return RenderUtils.getCurrentTick();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is created on first request and then cached, so it is built only once and
        // only on the client.
        consumer.accept(new IClientItemExtensions() {
            private CardSluhCatRenderer renderer;

            @Override
            public CardSluhCatRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new CardSluhCatRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        if (!level.m_5776_()) {
            // Drop the spear if it doesn't fit into the inventory
            if (!player.m_150109_().m_36054_(new ItemStack(ItemInit.SPEAR_ITEM.get()))) {
                // The dropped stack is a new spear instance, because the one passed to the failed
                // add call is not reused.
                player.m_36176_(new ItemStack(ItemInit.SPEAR_ITEM.get()), false);
            }
            // Creative players keep the card.
            if (!player.m_7500_()) itemstack.m_41774_(1);
            // The sound uses the player's own sound source, with volume and pitch both set to 1.5.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12019_, player.m_5720_(), 1.5F, 1.5F);
        }
        // The one-second cooldown is applied on both sides, so it takes effect on the client
        // without waiting for the server.
        player.m_36335_().m_41524_(this, 20);
        // Reports success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }
}
