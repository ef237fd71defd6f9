// Stand-in for Minecraft's Skeleton (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

public class Skeleton extends Monster implements RangedAttackMob {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
    @Override public void m_6504_(LivingEntity target, float power) {}
}
