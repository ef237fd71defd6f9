// Stand-in for Minecraft's Villager (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.npc;

public class Villager extends AbstractVillager {
}
