// Stand-in for Forge's ViewportEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
}
