// Stand-in for Minecraft's BlockParticleOption (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }

    @Override public ParticleType<BlockParticleOption> m_6012_() { return type; }
    /**
     * Writes nothing here; Minecraft writes the block state's id to the buffer.
     */
    @Override public void m_7711_(FriendlyByteBuf buf) {}
    @Override public String m_5942_() { return ParticleTypes.nameOf(type) + " " + state; }
}
