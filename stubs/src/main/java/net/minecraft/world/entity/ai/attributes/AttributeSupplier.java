// Stand-in for Minecraft's AttributeSupplier (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
