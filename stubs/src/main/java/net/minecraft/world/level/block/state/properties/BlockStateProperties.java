// Stand-in for Minecraft's BlockStateProperties (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final IntegerProperty f_155994_ = IntegerProperty.m_61631_("candles", 1, 4);
    public static final IntegerProperty f_61390_ = IntegerProperty.m_61631_("rotation", 0, 15);
}
