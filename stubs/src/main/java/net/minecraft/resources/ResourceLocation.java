// Stand-in for Minecraft's ResourceLocation (not the real library): only the members lwwwwmod uses.
package net.minecraft.resources;

public class ResourceLocation {
}
