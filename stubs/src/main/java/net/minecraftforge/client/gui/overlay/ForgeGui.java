// Stand-in for Forge's ForgeGui (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft mc) {
        super(mc);
    }
}
