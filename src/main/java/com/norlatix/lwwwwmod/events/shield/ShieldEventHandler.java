/*
 * Tracks active shields on the server, caps the damage a shielded entity takes per hit, and ends
 * shields when their time runs out. onShieldActivate sets the eternal flag, registers client
 * rendering, and in the server branch stores a countdown record keyed by entity UUID and
 * broadcasts a sync packet to all clients. At each server tick end, tickServer counts every record
 * down. For each shield that ends, it clears the eternal flag, broadcasts a deactivate packet and
 * posts ShieldDeactivateEvent; forceDeactivateShield does the same at once for one UUID.
 */
package com.norlatix.lwwwwmod.events.shield;

import com.norlatix.lwwwwmod.api.EternalEntity;
import com.norlatix.lwwwwmod.client.renderer.shield.ShieldRenderer;
import com.norlatix.lwwwwmod.network.ShieldDeactivatePacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.network.shield.ShieldSyncPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShieldEventHandler {
    // 服务端活跃护盾记录
    private static final Map<UUID, ActiveShieldServer> ACTIVE_SHIELDS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onShieldActivate(ShieldActivateEvent event) {
        LivingEntity entity = event.getEntity();

        // 设置永恒标记
        if (entity instanceof EternalEntity eternal) {
            eternal.lwmod$setEternal(true);
        }

        // 客户端注册渲染
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ShieldRenderer.addShield(event);
        }

        // 服务端记录控制
        if (!entity.m_9236_().f_46443_) {
            // Activating again for the same UUID replaces the record and restarts the countdown
            // from the new duration.
            ACTIVE_SHIELDS.put(
                    entity.m_20148_(),
                    new ActiveShieldServer(event, event.getDuration())
            );

            // 同步到客户端
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.ALL.noArg(),
                    new ShieldSyncPacket(event)
            );
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();

        // 仅处理拥有护盾且护盾激活的实体
        ActiveShieldServer shield = ACTIVE_SHIELDS.get(entity.m_20148_());
        // Entities without a record, or whose record no longer passes isActive, take their damage
        // unchanged.
        if (shield == null || !shield.isActive()) return;

        // 计算最终伤害
        float originalDamage = event.getAmount();
        float maxDamagePerHit = 1.0f;

        // 限制单次伤害上限
        if (originalDamage > maxDamagePerHit) {
            event.setAmount(maxDamagePerHit);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) tickServer();
    }

    // 服务端tick逻辑
    public static void tickServer() {
        // removeIf on the concurrent map's entry set drops each record whose tick returns false,
        // and the cleanup inside the lambda runs once per removed record.
        ACTIVE_SHIELDS.entrySet().removeIf(entry -> {
            boolean expired = !entry.getValue().tick();
            if (expired) {
                LivingEntity entity = entry.getValue().event.getEntity();

                // 仅当实体存活时清除永恒标记
                if (entity instanceof EternalEntity eternal && entity.m_6084_()) {
                    eternal.lwmod$setEternal(false);
                }

                // 同步关闭
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.ALL.noArg(),
                        new ShieldDeactivatePacket(entity.m_19879_())
                );
                MinecraftForge.EVENT_BUS.post(new ShieldDeactivateEvent(entity));
            }
            return expired;
        });
    }

    // 强制关闭护盾
    public static void forceDeactivateShield(UUID entityUuid) {
        // Removing first means a later tick cannot end the same shield a second time; an unknown
        // UUID does nothing.
        ActiveShieldServer shield = ACTIVE_SHIELDS.remove(entityUuid);
        if (shield != null) {
            LivingEntity entity = shield.event.getEntity();

            // 清除永恒标记（如果实体存活）
            if (entity instanceof EternalEntity eternal && entity.m_6084_()) {
                eternal.lwmod$setEternal(false);
            }

            NetworkHandler.INSTANCE.send(
                    PacketDistributor.ALL.noArg(),
                    new ShieldDeactivatePacket(entity.m_19879_())
            );
            MinecraftForge.EVENT_BUS.post(new ShieldDeactivateEvent(entity));
        }
    }

    // 服务端护盾记录
    private static class ActiveShieldServer {
        final ShieldActivateEvent event;
        int ticksRemaining;

        ActiveShieldServer(ShieldActivateEvent event, int ticks) {
            this.event = event;
            this.ticksRemaining = ticks;
        }

        /**
         * The count is decremented before it is tested. A duration of 3 stays active after the
         * first and second ticks and ends on the third, when the count reaches 0; a duration of 1
         * or less ends on the first tick.
         */
        boolean tick() {
            ticksRemaining--;
            return ticksRemaining > 0 &&
                    event.getEntity() != null &&
                    event.getEntity().m_6084_();  // 确保实体存活
        }

        boolean isActive() {
            return ticksRemaining > 0 &&
                    event.getEntity() != null &&
                    event.getEntity().m_6084_();
        }
    }
}
