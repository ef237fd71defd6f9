// Stand-in for Minecraft's AbstractArrow (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
}
