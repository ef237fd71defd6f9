// Stand-in for Forge's FluidInteractionRegistry (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fluids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Which block forms where a fluid of one type meets another. */
public final class FluidInteractionRegistry {
    private static final Map<FluidType, List<InteractionInformation>> INTERACTIONS = new HashMap<>();

    private FluidInteractionRegistry() {
    }

    public static synchronized void addInteraction(FluidType source, InteractionInformation information) {
        INTERACTIONS.computeIfAbsent(source, k -> new ArrayList<>()).add(information);
    }

    /** The block formed when source meets other, or null. */
    public static synchronized BlockState getInteraction(FluidType source, FluidType other) {
        for (InteractionInformation i : INTERACTIONS.getOrDefault(source, List.of())) {
            if (i.other == other) {
                return i.state;
            }
        }
        return null;
    }

    /** The fluid at pos meeting a neighbouring fluid it has an interaction with is replaced by that block; true if so. */
    public static boolean canInteract(Level level, BlockPos pos) {
        FluidState own = level.m_6425_(pos);
        if (own.m_76178_()) return false;
        for (Direction d : Direction.values()) {
            FluidState other = level.m_6425_(pos.m_121945_(d));
            BlockState result = other.m_76178_() ? null : getInteraction(own.m_76152_().getFluidType(), other.m_76152_().getFluidType());
            if (result != null) return level.m_46597_(pos, result);
        }
        return false;
    }

    public record InteractionInformation(FluidType other, BlockState state) {
    }
}
