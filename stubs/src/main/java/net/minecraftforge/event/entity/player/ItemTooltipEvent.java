// Stand-in for Forge's ItemTooltipEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.player;

public class ItemTooltipEvent extends PlayerEvent {
}
