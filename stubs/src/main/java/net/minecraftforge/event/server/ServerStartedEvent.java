// Stand-in for Forge's ServerStartedEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartedEvent extends Event {
}
