// Stand-in for Minecraft's PhantomSpawner (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.levelgen;

public class PhantomSpawner {
}
