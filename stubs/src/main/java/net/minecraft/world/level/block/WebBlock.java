// Stand-in for Minecraft's WebBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

public class WebBlock extends Block {
    public WebBlock(Properties properties) { super(properties); }
}
