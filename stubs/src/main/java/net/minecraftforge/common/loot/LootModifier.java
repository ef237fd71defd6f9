// Stand-in for Forge's LootModifier (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.loot;

public abstract class LootModifier implements IGlobalLootModifier {
}
