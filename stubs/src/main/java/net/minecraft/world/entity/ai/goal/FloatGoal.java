// Stand-in for Minecraft's FloatGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends Goal {
}
