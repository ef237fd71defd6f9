// Stand-in for Minecraft's ItemParticleOption (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) { this.type = type; this.stack = stack; }

    @Override public ParticleType<ItemParticleOption> m_6012_() { return type; }
    /**
     * Writes nothing here; Minecraft writes the item stack to the buffer.
     */
    @Override public void m_7711_(FriendlyByteBuf buf) {}
    @Override public String m_5942_() { return ParticleTypes.nameOf(type) + " " + stack; }
}
