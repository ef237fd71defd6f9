// Stand-in for Minecraft's FlyingPathNavigation (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation extends PathNavigation {
}
