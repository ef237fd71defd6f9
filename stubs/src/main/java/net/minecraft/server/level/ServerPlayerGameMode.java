// Stand-in for Minecraft's ServerPlayerGameMode (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType m_9290_() { return gameMode; }

    /** Sets the game mode; false when it already was that one. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }
}
