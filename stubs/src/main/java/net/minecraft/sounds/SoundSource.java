// Stand-in for Minecraft's SoundSource (not the game's code): only the members lwwwwmod uses.
package net.minecraft.sounds;

public enum SoundSource { MASTER, HOSTILE, NEUTRAL, PLAYERS, BLOCKS, AMBIENT }
