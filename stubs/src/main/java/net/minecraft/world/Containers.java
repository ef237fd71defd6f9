// Stand-in for Minecraft's Containers (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public class Containers {
}
