// Stand-in for Minecraft's ContainerHelper (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public class ContainerHelper {
}
