// Stand-in for Forge's LivingEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Event;

public class LivingEvent extends Event {
}
