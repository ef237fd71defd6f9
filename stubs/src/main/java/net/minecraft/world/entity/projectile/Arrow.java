// Stand-in for Minecraft's Arrow (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public class Arrow extends AbstractArrow {
}
