// Stand-in for Minecraft's ProjectileUtil (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
