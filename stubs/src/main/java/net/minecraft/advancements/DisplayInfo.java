// Stand-in for Minecraft's DisplayInfo (not the game's code): only the members lwwwwmod uses.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class DisplayInfo {
    private final Component title;
    private final Component description;

    public DisplayInfo(Component title, Component description) { this.title = title; this.description = description; }

    public Component m_14977_() { return title; }
}
