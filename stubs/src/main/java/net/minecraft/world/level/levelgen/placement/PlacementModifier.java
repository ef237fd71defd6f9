// Stand-in for Minecraft's PlacementModifier (not the real library): turns one position into the positions a feature is tried at.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public abstract class PlacementModifier {
    public abstract Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos);

    /** This modifier as data files write it: its type, then its fields. */
    public abstract JsonObject toJson();

    protected static JsonObject json(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        return o;
    }
}
