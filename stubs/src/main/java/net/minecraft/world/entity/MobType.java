// Stand-in for Minecraft's MobType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public class MobType {
}
