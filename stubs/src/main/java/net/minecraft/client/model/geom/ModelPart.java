// Stand-in for Minecraft's ModelPart (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.model.geom;

public class ModelPart {
}
