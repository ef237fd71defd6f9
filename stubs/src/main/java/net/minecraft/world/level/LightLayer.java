// Stand-in for Minecraft's LightLayer (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
