// Stand-in for Minecraft's RenderType (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

public abstract class RenderType extends RenderStateShard {
}
