// Stand-in for Minecraft's EntityRendererProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
}
