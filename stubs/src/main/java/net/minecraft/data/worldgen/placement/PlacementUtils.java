// Stand-in for Minecraft's PlacementUtils (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.worldgen.placement;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public class PlacementUtils {
    public static final PlacementModifier f_195352_ = heightmap(Heightmap.Types.MOTION_BLOCKING);
    public static final PlacementModifier f_195353_ = heightmap(Heightmap.Types.OCEAN_FLOOR_WG);
    public static final PlacementModifier f_195354_ = heightmap(Heightmap.Types.WORLD_SURFACE_WG);
    public static final PlacementModifier f_195355_ = heightmap(Heightmap.Types.OCEAN_FLOOR);

    private static PlacementModifier heightmap(Heightmap.Types type) {
        return new PlacementModifier() {
            @Override
            public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) {
                // Keeps every column; Minecraft's heightmap placement drops a position whose
                // height is not above the level's minimum build height.
                int y = level.m_6924_(type, pos.m_123341_(), pos.m_123343_());
                return Stream.of(new BlockPos(pos.m_123341_(), y, pos.m_123343_()));
            }

            @Override
            public JsonObject toJson() {
                JsonObject o = json("minecraft:heightmap");
                o.addProperty("heightmap", type.name());
                return o;
            }
        };
    }

    /** The feature placed only where the position holds air. */
    public static <FC extends FeatureConfiguration, F extends Feature<FC>> Holder<PlacedFeature> m_206495_(F feature, FC config) {
        PlacementModifier onlyInAir = new PlacementModifier() {
            @Override
            public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) {
                // Passes any state that isAir accepts, cave and void air included; Minecraft's
                // only-in-air predicate matches only the minecraft:air block, as this JSON says.
                return level.m_8055_(pos).m_60795_() ? Stream.of(pos) : Stream.empty();
            }

            @Override
            public JsonObject toJson() {
                JsonObject o = json("minecraft:block_predicate_filter"), predicate = new JsonObject();
                predicate.addProperty("type", "minecraft:matching_blocks");
                predicate.addProperty("blocks", "minecraft:air");
                o.add("predicate", predicate);
                return o;
            }
        };
        return Holder.m_205709_(new PlacedFeature(Holder.m_205709_(new ConfiguredFeature<>(feature, config)), List.of(onlyInAir)));
    }
}
