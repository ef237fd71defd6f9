// Stand-in for Minecraft's RenderStateShard (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
}
