// Stand-in for Minecraft's EntityDimensions (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public class EntityDimensions {
}
