// Stand-in for Minecraft's Fluid (not the real library): only the members lwwwwmod uses (with Forge's getFluidType).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidType;

public abstract class Fluid {
    private final FluidState source = new FluidState(this, true);
    private final FluidState flowing = new FluidState(this, false);

    public FluidState m_76145_() { return m_7444_(source) ? source : flowing; }
    FluidState flowingState() { return flowing; }

    /**
     * Defaults to true here; Minecraft declares isSource abstract.
     */
    public boolean m_7444_(FluidState state) { return true; }
    public boolean m_6212_(Fluid other) { return other == this; }
    public boolean m_205067_(TagKey<Fluid> tag) { return net.minecraftforge.registries.ForgeRegistries.FLUIDS.tags().getTag(tag).contains(this); }
    /**
     * Gives air by default here; Minecraft declares createLegacyBlock abstract.
     */
    protected BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }
    public void m_213811_(Level level, BlockPos pos, FluidState state, RandomSource random) {}
    public abstract FluidType getFluidType();
}
