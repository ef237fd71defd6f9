// Stand-in for Minecraft's MultiPlayerGameMode (not the real library): only the members lwwwwmod uses.
// A menu button click goes to buttonClickHandler, which the host points at the server side.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

public class MultiPlayerGameMode {
    public BiConsumer<Integer, Integer> buttonClickHandler = (containerId, buttonId) -> { };

    public void m_105208_(int containerId, int buttonId) {
        buttonClickHandler.accept(containerId, buttonId);
    }
}
