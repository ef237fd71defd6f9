// Stand-in for Minecraft's Animal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;

public abstract class Animal extends AgeableMob {
}
