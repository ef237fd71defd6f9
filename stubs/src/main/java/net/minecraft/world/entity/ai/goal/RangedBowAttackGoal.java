// Stand-in for Minecraft's RangedBowAttackGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class RangedBowAttackGoal<T> extends Goal {
}
