// Stand-in for Minecraft's AbstractHurtingProjectile (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public abstract class AbstractHurtingProjectile extends Projectile {
}
