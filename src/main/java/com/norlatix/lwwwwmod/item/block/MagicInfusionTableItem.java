/*
 * Block item animated through GeckoLib. Its animatable cache is made once per item instance and
 * returned unchanged. No animation controllers are added. On the client, the supplied extension
 * builds a MagicInfusionTableItemRenderer the first time the renderer is asked for and hands back
 * that same object afterwards.
 */
package com.norlatix.lwwwwmod.item.block;

import com.norlatix.lwwwwmod.client.renderer.item.block.MagicInfusionTableItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block item drawn in hand and in inventories by MagicInfusionTableItemRenderer.
 */
public class MagicInfusionTableItem extends BlockItem implements GeoItem {
    /**
     * Holds this item's animation instance data; it is created together with the item and never
     * replaced.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MagicInfusionTableItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Left empty, so no controller animates the model.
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
            private MagicInfusionTableItemRenderer renderer;

            @Override
            public MagicInfusionTableItemRenderer getCustomRenderer() {
                // Lazy creation: the renderer exists only after the first call, and each later
                // call returns the stored one.
                if (renderer == null) {
                    renderer = new MagicInfusionTableItemRenderer();
                }
                return renderer;
            }
        });
    }
}
