// Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    /**
     * Unlike Minecraft's checked hover-then-air search, this never yields null and never checks
     * blocks.
     */
    @Override
    protected Vec3 m_7037_() {
        Vec3 look = mob.m_20252_(0.0F);
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2;
        double dist = 4 + mob.m_217043_().m_188503_(6);
        double up = mob.m_217043_().m_188503_(7) - 2;
        return mob.m_20182_().m_82520_(look.f_82479_ * dist + Math.cos(angle) * 3, up, look.f_82481_ * dist + Math.sin(angle) * 3);
    }
}
