// Stand-in for Minecraft's FollowOwnerGoal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public class FollowOwnerGoal extends Goal {
}
