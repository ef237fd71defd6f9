// Stand-in for Minecraft's MeleeAttackGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
