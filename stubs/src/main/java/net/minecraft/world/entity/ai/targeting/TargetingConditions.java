// Stand-in for Minecraft's TargetingConditions (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    public static final TargetingConditions f_26872_ = m_148353_();
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions() {
    }

    public static TargetingConditions m_148353_() {
        return new TargetingConditions();
    }

    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions m_148355_() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean m_26885_(LivingEntity looker, LivingEntity target) {
        if (looker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (!target.m_142066_()) return false;
        if (looker == null) return true;
        if (!looker.m_6779_(target) || looker.m_7307_(target)) return false;
        // This is a flat range check, while Minecraft scales the range by the target's visibility,
        // such as invisibility, with a floor of 2.
        if (range > 0.0 && looker.m_20280_(target) > range * range) return false;
        return !checkLineOfSight || !(looker instanceof Mob) || looker.m_142582_(target);
    }
}
