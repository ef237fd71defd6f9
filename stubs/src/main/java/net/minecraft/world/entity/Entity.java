// Stand-in for Minecraft's Entity (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public abstract class Entity {
}
