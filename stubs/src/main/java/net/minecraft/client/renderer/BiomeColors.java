// Stand-in for Minecraft's BiomeColors (not the real library): only the members lwwwwmod uses.
// No biome tinting is modelled: every position gets the plain grass colour.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class BiomeColors {
    public static int m_108793_(BlockAndTintGetter level, BlockPos pos) {
        return 0x91BD59;
    }
}
