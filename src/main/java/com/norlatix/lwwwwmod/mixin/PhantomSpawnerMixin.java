/*
 * Hooks the head of the phantom spawner's per-level tick. The hook walks the level's player list
 * and skips anyone for whom m_5833_ is true. It marks the pass as failed on any other player
 * without InsomniacItem equipped, and sets the stat held in timeSinceRest back to zero for each
 * wearer. The return value 0 replaces the tick only when no counted player lacked the item.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.item.anti_neon.InsomniacItem;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.levelgen.PhantomSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 当维度内全体非旁观玩家都装备 InsomniacItem 时，完全阻止幻翼刷怪；同时清零佩戴者的未休息时间统计。
 */
@Mixin(PhantomSpawner.class)
public class PhantomSpawnerMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void lwwwwmod$suppressPhantomSpawnForWearers(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies, CallbackInfoReturnable<Integer> cir) {
        // With spawnEnemies false the hook does nothing and the original tick runs unchanged.
        if (!spawnEnemies) {
            return;
        }
        List<ServerPlayer> players = level.m_6907_();
        // An empty player list lets the original tick run, since there is no one to check.
        if (players.isEmpty()) {
            return;
        }
        Stat<ResourceLocation> timeSinceRest = Stats.f_12988_.m_12902_(Stats.f_12992_);

        // Starts true, so a level whose players are all skipped by m_5833_ still counts as all
        // wearers and the tick is cancelled.
        boolean allWearers = true;
        for (ServerPlayer player : players) {
            if (player.m_5833_()) {
                continue;
            }
            if (!InsomniacItem.isEquipped(player)) {
                // The loop continues rather than breaking so wearers later in the list still get
                // their stat reset; e.g. with A wearing, B not and C wearing, A and C are reset
                // and the tick still runs.
                allWearers = false;
                continue;
            }
            // m_6085_ is called only when m_13015_ reads above zero, so a wearer already at zero
            // gets no write.
            if (player.m_8951_().m_13015_(timeSinceRest) > 0) {
                player.m_8951_().m_6085_(player, timeSinceRest, 0);
            }
        }

        if (allWearers) {
            // Setting the return value cancels the original tick, so it reports 0 and its body
            // never runs for this call.
            cir.setReturnValue(0);
        }
    }
}
