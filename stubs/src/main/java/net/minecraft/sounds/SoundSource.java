// Stand-in for Minecraft's SoundSource (not the real library): only the members lwwwwmod uses.
package net.minecraft.sounds;

public enum SoundSource {
}
