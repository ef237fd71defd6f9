// Stand-in for Minecraft's Attribute (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
