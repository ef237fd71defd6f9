// Stand-in for Minecraft's WalkNodeEvaluator (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator {
}
