// Stand-in for Minecraft's TallSeagrassBlock (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Minecraft's extends its double plant class; this one keeps bush's dirt-or-grass rule.
 */
public class TallSeagrassBlock extends BushBlock {
    public static final EnumProperty<DoubleBlockHalf> f_154740_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

    public TallSeagrassBlock(Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_154740_);
    }
}
