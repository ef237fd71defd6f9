// Stand-in for Minecraft's BlockStateProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.google.gson.JsonObject;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    public static BlockStateProvider m_191382_(Block block) {
        BlockState state = block.m_49966_();
        return new BlockStateProvider() {
            @Override public BlockState m_213972_(RandomSource random, BlockPos pos) { return state; }

            @Override public JsonObject toJson() {
                JsonObject o = new JsonObject(), name = new JsonObject();
                o.addProperty("type", "minecraft:simple_state_provider");
                name.addProperty("Name", BuiltInRegistries.f_256975_.m_7981_(block).toString());
                o.add("state", name);
                return o;
            }
        };
    }

    public abstract BlockState m_213972_(RandomSource random, BlockPos pos);

    /** This provider as data files write it (the state by its block's id). */
    public abstract JsonObject toJson();
}
