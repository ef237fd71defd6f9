// Stand-in for Minecraft's LeavesBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) { super(properties); }
}
