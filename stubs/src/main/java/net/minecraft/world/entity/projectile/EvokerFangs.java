// Stand-in for Minecraft's EvokerFangs (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class EvokerFangs extends Entity {
}
