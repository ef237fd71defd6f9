// Stand-in for Minecraft's StringRepresentable (not the game's code): only the members lwwwwmod uses.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
