// Stand-in for Minecraft's ServerLevelAccessor (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();

    default DifficultyInstance m_6436_(BlockPos pos) { return m_6018_().m_6436_(pos); }
}
