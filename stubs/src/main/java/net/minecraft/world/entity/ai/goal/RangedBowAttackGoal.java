// Stand-in for Minecraft's RangedBowAttackGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends RangedAttackGoal {
    public RangedBowAttackGoal(T mob, double speedModifier, int attackInterval, float attackRadius) {
        super(mob, speedModifier, attackInterval, attackRadius);
    }
}
