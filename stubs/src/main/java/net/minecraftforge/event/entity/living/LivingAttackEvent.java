// Stand-in for Forge's LivingAttackEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent extends LivingEvent {
}
