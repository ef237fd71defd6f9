// Stand-in for Forge's FluidInteractionRegistry (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fluids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;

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

    public record InteractionInformation(FluidType other, BlockState state) {
    }
}
