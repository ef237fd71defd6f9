// Stand-in for Minecraft's LookAtPlayerGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal extends Goal {
}
