// Stand-in for Minecraft's BowItem (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }
}
