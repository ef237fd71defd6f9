// Stand-in for Forge's RegisterGuiOverlaysEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
}
