// Stand-in for Minecraft's LevelAccessor (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    boolean m_7471_(BlockPos pos, boolean isMoving);
    boolean m_46953_(BlockPos pos, boolean drop, Entity entity);
    void m_186460_(BlockPos pos, Block block, int delay);
    LevelData m_6106_();
    RandomSource m_213780_();
    MinecraftServer m_7654_();
    boolean m_7967_(Entity entity);
    void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    default boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
}
