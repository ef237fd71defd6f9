// Stand-in for Minecraft's Musics (not the real library): only the members lwwwwmod uses.
package net.minecraft.sounds;

public class Musics {
}
