// Stand-in for Minecraft's AgeableMob (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public abstract class AgeableMob extends PathfinderMob {
}
