// Stand-in for Minecraft's LootContextParamSets (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet f_81421_ = new LootContextParamSet("block");
}
