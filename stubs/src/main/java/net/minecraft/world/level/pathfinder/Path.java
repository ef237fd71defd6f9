// Stand-in for Minecraft's Path (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(BlockPos target, boolean reached) { this.target = target; this.reached = reached; }

    public boolean m_77403_() { return reached; }

    /**
     * Done after one advance; Minecraft's paths finish after their last node.
     */
    public boolean m_77392_() { return nextNodeIndex >= 1; }

    public void m_77374_() { nextNodeIndex++; }

    public BlockPos m_77400_() { return target; }

    public BlockPos m_77406_() { return target; }

    public float m_77407_() { return reached ? 0.0F : Float.MAX_VALUE; }
}
