/*
 * Replaces the target search of the nearest-attackable-target goal. It widens the mob's bounding
 * box by the follow distance on all three axes and collects the entities of the target type inside
 * it that pass the goal's targeting conditions. The closest of them, by squared distance, is
 * stored as the goal's target.
 */
package com.norlatix.lwwwwmod.entity.ai;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.phys.AABB;

/**
 * Nearest-target goal that searches a cube reaching the follow distance on every axis, so flying
 * mobs also find targets far above or below them.
 */
public class EntityAINearestTarget3D<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
    private final Class<T> targetType;

    public EntityAINearestTarget3D(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> targetPredicate) {
        super(mob, targetType, randomInterval, mustSee, mustReach, targetPredicate);
        this.targetType = targetType;
    }

    @Override
    protected void m_26073_() {
        AABB searchBox = this.f_26135_.m_20191_().m_82400_(this.m_7623_());
        LivingEntity nearest = null;
        // Candidates come from the mob's own level, limited to the box, and each must pass
        // f_26051_ tested against the mob.
        for (T candidate : this.f_26135_.m_9236_().m_6443_(this.targetType, searchBox, candidate -> this.f_26051_.m_26885_(this.f_26135_, candidate))) {
            // The comparison is strict, so when two candidates are equally far the one listed
            // first is kept.
            if (nearest == null || this.f_26135_.m_20280_(candidate) < this.f_26135_.m_20280_(nearest)) {
                nearest = candidate;
            }
        }
        // Set to null when no candidate passed, which replaces any target found on an earlier
        // search.
        this.f_26050_ = nearest;
    }
}
