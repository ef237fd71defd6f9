// Stand-in for Forge's RegisterGuiOverlaysEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/** Keeps the overlays in drawing order, vanilla ones included. */
public class RegisterGuiOverlaysEvent extends Event {
    public record Entry(ResourceLocation id, IGuiOverlay overlay) {
    }

    private final List<Entry> order = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) {
            // Vanilla entries carry a null overlay here, while Forge's vanilla overlays come with
            // their own renderers.
            order.add(new Entry(v.id(), null));
        }
    }

    private ResourceLocation id(String id) {
        return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
    }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).id.equals(other)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown overlay " + other);
    }

    /**
     * An id already present is added again here, while Forge's event rejects a duplicate id with
     * an exception.
     */
    public void registerBelowAll(String id, IGuiOverlay overlay) {
        order.add(0, new Entry(id(id), overlay));
    }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        order.add(indexOf(other), new Entry(id(id), overlay));
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        order.add(indexOf(other) + 1, new Entry(id(id), overlay));
    }

    public List<Entry> getOverlays() {
        return order;
    }
}
