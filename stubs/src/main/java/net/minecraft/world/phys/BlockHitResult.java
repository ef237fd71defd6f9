// Stand-in for Minecraft's BlockHitResult (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
