// Stand-in for Forge's VanillaGuiOverlay (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    POTION_ICONS("potion_icons"), HOTBAR("hotbar"), DEBUG_TEXT("debug_text");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) {
        this.id = new ResourceLocation("minecraft", id);
    }

    public ResourceLocation id() {
        return id;
    }
}
