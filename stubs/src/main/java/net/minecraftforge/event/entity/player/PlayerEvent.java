// Stand-in for Forge's PlayerEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.entity.player;

import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
}
