// Stand-in for Minecraft's EntityCollisionContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext implements CollisionContext {
}
