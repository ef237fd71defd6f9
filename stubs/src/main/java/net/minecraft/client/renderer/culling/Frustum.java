// Stand-in for Minecraft's Frustum (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
