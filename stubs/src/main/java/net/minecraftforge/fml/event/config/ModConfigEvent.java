// Stand-in for Forge's ModConfigEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

public class ModConfigEvent extends Event {
}
