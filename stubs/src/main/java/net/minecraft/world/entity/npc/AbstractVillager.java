// Stand-in for Minecraft's AbstractVillager (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;

public abstract class AbstractVillager extends AgeableMob {
}
