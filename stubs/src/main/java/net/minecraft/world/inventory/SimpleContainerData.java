// Stand-in for Minecraft's SimpleContainerData (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
}
