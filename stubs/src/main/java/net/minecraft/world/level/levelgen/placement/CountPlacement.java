// Stand-in for Minecraft's CountPlacement (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class CountPlacement extends PlacementModifier {
    private final int count;

    private CountPlacement(int count) { this.count = count; }

    public static CountPlacement m_191628_(int count) { return new CountPlacement(count); }

    /**
     * A negative count makes limit throw here, where Minecraft's range gives no positions.
     */
    @Override public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) { return Stream.generate(() -> pos).limit(count); }

    @Override public JsonObject toJson() {
        JsonObject o = json("minecraft:count");
        o.addProperty("count", count);
        return o;
    }
}
