/*
 * Gives a SporeEntity random drift while it has no summoner or its m_20280_ to the summoner
 * exceeds 100: whenever wanderCooldown runs out, m_8037_ replaces the velocity with a small random
 * vector and reloads the cooldown from m_188503_(40) plus 20.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.SporeEntity;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class FlyingWanderGoal extends Goal {
    private final SporeEntity entity;
    private int wanderCooldown = 0;

    public FlyingWanderGoal(SporeEntity entity) {
        this.entity = entity;
    }

    @Override
    public boolean m_8036_() {
        // 没有召唤者或距离召唤者太远时才启用
        return entity.getSummoner() == null || entity.m_20280_(entity.getSummoner()) > 100;
    }

    @Override
    public void m_8037_() {
        if (wanderCooldown <= 0) {
            // 随机微调移动方向
            double dx = (entity.m_217043_().m_188500_() - 0.5) * 0.25;
            // Subtracting 0.3 instead of 0.5 biases vertical drift upward: a draw of 0.5 gives
            // +0.03.
            double dy = (entity.m_217043_().m_188500_() - 0.3) * 0.15;
            double dz = (entity.m_217043_().m_188500_() - 0.5) * 0.25;

            entity.m_20256_(new Vec3(dx, dy, dz));

            wanderCooldown = entity.m_217043_().m_188503_(40) + 20;
        } else {
            wanderCooldown--;
        }
    }
}
