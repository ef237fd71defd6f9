// Stand-in for Minecraft's ItemProperties (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
