// Stand-in for Forge's GatherDataEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.data.event;

import net.minecraftforge.eventbus.api.Event;

public class GatherDataEvent extends Event {
}
