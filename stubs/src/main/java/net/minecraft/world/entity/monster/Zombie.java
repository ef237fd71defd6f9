// Stand-in for Minecraft's Zombie (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public class Zombie extends Monster {
}
