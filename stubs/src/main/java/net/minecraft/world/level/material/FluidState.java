// Stand-in for Minecraft's FluidState (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) { this.fluid = fluid; this.source = source; }

    public Fluid m_76152_() { return fluid; }
    public boolean m_76170_() { return source && !m_76178_(); }
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    public boolean m_192917_(Fluid other) { return fluid == other; }
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.m_205067_(tag); }
    /**
     * Flowing states always give 7 here, where Minecraft reads each flowing state's own level.
     */
    public int m_76186_() { return m_76178_() ? 0 : source ? 8 : 7; }
    public float m_76155_(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return m_76178_() ? 0.0F : level.m_6425_(pos.m_7494_()).m_192917_(fluid) ? 1.0F : m_76186_() / 9.0F;
    }
    public BlockState m_76188_() { return fluid.m_5804_(this); }

    @Override public String toString() { return "FluidState{" + fluid + (source ? ", source" : ", flowing") + "}"; }
}
