// Stand-in for Minecraft's PathfinderMob (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
