// Stand-in for Minecraft's SpawnGroupData (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
