/*
 * Keeps the creeper in its skill pose while isUsingSkill is true, calling lockSkillPose on every
 * m_8037_ tick and stopping navigation when it ends. Unlike the follow and attack goals it needs
 * no target, and it also ends once m_6084_ on the mob turns false.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.NeonInfectedCreeperEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

public class NeonInfectedCreeperSkillGoal extends Goal {
    private final NeonInfectedCreeperEntity mob;

    public NeonInfectedCreeperSkillGoal(NeonInfectedCreeperEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean m_8036_() {
        return this.mob.isUsingSkill();
    }

    public boolean m_8045_() {
        return this.mob.isUsingSkill() && this.mob.m_6084_();
    }

    public boolean m_183429_() {
        return true;
    }

    public void m_8037_() {
        this.mob.lockSkillPose();
    }

    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
    }
}
