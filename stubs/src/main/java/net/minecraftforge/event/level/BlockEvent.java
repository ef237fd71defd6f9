// Stand-in for Forge's BlockEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
}
