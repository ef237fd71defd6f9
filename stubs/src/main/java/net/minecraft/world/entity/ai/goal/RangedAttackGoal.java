// Stand-in for Minecraft's RangedAttackGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class RangedAttackGoal extends Goal {
}
