// Stand-in for Minecraft's RangedAttackMob (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void m_6504_(LivingEntity target, float power);
}
