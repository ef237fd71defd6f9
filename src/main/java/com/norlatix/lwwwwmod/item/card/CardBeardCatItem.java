/*
 * A single-use card that, when used on the server, spawns a treasure hunt suitcase entity at the
 * player, tries to seat the player in it, consumes the card and plays a sound. On the client it
 * instead spawns a ring of light particles around the player. Using it on a block goes through the
 * same path as using it in the air. GeckoLib supplies the item's model and animation, with the
 * renderer created lazily on the client.
 */
package com.norlatix.lwwwwmod.item.card;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.client.renderer.item.card.CardBeardCatRenderer;
import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

public class CardBeardCatItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CardBeardCatItem() {
        // The card stacks to 1, has uncommon rarity and is fire resistant.
        super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON).m_41486_());
    }

    /**
     * No animation controllers are registered, so the GeckoLib model renders without animations.
     */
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
        // The renderer is built on first request and then reused, so it is only constructed on the
        // client when the item is actually drawn.
        consumer.accept(new IClientItemExtensions() {
            private CardBeardCatRenderer renderer;

            @Override
            public CardBeardCatRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new CardBeardCatRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        // Only the server creates the entity; the client branch only draws particles, so each use
        // spawns just one suitcase.
        if (!level.m_5776_()) {
            TreasureHuntSuitcaseEntity suitcase = new TreasureHuntSuitcaseEntity(
                    EntityRegister.TREASURE_HUNT_SUITCASE.get(), level);
            suitcase.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            // Yaw, body rotation and head rotation are all copied from the player so the suitcase
            // faces the way the player is looking.
            suitcase.m_146922_(player.m_146908_());
            suitcase.m_5618_(player.m_146908_());
            suitcase.m_5616_(player.m_146908_());
            if (level.m_7967_(suitcase)) {
                // Riding is only attempted when the player is not already mounted.
                if (!player.m_20159_()) {
                    // When riding fails, the suitcase is moved 1.5 blocks ahead along the
                    // horizontal look direction. For example, a player facing straight along +X at
                    // x=10 puts it at x=11.5, at the player's own height and with zero pitch.
                    if (!player.m_7998_(suitcase, true)) {
                        Vec3 look = player.m_20252_(1.0F);
                        suitcase.m_7678_(player.m_20185_() + look.f_82479_ * 1.5, player.m_20186_(),
                                player.m_20189_() + look.f_82481_ * 1.5, player.m_146908_(), 0f);
                    }
                }
                // The card is only consumed when the entity was added to the world, and never in
                // creative mode.
                if (!player.m_7500_()) itemstack.m_41774_(1);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11898_, SoundSource.PLAYERS, 1.0F, 0.8F);
            }
        } else {
            // Halo of light particles rising around the player
            for (int ring = 0; ring < 24; ring++) {
                // Each light particle gets a random angle and a radius from 0.4 to 1.3 blocks, a
                // height of up to 1.6 blocks, a horizontal drift of ±0.04 and an upward speed of
                // up to 0.12.
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double radius = 0.4 + level.f_46441_.m_188500_() * 0.9;
                level.m_7106_(ParticleInit.LIGHT_PARTICLE.get(),
                        player.m_20185_() + Math.cos(angle) * radius,
                        player.m_20186_() + level.f_46441_.m_188500_() * 1.6,
                        player.m_20189_() + Math.sin(angle) * radius,
                        (level.f_46441_.m_188500_() - 0.5) * 0.08,
                        level.f_46441_.m_188500_() * 0.12,
                        (level.f_46441_.m_188500_() - 0.5) * 0.08);
            }
            // Eight extra vanilla particles fill a 1.2-block cube around the player and rise at
            // 0.05 per tick.
            for (int i = 0; i < 8; i++) {
                level.m_7106_(ParticleTypes.f_123810_,
                        player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 1.2,
                        player.m_20186_() + level.f_46441_.m_188500_() * 1.2,
                        player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 1.2,
                        0.0, 0.05, 0.0);
            }
        }
        // The 20-tick (one second) cooldown is set on both sides, so the client also blocks reuse
        // right away.
        player.m_36335_().m_41524_(this, 20);
        // Reports success on the client and consume on the server, based on the side flag.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Block use needs a player, because the whole effect is positioned relative to them.
        if (player == null) return InteractionResult.PASS;
        // The block context's level and hand are passed into the normal use path, and only its
        // result is returned.
        InteractionResultHolder<ItemStack> result = m_7203_(context.m_43725_(), player, context.m_43724_());
        return result.m_19089_();
    }
}
