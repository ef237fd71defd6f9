// Stand-in for Minecraft's SoundEvent (not the real library): only the members lwwwwmod uses.
package net.minecraft.sounds;

public class SoundEvent {
}
