// Stand-in for Minecraft's NaturalSpawner (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public class NaturalSpawner {
}
