// Stand-in for Forge's LivingHurtEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent extends LivingEvent {
}
