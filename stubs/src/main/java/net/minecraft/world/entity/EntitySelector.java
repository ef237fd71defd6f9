// Stand-in for Minecraft's EntitySelector (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public class EntitySelector {
}
