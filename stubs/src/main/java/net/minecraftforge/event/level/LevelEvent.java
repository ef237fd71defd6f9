// Stand-in for Forge's LevelEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
}
