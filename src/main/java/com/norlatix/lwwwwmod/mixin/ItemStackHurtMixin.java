/*
 * Intercepts ItemStack.hurt at its start and cancels it, returning false, for armor items. It does
 * this only when a player is given, the amount is positive, and that player has the nightmare
 * armor binding equipped. Cancelling at the start means the original body does not run.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.item.anti_neon.NightmareArmorBindingItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class ItemStackHurtMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void lwwwwmod$protectArmorDurability(int amount, RandomSource random, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        // Calls without a player or with an amount of zero or less always run the original method.
        if (player == null || amount <= 0) {
            return;
        }

        ItemStack self = (ItemStack)(Object)this;
        if (!(self.m_41720_() instanceof ArmorItem)) {
            return;
        }

        if (!NightmareArmorBindingItem.isEquipped(player)) {
            return;
        }

        cir.setReturnValue(false);
    }
}
