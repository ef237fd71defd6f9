// Stand-in for Minecraft's RecordItem (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class RecordItem extends Item {
}
