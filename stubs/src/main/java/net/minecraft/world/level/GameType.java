// Stand-in for Minecraft's GameType (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean m_46408_() { return this == CREATIVE; }
}
