// Stand-in for Forge's LivingChangeTargetEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class LivingChangeTargetEvent extends LivingEvent {
}
