// Stand-in for Forge's IGlobalLootModifier (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.loot;

public interface IGlobalLootModifier {
}
