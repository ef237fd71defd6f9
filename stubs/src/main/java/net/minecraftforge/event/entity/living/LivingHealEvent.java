// Stand-in for Forge's LivingHealEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class LivingHealEvent extends LivingEvent {
}
