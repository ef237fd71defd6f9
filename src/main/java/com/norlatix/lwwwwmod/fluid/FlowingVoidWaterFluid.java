/*
 * Flowing variant of the void water fluid; its overridden per-position hook sometimes adds one
 * rising particle inside the block and does nothing more, because it does not call super.
 */
package com.norlatix.lwwwwmod.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.ForgeFlowingFluid;

public class FlowingVoidWaterFluid extends ForgeFlowingFluid.Flowing {
    public FlowingVoidWaterFluid(ForgeFlowingFluid.Properties properties) {
        super(properties);
    }

    @Override
    public void m_213811_(Level level, BlockPos pos, FluidState state, RandomSource random) {
        // A zero from bound 500 is required, rarer than the 200 in VoidWaterFluid; x and z then
        // fall anywhere across the block and y sits 0.1 to 0.2 above its base for draws in [0, 1).
        if (random.m_188503_(500) == 0) {
            double x = pos.m_123341_() + random.m_188500_();
            double y = pos.m_123342_() + 0.1 + random.m_188500_() * 0.1;
            double z = pos.m_123343_() + random.m_188500_();
            // Only the y velocity is nonzero, so the particle drifts straight up.
            level.m_7106_(ParticleTypes.f_123746_, x, y, z, 0.0D, 0.03D, 0.0D);
        }
    }
}
