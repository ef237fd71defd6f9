// Stand-in for Minecraft's Zoglin (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster;

public class Zoglin extends Monster {
}
