// Stand-in for Minecraft's LevelData (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.storage;

public interface LevelData {
    long m_6793_();
    long m_6792_();
}
