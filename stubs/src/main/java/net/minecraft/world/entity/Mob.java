// Stand-in for Minecraft's Mob (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
