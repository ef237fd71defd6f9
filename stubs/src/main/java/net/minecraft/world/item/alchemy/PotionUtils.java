// Stand-in for Minecraft's PotionUtils (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}
