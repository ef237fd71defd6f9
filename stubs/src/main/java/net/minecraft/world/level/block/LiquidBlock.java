// Stand-in for Minecraft's LiquidBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.FluidInteractionRegistry;

public class LiquidBlock extends Block {
    private final Supplier<? extends Fluid> fluid;

    public LiquidBlock(Supplier<? extends Fluid> fluid, Properties properties) { super(properties); this.fluid = fluid; }


    /**
     * Only asks Forge's interaction registry and drops its answer; Minecraft's liquid also
     * schedules a fluid tick here.
     */
    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) { FluidInteractionRegistry.canInteract(level, pos); }
    @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) { FluidInteractionRegistry.canInteract(level, pos); }
    @Override public FluidState m_5888_(BlockState state) { return fluid.get().m_76145_(); }
}
