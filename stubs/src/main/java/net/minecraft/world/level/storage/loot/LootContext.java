// Stand-in for Minecraft's LootContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
