// Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
}
