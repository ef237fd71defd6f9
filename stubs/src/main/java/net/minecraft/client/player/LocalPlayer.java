// Stand-in for Minecraft's LocalPlayer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public float f_108589_;
    public float f_108590_;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean m_7578_() {
        return true;
    }
}
