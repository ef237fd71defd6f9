// Stand-in for Minecraft's BiomeFilter (not the real library): only the members lwwwwmod uses.
// The stand-in levels have one biome everywhere, so every position passes.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class BiomeFilter extends PlacementModifier {
    private static final BiomeFilter INSTANCE = new BiomeFilter();

    public static BiomeFilter m_191561_() { return INSTANCE; }

    @Override public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) { return Stream.of(pos); }

    @Override public JsonObject toJson() { return json("minecraft:biome"); }
}
