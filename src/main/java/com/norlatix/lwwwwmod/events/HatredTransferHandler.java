/*
 * Retargets nearby mobs onto the living entity that directly hits a belt-wearing player, then
 * restores their earlier targets later. On a hit to a non-fake player with the belt and no active
 * cooldown, mobs within 10 blocks of the player that are not the attacker and pass the m_6779_ and
 * m_142582_ checks are given the attacker as target, and the player's cooldown is set 40 ticks
 * ahead. Each mob's prior target and an end tick 140 ticks ahead are kept in static maps keyed by
 * mob UUID. The server tick handler scans these maps to restore targets and to prune cooldowns.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.item.anti_neon.UnmovingBeltItem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class HatredTransferHandler {

    /**
     * Player UUID mapped to the first tick at which that player may trigger another transfer.
     */
    private static final Map<UUID, Long> coolDownMap = new ConcurrentHashMap<>();
    // 存储被转移仇恨的生物原本的目标（用于效果结束后恢复）
    private static final Map<UUID, LivingEntity> transferredMobs = new ConcurrentHashMap<>();
    // 存储生物被转移仇恨的失效时间
    private static final Map<UUID, Long> effectEndTimes = new ConcurrentHashMap<>();

    private static final double RADIUS = 10.0;
    private static final int COOLDOWN_TICKS = 40; // 2秒冷却
    private static final int EFFECT_DURATION = 140; // 7秒

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player) || event.getEntity() instanceof FakePlayer) return;

        if (!UnmovingBeltItem.isEquipped(player)) return;

        // 检查冷却
        long currentTick = player.m_9236_().m_46467_();
        // A stored tick still in the future blocks the hit; for example, a transfer at tick 1000
        // stores 1040, so hits through tick 1039 are ignored and a hit at tick 1040 may fire
        // again.
        if (coolDownMap.containsKey(player.m_20148_()) && currentTick < coolDownMap.get(player.m_20148_())) {
            return;
        }

        // 直接造成伤害的实体
        LivingEntity attacker = event.getSource().m_7640_() instanceof LivingEntity ? (LivingEntity) event.getSource().m_7640_() : null;

        // A hit whose direct source is not living, or is the player, neither transfers nor starts
        // the cooldown.
        if (attacker != null && attacker != player) {
            transferHatred(player, attacker);
            coolDownMap.put(player.m_20148_(), currentTick + COOLDOWN_TICKS);
        }
    }

    private static void transferHatred(Player player, LivingEntity attacker) {
        // 生成一些粒子效果
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123746_,
                    player.m_20185_(), player.m_20186_() + player.m_20192_(), player.m_20189_(),
                    20, 0.5, 0.5, 0.5, 0.1);
        }

        // 寻找周围10格内能攻击玩家且能看见攻击者的怪物
        List<Mob> mobs = player.m_9236_().m_6443_(Mob.class, new AABB(player.m_20183_()).m_82400_(RADIUS),
                mob -> mob != attacker && mob.m_6779_(player) && mob.m_142582_(attacker));

        long currentTick = player.m_9236_().m_46467_();
        long effectEndTime = currentTick + EFFECT_DURATION;

        for (Mob mob : mobs) {
            LivingEntity originalTarget = mob.m_5448_();
            // A mob with no target gets no restore entry, so at expiry only its end tick is
            // dropped and it keeps the attacker; a second transfer overwrites both entries and
            // pushes the end tick back.
            if (originalTarget != null) {
                transferredMobs.put(mob.m_20148_(), originalTarget);
            }

            mob.m_6710_(attacker);

            // 记录结束时间，通过Tick事件统一处理效果恢复
            effectEndTimes.put(mob.m_20148_(), effectEndTime);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        long currentTime = event.getServer().m_129783_().m_46467_();

        // 处理效果过期
        Iterator<Map.Entry<UUID, Long>> it = effectEndTimes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            // Expiry counts the end tick itself. The lookup searches every level, and a mob not
            // found in any of them loses its entries without any restore.
            if (currentTime >= entry.getValue()) {
                UUID mobId = entry.getKey();
                // 尝试恢复原目标
                if (transferredMobs.containsKey(mobId)) {
                    LivingEntity originalTarget = transferredMobs.get(mobId);
                    Entity entity = null;
                    for (ServerLevel level : event.getServer().m_129785_()) {
                        entity = level.m_8791_(mobId);
                        if (entity != null) break;
                    }
                    if (entity instanceof Mob mob) {
                        mob.m_6710_(originalTarget);
                    }
                    transferredMobs.remove(mobId);
                }
                it.remove();
            }
        }

        // 清理过期的冷却记录
        coolDownMap.entrySet().removeIf(entry -> currentTime > entry.getValue());
    }
}
