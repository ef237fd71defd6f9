// Stand-in for Minecraft's BushBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock(Properties properties) { super(properties); }
}
