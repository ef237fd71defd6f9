// Stand-in for Minecraft's BlockTags (not the real library): only the members lwwwwmod uses.
package net.minecraft.tags;

public class BlockTags {
}
