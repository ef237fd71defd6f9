// Stand-in for Minecraft's RandomSwimmingGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomSwimmingGoal extends RandomStrollGoal {
    public RandomSwimmingGoal(PathfinderMob mob, double speedModifier, int interval) {
        super(mob, speedModifier, interval);
    }

    @Override
    protected Vec3 m_7037_() {
        return mob.m_20069_() ? super.m_7037_() : null;
    }
}
