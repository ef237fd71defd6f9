// Stand-in for Minecraft's PlacedFeature (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> f_191775_, List<PlacementModifier> f_191776_) {
    public boolean m_226357_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier m : f_191776_) positions = positions.flatMap(p -> m.getPositions(level, random, p));
        ConfiguredFeature<?, ?> feature = f_191775_.m_203334_();
        boolean placed = false;
        // Collects every position before placing any; Minecraft places each as its stream yields
        // it, interleaving the random draws.
        for (BlockPos p : positions.toList()) placed |= feature.m_224953_(level, generator, random, p);
        return placed;
    }
}
