// Stand-in for Minecraft's Blaze (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public class Blaze extends Monster {
}
