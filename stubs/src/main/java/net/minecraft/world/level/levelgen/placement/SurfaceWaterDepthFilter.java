// Stand-in for Minecraft's SurfaceWaterDepthFilter (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public class SurfaceWaterDepthFilter extends PlacementModifier {
    private final int maxDepth;

    private SurfaceWaterDepthFilter(int maxDepth) { this.maxDepth = maxDepth; }

    public static SurfaceWaterDepthFilter m_191950_(int maxDepth) { return new SurfaceWaterDepthFilter(maxDepth); }

    @Override public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) {
        int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, pos.m_123341_(), pos.m_123343_());
        int floor = level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, pos.m_123341_(), pos.m_123343_());
        return surface - floor <= maxDepth ? Stream.of(pos) : Stream.empty();
    }

    @Override public JsonObject toJson() {
        JsonObject o = json("minecraft:surface_water_depth_filter");
        o.addProperty("max_water_depth", maxDepth);
        return o;
    }
}
