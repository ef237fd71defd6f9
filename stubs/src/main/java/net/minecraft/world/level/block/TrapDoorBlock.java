// Stand-in for Minecraft's TrapDoorBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_57514_ = BooleanProperty.m_61465_("open");
    public static final EnumProperty<Half> f_57515_ = EnumProperty.m_61587_("half", Half.class);

    public TrapDoorBlock(Properties properties) { super(properties); }

    /**
     * Powered and waterlogged are not registered here, unlike Minecraft's trapdoor.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(f_57514_, f_57515_);
    }
}
