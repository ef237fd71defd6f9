// Stand-in for Minecraft's DamageTypes (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
