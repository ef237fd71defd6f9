// Stand-in for Minecraft's Pose (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SLEEPING, ROARING
}
