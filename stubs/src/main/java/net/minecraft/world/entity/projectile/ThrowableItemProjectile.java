// Stand-in for Minecraft's ThrowableItemProjectile (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
}
