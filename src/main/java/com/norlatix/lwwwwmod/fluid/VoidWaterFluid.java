/*
 * Source variant of the void water fluid: its per-position hook first runs the base behaviour,
 * then, for states passing either of two checks, sometimes adds a particle that rises faster than
 * the flowing variant's.
 */
package com.norlatix.lwwwwmod.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.ForgeFlowingFluid;

public class VoidWaterFluid extends ForgeFlowingFluid.Source {
    public VoidWaterFluid(ForgeFlowingFluid.Properties properties) {
        super(properties);
    }

    @Override
    public void m_213811_(Level level, BlockPos pos, FluidState state, RandomSource random) {
        super.m_213811_(level, pos, state, random);
        
        // Particles are skipped unless at least one of the two state checks holds, but the base
        // call above has already run in every case.
        if (!state.m_76170_() && !state.m_76178_()) return;

        // A zero from bound 200 makes this more frequent than the flowing fluid's 500, and the y
        // speed of 0.05 exceeds its 0.03.
        if (random.m_188503_(200) == 0) {
            double x = pos.m_123341_() + random.m_188500_();
            double y = pos.m_123342_() + 0.1 + random.m_188500_() * 0.1;
            double z = pos.m_123343_() + random.m_188500_();
            level.m_7106_(ParticleTypes.f_123746_, x, y, z, 0.0D, 0.05D, 0.0D);
        }
    }
}
