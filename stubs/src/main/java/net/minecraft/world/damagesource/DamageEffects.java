// Stand-in for Minecraft's DamageEffects (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.damagesource;

public enum DamageEffects { HURT }
