// Stand-in for Minecraft's HitResult (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys;

public abstract class HitResult {
}
