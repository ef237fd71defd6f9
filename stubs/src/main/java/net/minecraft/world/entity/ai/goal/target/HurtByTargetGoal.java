// Stand-in for Minecraft's HurtByTargetGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private Class<?>[] toIgnoreAlert;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        // This leaves out Minecraft's rule that ignores player attackers when universal anger is
        // on.
        if (f_26135_.m_21213_() == timestamp || attacker == null) return false;
        for (Class<?> c : toIgnoreDamage) {
            if (c.isInstance(attacker)) return false;
        }
        return m_26150_(attacker, TargetingConditions.m_148353_().m_148355_());
    }

    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void m_8056_() {
        LivingEntity attacker = f_26135_.m_21188_();
        f_26135_.m_6710_(attacker);
        targetMob = attacker;
        timestamp = f_26135_.m_21213_();
        if (alertSameType) {
            double range = m_7623_();
            // Same-class mobs are alerted without Minecraft's check that tame ones share this
            // mob's owner.
            for (Mob other : f_26135_.m_9236_().m_6443_(f_26135_.getClass(), f_26135_.m_20191_().m_82377_(range, 10.0, range), m -> m != f_26135_ && m.m_5448_() == null)) {
                boolean skip = other.m_7307_(attacker);
                for (Class<?> c : toIgnoreAlert) skip |= c.isInstance(other);
                if (!skip) other.m_6710_(attacker);
            }
        }
        super.m_8056_();
    }
}
