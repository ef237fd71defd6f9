// Stand-in for Minecraft's SimpleWaterloggedBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
