// Stand-in for Minecraft's EnderMan (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public class EnderMan extends Monster {
}
