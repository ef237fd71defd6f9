// Stand-in for Minecraft's ItemRenderer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
