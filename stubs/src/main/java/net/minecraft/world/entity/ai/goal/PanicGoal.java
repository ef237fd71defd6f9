// Stand-in for Minecraft's PanicGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class PanicGoal extends Goal {
}
