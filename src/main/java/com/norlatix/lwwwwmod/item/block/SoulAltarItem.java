/*
 * Block item animated with GeckoLib. It builds its animatable cache once per instance and adds no
 * animation controllers. The client extension it supplies creates a SoulAltarItemRenderer on the
 * first call and returns that same renderer from then on.
 */
package com.norlatix.lwwwwmod.item.block;

import com.norlatix.lwwwwmod.client.renderer.item.block.SoulAltarItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block item drawn in hand and in inventories by SoulAltarItemRenderer.
 */
public class SoulAltarItem extends BlockItem implements GeoItem {
    /**
     * Created alongside the item with the item itself as the animatable, and handed out unchanged
     * by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SoulAltarItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * An empty registration, so the model has no animation controller.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SoulAltarItemRenderer renderer;

            @Override
            public SoulAltarItemRenderer getCustomRenderer() {
                // Built only when first asked for; the field then keeps it for every later call.
                if (renderer == null) {
                    renderer = new SoulAltarItemRenderer();
                }
                return renderer;
            }
        });
    }
}
