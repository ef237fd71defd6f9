// Stand-in for Minecraft's BakedModel (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
