/*
 * Item-side checks for the bone rot and abyss whisper magic, which read the stack's MagicData
 * slots, plus a hook that acts on a player owner after a hit.
 */
package com.norlatix.lwwwwmod.magic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DistortedMemoryMagicEffects {
    private DistortedMemoryMagicEffects() {
    }

    public static boolean hasBoneRot(ItemStack stack) {
        return MagicData.hasMagic(stack, MagicRegistry.BONE_ROT);
    }

    public static boolean hasAbyssWhisper(ItemStack stack) {
        return MagicData.hasMagic(stack, MagicRegistry.ABYSS_WHISPER);
    }

    /**
     * Returns early unless the flag is set, the owner is a Player, f_46443_ on its m_9236_() is
     * false and m_6084_() is true; no item is inspected here.
     */
    public static void healOwnerOnHit(LivingEntity owner, boolean summonedWithAbyssWhisper) {
        if (!summonedWithAbyssWhisper || !(owner instanceof Player player) || player.m_9236_().f_46443_ || !player.m_6084_()) {
            return;
        }
        player.m_5634_(1.0F);
        player.m_36324_().m_38707_(1, 0.5F);
    }
}
