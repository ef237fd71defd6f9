/*
 * Supplies the GeckoLib item renderer for NightmareEdgeBrokenBladeItem, built on
 * NightmareEdgeBrokenBladeModel with no extra layers.
 */
package com.norlatix.lwwwwmod.client.renderer.item;

import com.norlatix.lwwwwmod.client.model.item.NightmareEdgeBrokenBladeModel;
import com.norlatix.lwwwwmod.item.NightmareEdgeBrokenBladeItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class NightmareEdgeBrokenBladeRenderer  extends GeoItemRenderer<NightmareEdgeBrokenBladeItem> {
    public NightmareEdgeBrokenBladeRenderer(){
        super(new NightmareEdgeBrokenBladeModel());
    }
    @Override
    public RenderType getRenderType(NightmareEdgeBrokenBladeItem animatable,ResourceLocation resourceLocation, MultiBufferSource bufferSource, float partialTick) {
        // The render type is built only from the texture location GeckoLib passes in, so the item,
        // buffer source and partial tick have no effect on it.
        return RenderType.m_110452_(resourceLocation);
    }
}
