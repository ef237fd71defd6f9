// Stand-in for Minecraft's ItemBlockRenderTypes (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPES = new ConcurrentHashMap<>();

    public static void setRenderLayer(Block block, RenderType type) {
        TYPES.put(block, type);
    }

    public static RenderType getRenderLayer(Block block) {
        return TYPES.getOrDefault(block, RenderType.m_110451_());
    }
}
