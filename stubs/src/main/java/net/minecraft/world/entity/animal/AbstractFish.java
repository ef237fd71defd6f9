// Stand-in for Minecraft's AbstractFish (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public abstract class AbstractFish extends PathfinderMob {
}
