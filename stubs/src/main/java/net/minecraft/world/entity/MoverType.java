// Stand-in for Minecraft's MoverType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
