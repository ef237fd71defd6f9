// Stand-in for Minecraft's PathNavigation (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
}
