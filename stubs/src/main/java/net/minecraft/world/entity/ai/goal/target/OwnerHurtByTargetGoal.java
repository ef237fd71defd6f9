// Stand-in for Minecraft's OwnerHurtByTargetGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tamable;
    private LivingEntity attacker;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal tamable) {
        super(tamable, false);
        this.tamable = tamable;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (!tamable.m_21824_() || tamable.m_21827_()) return false;
        LivingEntity owner = tamable.m_269323_();
        if (owner == null) return false;
        attacker = owner.m_21188_();
        // This skips Minecraft's extra check that the tame mob wants to attack the owner's
        // attacker.
        return owner.m_21213_() != timestamp && m_26150_(attacker, TargetingConditions.f_26872_);
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(attacker);
        LivingEntity owner = tamable.m_269323_();
        if (owner != null) timestamp = owner.m_21213_();
        super.m_8056_();
    }
}
