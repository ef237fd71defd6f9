/*
 * Holds the client day time in UNIVERSE_41 while ClientTimeLockCache is enabled, by replacing
 * ClientLevel.tickTime. It writes the cached locked time through m_104863_, advances the m_6793_
 * counter by one through m_104849_, and then cancels the original method. In other dimensions, or
 * with the cache disabled, the original method runs.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.network.ClientTimeLockCache;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

    @Shadow
    public abstract ClientLevel.ClientLevelData m_6106_();

    @Inject(method = "tickTime", at = @At("HEAD"), cancellable = true)
    public void onTickTime(CallbackInfo ci) {
        ClientLevel self = (ClientLevel) (Object) this;
        ResourceKey<Level> dim = self.m_46472_();

        // Compared by reference, which relies on one shared ResourceKey instance per dimension id.
        if (dim != ModDimensions.UNIVERSE_41) {
            return;
        }
        if (!ClientTimeLockCache.isEnabled()) {
            return;
        }

        // 锁定昼夜时间，游戏时间照常推进
        m_6106_().m_104863_(ClientTimeLockCache.getLockedTime());
        // Read-add-write moves this counter on by one per tick while the day time stays fixed.
        m_6106_().m_104849_(m_6106_().m_6793_() + 1L);

        // Cancelling keeps the original tickTime from overwriting the locked value in the same
        // tick.
        ci.cancel();
    }
}
