// Stand-in for Minecraft's EquipmentSlot (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity;

public enum EquipmentSlot {
}
