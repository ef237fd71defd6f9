/*
 * Renders NightmareEdgeWoodenBladeItem through GeckoLib in two passes. The base pass draws
 * NightmareEdgeWoodenBladeModel with the texture GeckoLib resolves, using the overridden
 * getRenderType. The GlowLayer added in the constructor then re-renders the same baked model with
 * GLOW_TEXTURE at a fixed packed light of 0xF000F0, so the glow pass does not follow the world
 * light it is handed.
 */
package com.norlatix.lwwwwmod.client.renderer.item;

import com.norlatix.lwwwwmod.client.model.item.NightmareEdgeWoodenBladeModel;
import com.norlatix.lwwwwmod.item.NightmareEdgeWoodenBladeItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 噩梦之刃-木剑渲染器
 */
public class NightmareEdgeWoodenBladeRenderer extends GeoItemRenderer<NightmareEdgeWoodenBladeItem> {
    
    /**
     * Second texture, drawn only by GlowLayer's pass.
     */
    private static final ResourceLocation GLOW_TEXTURE = 
            new ResourceLocation("lwwwwmod", "textures/item/nightmare_edge_wooden_blade_2.png");
    
    /**
     * The layer is given this renderer so that it can call reRender on it.
     */
    public NightmareEdgeWoodenBladeRenderer() {
        super(new NightmareEdgeWoodenBladeModel());
        
        // 添加发光渲染层
        this.addRenderLayer(new GlowLayer(this));
    }
    
    /**
     * Like the broken blade, the render type depends only on the texture passed in.
     */
    @Override
    public RenderType getRenderType(NightmareEdgeWoodenBladeItem animatable,
                                     ResourceLocation texture,
                                     MultiBufferSource buffer,
                                     float partialTick) {
        return RenderType.m_110452_(texture);
    }
    
    /**
     * 发光渲染层
     */
    private static class GlowLayer extends GeoRenderLayer<NightmareEdgeWoodenBladeItem> {
        
        public GlowLayer(GeoItemRenderer<NightmareEdgeWoodenBladeItem> renderer) {
            super(renderer);
        }
        
        @Override
        public void render(PoseStack poseStack,
                          NightmareEdgeWoodenBladeItem animatable,
                          BakedGeoModel bakedModel,
                          RenderType renderType,
                          MultiBufferSource bufferSource,
                          VertexConsumer buffer,
                          float partialTick,
                          int packedLight,
                          int packedOverlay) {
            // 设置发光效果
            int fullBright = 0xF000F0;
            
            // The render type is built from GLOW_TEXTURE rather than from the renderType argument,
            // so the glow pass never reuses the base texture. The same object is also used to
            // fetch its own buffer from bufferSource.
            RenderType glowRenderType = RenderType.m_110470_(GLOW_TEXTURE);
            
            // 使用自发光渲染类型
            getRenderer().reRender(
                getDefaultBakedModel(animatable),
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                fullBright,  // 使用完全亮度
                packedOverlay,
                1.0F, 1.0F, 1.0F, 1.0F
            );
        }
    }
}
