// Stand-in for Minecraft's MobCategory (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
