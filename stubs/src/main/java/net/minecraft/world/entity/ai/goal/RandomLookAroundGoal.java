// Stand-in for Minecraft's RandomLookAroundGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends Goal {
}
