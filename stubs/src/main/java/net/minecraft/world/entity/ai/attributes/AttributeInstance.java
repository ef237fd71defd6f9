// Stand-in for Minecraft's AttributeInstance (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
