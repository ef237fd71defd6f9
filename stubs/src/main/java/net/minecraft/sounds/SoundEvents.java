// Stand-in for Minecraft's SoundEvents (not the real library): only the members lwwwwmod uses.
package net.minecraft.sounds;

public class SoundEvents {
}
