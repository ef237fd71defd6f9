// Stand-in for Minecraft's ClientAdvancements (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementList;

public class ClientAdvancements {
    private final AdvancementList advancements = new AdvancementList();

    public AdvancementList m_104396_() {
        return advancements;
    }
}
