// Stand-in for Minecraft's InBedChatScreen (not the real library): only the members lwwwwmod uses.
// The chat the game opens while the local player sleeps; lwwwwmod only tests for it.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class InBedChatScreen extends Screen {
    public InBedChatScreen() {
        super(Component.m_237119_());
    }
}
