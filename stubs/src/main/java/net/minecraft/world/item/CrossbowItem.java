// Stand-in for Minecraft's CrossbowItem (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) { super(properties); }
}
