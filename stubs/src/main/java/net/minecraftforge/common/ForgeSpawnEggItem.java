// Stand-in for Forge's ForgeSpawnEggItem (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
}
