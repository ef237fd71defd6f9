// Stand-in for Minecraft's RenderShape (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
