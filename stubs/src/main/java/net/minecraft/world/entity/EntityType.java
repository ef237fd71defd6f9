// Stand-in for Minecraft's EntityType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public class EntityType<T> {
}
