// Stand-in for Minecraft's SmallFireball (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public class SmallFireball extends AbstractHurtingProjectile {
}
