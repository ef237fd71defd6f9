// Stand-in for Minecraft's Skeleton (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public class Skeleton extends Monster implements RangedAttackMob {
}
