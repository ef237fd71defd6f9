// Stand-in for Minecraft's DoorBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
}
