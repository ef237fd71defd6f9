// Stand-in for Forge's LivingDropsEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class LivingDropsEvent extends LivingEvent {
}
