// Stand-in for Forge's FMLClientSetupEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
