/*
 * Assigns render layers to seven blocks from BlockInit during client setup. It listens on the MOD
 * bus because FMLClientSetupEvent is fired there. The assignments go through enqueueWork, which
 * runs them on the main thread after the parallel setup phase. RED_PORTAL_BLOCK,
 * WIND_CRYSTAL_BLOCK and CORRUPTED_MEMORY_BLOCK get RenderType.m_110466_(); the other four get
 * RenderType.m_110463_().
 */
package com.norlatix.lwwwwmod.client.block;

import com.norlatix.lwwwwmod.init.BlockInit;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "lwwwwmod",value = Dist.CLIENT,bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientEventBusSubscriber {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Each get() call needs the block to be registered already, which is true by the time
            // client setup runs.
            ItemBlockRenderTypes.setRenderLayer(BlockInit.RED_PORTAL_BLOCK.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(BlockInit.WIND_CRYSTAL_BLOCK.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(BlockInit.CORRUPTED_MEMORY_BLOCK.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(BlockInit.ESCAPED_MEMORY_BLOCK.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(BlockInit.WHITE_SEAGRASS.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(BlockInit.MAGIC_FLOWER.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(BlockInit.MAGIC_CRYSTAL_FLORA.get(), RenderType.m_110463_());
        });
    }
}
