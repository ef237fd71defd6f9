/*
 * Holds a neon infected creeper in place while its attack runs. The goal starts only if no skill
 * is active, the target is alive, canStartAttack allows it and the target is within
 * getAttackTriggerRangeSqr. It then calls startAttack once in m_8056_ and lasts as long as
 * isAttacking is true. Each tick it clears navigation, zeroes horizontal motion and faces the
 * target.
 */
package com.norlatix.lwwwwmod.entity.goal;

import com.norlatix.lwwwwmod.entity.NeonInfectedCreeperEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class NeonInfectedCreeperAttackGoal extends Goal {
    private final NeonInfectedCreeperEntity mob;

    public NeonInfectedCreeperAttackGoal(NeonInfectedCreeperEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean m_8036_() {
        if (this.mob.isUsingSkill()) {
            return false;
        }

        LivingEntity target = this.mob.m_5448_();
        if (target != null && target.m_6084_()) {
            if (!this.mob.canStartAttack()) {
                return false;
            }
            return this.mob.m_20280_(target) <= this.mob.getAttackTriggerRangeSqr();
        }
        return false;
    }

    public boolean m_8045_() {
        return this.mob.isAttacking();
    }

    public void m_8056_() {
        this.mob.startAttack();
    }

    public boolean m_183429_() {
        return true;
    }

    public void m_8037_() {
        this.mob.m_21573_().m_26573_();
        Vec3 movement = this.mob.m_20184_();
        // Motion is written only when there is horizontal movement, and the vertical component is
        // kept, so falling still works.
        if (movement.f_82479_ != 0.0 || movement.f_82481_ != 0.0) {
            this.mob.m_20334_(0.0, movement.f_82480_, 0.0);
        }
        LivingEntity target = this.mob.m_5448_();
        if (target != null && target.m_6084_()) {
            this.mob.faceTarget(target);
        }
    }

    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
    }
}
