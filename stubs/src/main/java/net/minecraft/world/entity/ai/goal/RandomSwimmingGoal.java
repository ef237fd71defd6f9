// Stand-in for Minecraft's RandomSwimmingGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class RandomSwimmingGoal extends RandomStrollGoal {
}
