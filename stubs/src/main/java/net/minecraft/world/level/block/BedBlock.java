// Stand-in for Minecraft's BedBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
}
