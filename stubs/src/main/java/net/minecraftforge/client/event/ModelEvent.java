// Stand-in for Forge's ModelEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ModelEvent extends Event {
}
