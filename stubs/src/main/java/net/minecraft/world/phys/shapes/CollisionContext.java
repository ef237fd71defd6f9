// Stand-in for Minecraft's CollisionContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
