// Stand-in for Minecraft's ThrownEnderpearl (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public class ThrownEnderpearl extends ThrowableItemProjectile {
}
