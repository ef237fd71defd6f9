// Stand-in for Minecraft's SnowGolem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class SnowGolem extends PathfinderMob implements RangedAttackMob {
}
