// Stand-in for Minecraft's LivingEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
