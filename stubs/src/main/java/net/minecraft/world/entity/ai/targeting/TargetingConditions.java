// Stand-in for Minecraft's TargetingConditions (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
