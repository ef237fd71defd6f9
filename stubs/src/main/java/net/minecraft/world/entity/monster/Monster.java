// Stand-in for Minecraft's Monster (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public abstract class Monster extends PathfinderMob {
}
