// Stand-in for Minecraft's GroundPathNavigation (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation extends PathNavigation {
}
