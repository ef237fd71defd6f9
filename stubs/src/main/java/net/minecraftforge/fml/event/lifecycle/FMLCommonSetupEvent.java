// Stand-in for Forge's FMLCommonSetupEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
