// Stand-in for Forge's EntityRenderersEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
    }
}
