// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 m_7037_() {
        Vec3 pos = super.m_7037_();
        if (pos == null || mob.m_20069_()) return pos;
        return mob.m_9236_().m_6425_(BlockPos.m_274446_(pos)).m_76178_() ? pos : null;
    }
}
