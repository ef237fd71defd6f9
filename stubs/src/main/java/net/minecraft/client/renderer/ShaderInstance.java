// Stand-in for Minecraft's ShaderInstance (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
