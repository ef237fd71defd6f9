// Stand-in for Minecraft's Tag (not the real library): only the members lwwwwmod uses.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();

    String m_7916_();
}
