// Stand-in for Minecraft's SitWhenOrderedToGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class SitWhenOrderedToGoal extends Goal {
}
