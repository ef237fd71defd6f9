// Stand-in for Forge's LivingDamageEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class LivingDamageEvent extends LivingEvent {
}
