/*
 * Defines one shared render type, COSMIC, which draws quads with the cosmic shader over a fixed
 * texture. It depends on CosmicShaderManager having stored that shader before any drawing happens.
 */
package com.norlatix.lwwwwmod.api.render.shader;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class CosmicRenderType extends RenderStateShard {
    public static final ResourceLocation COSMIC_TEXTURE = 
        new ResourceLocation("lwwwwmod", "textures/entity/neon_serpent_3.png");
    
    /**
     * The shader shard is given a lambda rather than the shader object, so the static field is
     * read each time the type is set up. Reading it once at class load could capture null if
     * registration had not run yet.
     */
    public static final RenderType COSMIC = RenderType.m_173215_(
        "cosmic",
        DefaultVertexFormat.f_85812_,
        VertexFormat.Mode.QUADS,
        256,
        false,
        true,  // 上传时排序
        RenderType.CompositeState.m_110628_()
            .m_173292_(new RenderStateShard.ShaderStateShard(() -> CosmicShaderManager.getCosmicShader()))
            .m_173290_(new RenderStateShard.TextureStateShard(COSMIC_TEXTURE, false, false))
            .m_110685_(RenderStateShard.f_110139_)  // 透明度
            .m_110671_(RenderStateShard.f_110152_)
            .m_110677_(RenderStateShard.f_110154_)
            .m_110691_(false)
    );
    
    private CosmicRenderType(String name, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }
}
