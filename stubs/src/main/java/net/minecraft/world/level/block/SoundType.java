// Stand-in for Minecraft's SoundType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class SoundType {
}
