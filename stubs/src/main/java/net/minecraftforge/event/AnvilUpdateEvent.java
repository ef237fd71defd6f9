// Stand-in for Forge's AnvilUpdateEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AnvilUpdateEvent extends Event {
}
