/*
 * Loads the cosmic shader on the client when the mod event bus posts shader registration. It keeps
 * the shader in a static field, which CosmicRenderType reads through a supplier.
 */
package com.norlatix.lwwwwmod.api.render.shader;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class CosmicShaderManager {
    /**
     * Stays null until the registration callback below has run, so getCosmicShader returns null
     * before then.
     */
    private static ShaderInstance cosmicShader;
    
    /**
     * An IOException thrown while building the ShaderInstance leaves this handler uncaught instead
     * of being handled here.
     */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(
            new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation("lwwwwmod", "cosmic"),
                DefaultVertexFormat.f_85812_
            ),
            shader -> cosmicShader = shader
        );
    }
    
    public static ShaderInstance getCosmicShader() {
        return cosmicShader;
    }
}
