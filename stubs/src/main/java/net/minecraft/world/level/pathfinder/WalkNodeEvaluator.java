// Stand-in for Minecraft's WalkNodeEvaluator (not the real library): only the members lwwwwmod uses.
// Classifies a block for walking mobs; kept as the target of the mod's mixin.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;

public class WalkNodeEvaluator {
    protected BlockPathTypes m_77567_(Mob mob, int x, int y, int z) {
        BlockState state = mob.m_9236_().m_8055_(new BlockPos(x, y, z));
        if (!state.m_60819_().m_76178_()) return BlockPathTypes.WATER;
        return state.m_280555_() ? BlockPathTypes.BLOCKED : BlockPathTypes.OPEN;
    }
}
