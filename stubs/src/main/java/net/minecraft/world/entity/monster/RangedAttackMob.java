// Stand-in for Minecraft's RangedAttackMob (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
