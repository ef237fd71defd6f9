// Stand-in for Minecraft's BlockColors (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.color.block;

public class BlockColors {
}
