// Stand-in for Minecraft's TargetGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    final boolean mustSee;
    LivingEntity targetMob;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_() != null ? f_26135_.m_5448_() : targetMob;
        // This lacks Minecraft's check that drops a target on the mob's own team.
        if (target == null || !target.m_6084_() || !f_26135_.m_6779_(target)) return false;
        if (f_26135_.m_20280_(target) > m_7623_() * m_7623_()) return false;
        if (mustSee) {
            unseenTicks = f_26135_.m_142582_(target) ? 0 : unseenTicks + 1;
            // The limit is fixed at 60, while Minecraft's is settable and HurtByTargetGoal raises
            // it to 300.
            if (unseenTicks > m_183277_(60)) return false;
        }
        f_26135_.m_6710_(target);
        return true;
    }

    protected double m_7623_() {
        return f_26135_.m_21133_(Attributes.f_22277_);
    }

    @Override
    public void m_8056_() {
        unseenTicks = 0;
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        targetMob = null;
    }

    protected boolean m_26150_(LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.m_26885_(f_26135_, target);
    }
}
