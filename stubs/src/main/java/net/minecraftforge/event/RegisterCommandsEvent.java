// Stand-in for Forge's RegisterCommandsEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
}
