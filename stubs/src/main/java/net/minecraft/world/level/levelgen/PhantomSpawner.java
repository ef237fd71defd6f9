// Stand-in for Minecraft's PhantomSpawner (not the game's code): only the members lwwwwmod uses.
// The overworld runs it every tick. Every one to two minutes, at night, each non-spectator player under the open sky
// who has not rested for more than 72000 ticks may get a phantom 20 to 34 blocks above: the longer without rest, the likelier.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Phantom;

public class PhantomSpawner {
    private int nextTick;

    public int m_7995_(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        if (!spawnEnemies || --nextTick > 0) return 0;
        RandomSource random = level.f_46441_;
        nextTick += (60 + random.m_188503_(60)) * 20;
        if (level.m_46461_()) return 0;
        Stat<ResourceLocation> sinceRest = Stats.f_12988_.m_12902_(Stats.f_12992_);
        int spawned = 0;
        for (ServerPlayer player : level.m_6907_()) {
            BlockPos pos = player.m_20183_();
            if (player.m_5833_() || pos.m_123342_() < level.m_5736_() || !level.m_45527_(pos)) continue;
            if (random.m_188503_(Math.max(1, player.m_8951_().m_13015_(sinceRest))) < 72000) continue;
            Phantom phantom = EntityType.f_20509_.m_20615_(level);
            phantom.m_20035_(pos.m_7918_(-10 + random.m_188503_(21), 20 + random.m_188503_(15), -10 + random.m_188503_(21)), 0.0F, 0.0F);
            level.m_7967_(phantom);
            spawned++;
        }
        return spawned;
    }
}
