// Stand-in for Minecraft's ShieldItem (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) { super(properties); }
}
