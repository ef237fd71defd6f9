// Stand-in for Minecraft's EntityHitResult (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
