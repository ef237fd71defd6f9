// Stand-in for Minecraft's TrapDoorBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
}
