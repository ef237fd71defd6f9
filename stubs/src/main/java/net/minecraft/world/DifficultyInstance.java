// Stand-in for Minecraft's DifficultyInstance (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public class DifficultyInstance {
}
