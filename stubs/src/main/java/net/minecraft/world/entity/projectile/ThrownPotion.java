// Stand-in for Minecraft's ThrownPotion (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.projectile;

public class ThrownPotion extends ThrowableItemProjectile {
}
