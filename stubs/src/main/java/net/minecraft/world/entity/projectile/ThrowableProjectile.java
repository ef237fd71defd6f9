// Stand-in for Minecraft's ThrowableProjectile (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public abstract class ThrowableProjectile extends Projectile {
}
