// Stand-in for Minecraft's RarityFilter (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class RarityFilter extends PlacementModifier {
    private final int chance;

    private RarityFilter(int chance) { this.chance = chance; }

    public static RarityFilter m_191900_(int chance) { return new RarityFilter(chance); }

    @Override public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) {
        return random.m_188501_() < 1.0F / chance ? Stream.of(pos) : Stream.empty();
    }

    @Override public JsonObject toJson() {
        JsonObject o = json("minecraft:rarity_filter");
        o.addProperty("chance", chance);
        return o;
    }
}
