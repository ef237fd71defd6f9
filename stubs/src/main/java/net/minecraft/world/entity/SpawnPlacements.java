// Stand-in for Minecraft's SpawnPlacements (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public class SpawnPlacements {
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS }
}
