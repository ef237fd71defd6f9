// Stand-in for Forge's MobEffectEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

public class MobEffectEvent extends LivingEvent {
}
