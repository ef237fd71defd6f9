// Stand-in for Minecraft's Snowball (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public class Snowball extends ThrowableItemProjectile {
}
