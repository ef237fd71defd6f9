// Stand-in for Minecraft's CollisionContext (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext m_82749_() { return new EntityCollisionContext(null); }
}
