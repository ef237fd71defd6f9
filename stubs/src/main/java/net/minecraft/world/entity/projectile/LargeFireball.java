// Stand-in for Minecraft's LargeFireball (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public class LargeFireball extends AbstractHurtingProjectile {
}
