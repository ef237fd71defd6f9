// Stand-in for Minecraft's DamageScaling (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.damagesource;

public enum DamageScaling { NEVER }
