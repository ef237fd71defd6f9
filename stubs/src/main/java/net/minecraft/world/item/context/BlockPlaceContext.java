// Stand-in for Minecraft's BlockPlaceContext (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(), ctx.m_43718_());
        BlockPos clicked = m_43718_().m_82425_();
        placePos = ctx.m_43725_().m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(m_43719_());
    }

    @Override
    public BlockPos m_8083_() { return placePos; }
}
