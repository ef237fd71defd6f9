// Stand-in for Minecraft's RandomStrollGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal extends Goal {
}
