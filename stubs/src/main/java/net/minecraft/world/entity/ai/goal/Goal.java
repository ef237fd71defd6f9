// Stand-in for Minecraft's Goal (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
