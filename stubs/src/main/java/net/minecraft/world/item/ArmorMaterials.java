// Stand-in for Minecraft's ArmorMaterials (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial { LEATHER, CHAIN, IRON, GOLD, DIAMOND, TURTLE, NETHERITE }
