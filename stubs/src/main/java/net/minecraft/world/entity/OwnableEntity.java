// Stand-in for Minecraft's OwnableEntity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public interface OwnableEntity {
}
