// Stand-in for Minecraft's LootContextParamSet (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
    private final String name;

    LootContextParamSet(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
