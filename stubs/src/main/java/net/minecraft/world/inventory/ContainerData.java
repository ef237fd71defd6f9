// Stand-in for Minecraft's ContainerData (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.inventory;

public interface ContainerData {
}
