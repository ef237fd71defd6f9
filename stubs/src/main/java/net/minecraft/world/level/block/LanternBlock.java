// Stand-in for Minecraft's LanternBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
}
