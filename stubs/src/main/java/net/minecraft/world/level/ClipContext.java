// Stand-in for Minecraft's ClipContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    boolean blocks(BlockState state) { return !state.m_60795_() && !state.m_278721_() && (block != Block.COLLIDER || state.m_280555_()); }
    /** The shape the ray meets: the collision shape for COLLIDER, the outline otherwise. */
    VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos) { return block == Block.COLLIDER ? state.m_60812_(level, pos) : state.m_60808_(level, pos); }
    boolean fluids(FluidState state) { return fluid == Fluid.ANY ? !state.m_76178_() : fluid == Fluid.SOURCE_ONLY && state.m_76170_(); }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
