// Stand-in for Minecraft's BlockLootSubProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.data.loot;

public class BlockLootSubProvider {
}
