// Stand-in for Forge's LivingDeathEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class LivingDeathEvent extends LivingEvent {
}
