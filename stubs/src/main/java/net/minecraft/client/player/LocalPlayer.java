// Stand-in for Minecraft's LocalPlayer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public float f_108589_;
    public float f_108590_;
    /** Where the close-container packet goes; the host points it at the server side. */
    public Runnable containerCloseHandler = () -> { };

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Sends the close-container packet, then closes the menu and its screen on the client. */
    @Override
    public void m_6915_() {
        containerCloseHandler.run();
        super.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7578_() {
        return true;
    }
}
