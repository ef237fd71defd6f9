// Stand-in for Minecraft's TooltipFlag (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false;

    boolean m_7050_();
}
