// Stand-in for Minecraft's MobSpawnType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, TRIGGERED, MOB_SUMMONED, SPAWN_EGG
}
