// Stand-in for Minecraft's Heightmap (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()), WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280555_), OCEAN_FLOOR(BlockState::m_280555_),
        MOTION_BLOCKING(s -> s.m_280555_() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.m_280555_() || !s.m_60819_().m_76178_()) && !(s.m_60734_() instanceof LeavesBlock));

        /**
         * Writes lowercase names; the game's codec uses the uppercase constant names.
         */
        public static final Codec<Types> f_64274_ = Codec.of(t -> t.name().toLowerCase(Locale.ROOT), o -> valueOf(String.valueOf(o).toUpperCase(Locale.ROOT)));
        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public boolean test(BlockState state) { return opaque.test(state); }
    }
}
