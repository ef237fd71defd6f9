// Stand-in for Minecraft's LootItemCondition (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}
