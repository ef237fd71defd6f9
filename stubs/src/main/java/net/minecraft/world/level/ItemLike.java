// Stand-in for Minecraft's ItemLike (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
