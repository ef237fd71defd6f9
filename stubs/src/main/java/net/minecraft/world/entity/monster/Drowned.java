// Stand-in for Minecraft's Drowned (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public class Drowned extends Zombie implements RangedAttackMob {
}
