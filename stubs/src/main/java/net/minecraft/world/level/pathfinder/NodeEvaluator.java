// Stand-in for Minecraft's NodeEvaluator (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.pathfinder;

public class NodeEvaluator {
    protected boolean canPassDoors;
    protected boolean canOpenDoors;
    protected boolean canFloat;

    public void m_77351_(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void m_77355_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void m_77358_(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
