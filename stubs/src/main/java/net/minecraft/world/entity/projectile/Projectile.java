// Stand-in for Minecraft's Projectile (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
}
