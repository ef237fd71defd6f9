// Stand-in for Minecraft's EntityRenderers (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.entity;

public class EntityRenderers {
}
