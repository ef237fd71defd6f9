// Stand-in for Minecraft's Creeper (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public class Creeper extends Monster {
}
