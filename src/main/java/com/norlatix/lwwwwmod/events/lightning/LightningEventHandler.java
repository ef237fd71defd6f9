/*
 * Applies the damage of a lightning strike event on the server and tells nearby clients to draw
 * it. After the caster and level checks, dealLightningDamage uses a padded box around the segment
 * for a coarse search. isEntityOnLine then narrows the candidates, and each remaining entity takes
 * a flat hit. Strikes that come from a reaction chain get a damage source whose message id carries
 * a tag; other strikes use the entity's own source. sendLightningPacket then sends the segment,
 * duration and magic flag to players tracking the caster.
 */
package com.norlatix.lwwwwmod.events.lightning;

import com.norlatix.lwwwwmod.network.handler.NetworkHandler;
import com.norlatix.lwwwwmod.network.lightning.LightningStrikePacket;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * 闪电事件的服务器端逻辑处理
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LightningEventHandler {
    private static final float LIGHTNING_DAMAGE = 15.0f;
    /**
     * Padding added on every side of the segment's box, so entities just off the line are still
     * candidates.
     */
    private static final double SEARCH_RADIUS = 2.5; // 搜索半径
    /**
     * Appended to the damage message id of chain strikes, split into plain and magic variants.
     */
    private static final String LIGHTNING_CHAIN_TAG = "lightning_chain";
    private static final String MAGIC_LIGHTNING_CHAIN_TAG = "magic_lightning_chain";

    @SubscribeEvent
    public static void onLightningStrike(LightningStrikeEvent event) {
        LivingEntity caster = event.getCaster();
        LivingEntity attacker = event.getAttacker();
        if (caster == null || caster.m_9236_().f_46443_) {
            return;
        }

        // 处理伤害判定
        dealLightningDamage(caster, event.getStartPos(), event.getEndPos(), event.isFromReaction(), event.isMagic(),
                attacker);

        // 发送同步包
        sendLightningPacket(caster, event.getStartPos(), event.getEndPos(), event.getDuration(), event.isMagic());
    }

    private static void dealLightningDamage(LivingEntity caster, Vec3 startPos, Vec3 endPos, boolean fromReaction,
            boolean isMagic, LivingEntity attacker) {
        if (caster.m_9236_().f_46443_)
            return;

        AABB lineBox = getLineBoundingBox(startPos, endPos, SEARCH_RADIUS);
        // Besides the line test, the filter leaves out the caster, the attacker when one is given,
        // and players whose m_7500_ is true.
        List<LivingEntity> entitiesOnLine = caster.m_9236_().m_6443_(
                LivingEntity.class,
                lineBox,
                candidate -> candidate.m_6084_()
                        && candidate != caster
                        && (attacker == null || candidate != attacker)
                        && !(candidate instanceof Player player && player.m_7500_())
                        && isEntityOnLine(candidate, startPos, endPos));

        for (LivingEntity entity : entitiesOnLine) {
            DamageSource damageSource;
            if (fromReaction) {
                // 反应链过来的电刑，构造特殊的伤害源，附带特定标记
                String tag = isMagic ? MAGIC_LIGHTNING_CHAIN_TAG : LIGHTNING_CHAIN_TAG;
                damageSource = createMarkedLightningDamage(caster.m_9236_(), tag, attacker);
            } else {
                // 非反应链的普通电刑，使用原版闪电伤害
                damageSource = entity.m_269291_().m_269548_();
            }
            // Each entity hit takes the same 15 damage per strike, whichever source was chosen.
            entity.m_6469_(damageSource, LIGHTNING_DAMAGE);
        }
    }

    private static DamageSource createMarkedLightningDamage(Level level, String tag,
            LivingEntity attacker) {
        // Resolves DamageTypes.f_268450_ from the level's damage-type registry for the chain
        // source.
        Holder<DamageType> lightningHolder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(DamageTypes.f_268450_);
        // The attacker, possibly null, becomes the source's entity. Only the message id changes:
        // the parent id followed by "|" and the tag, e.g. "…|magic_lightning_chain".
        return new DamageSource(lightningHolder, attacker) {
            @Override
            public String m_19385_() {
                return super.m_19385_() + "|" + tag;
            }
        };
    }

    private static boolean isEntityOnLine(LivingEntity entity, Vec3 p1, Vec3 p2) {
        Vec3 entityPos = entity.m_20182_();
        AABB entityBB = entity.m_20191_();

        // 检查实体碰撞箱是否与线段相交
        // A simple way is to sample points along the line and check if any are inside
        // the entity's bounding box.
        // This is not perfect but a good approximation.
        int numSamples = 15;
        for (int i = 0; i <= numSamples; i++) {
            double t = (double) i / numSamples;
            Vec3 pointOnLine = p1.m_82549_(p2.m_82546_(p1).m_82490_(t));
            if (pointOnLine.f_82479_ >= entityBB.f_82288_ && pointOnLine.f_82479_ <= entityBB.f_82291_ &&
                    pointOnLine.f_82480_ >= entityBB.f_82289_ && pointOnLine.f_82480_ <= entityBB.f_82292_ &&
                    pointOnLine.f_82481_ >= entityBB.f_82290_ && pointOnLine.f_82481_ <= entityBB.f_82293_) {
                return true;
            }
        }

        // A more robust check involves finding the closest point on the line to the
        // entity's center.
        Vec3 p1p2 = p2.m_82546_(p1);
        Vec3 p1e = entityPos.m_82546_(p1);
        // The projection parameter is clamped to 0..1 so the nearest point stays on the segment
        // rather than on its extension.
        double t = Math.max(0, Math.min(1, p1e.m_82526_(p1p2) / p1p2.m_82556_()));
        Vec3 projection = p1.m_82549_(p1p2.m_82490_(t));
        // Distance is measured to m_20182_ of the entity, not to the centre of its box.
        double distance = projection.m_82554_(entityPos);

        // Use a slightly larger radius check based on the entity's size
        double entitySize = Math.max(entityBB.m_82362_(), Math.max(entityBB.m_82376_(), entityBB.m_82385_()));
        return distance < entitySize * 0.75 + 0.5; // Add a small buffer
    }

    private static AABB getLineBoundingBox(Vec3 p1, Vec3 p2, double padding) {
        return new AABB(
                Math.min(p1.f_82479_, p2.f_82479_) - padding,
                Math.min(p1.f_82480_, p2.f_82480_) - padding,
                Math.min(p1.f_82481_, p2.f_82481_) - padding,
                Math.max(p1.f_82479_, p2.f_82479_) + padding,
                Math.max(p1.f_82480_, p2.f_82480_) + padding,
                Math.max(p1.f_82481_, p2.f_82481_) + padding);
    }

    private static void sendLightningPacket(LivingEntity caster, Vec3 startPos, Vec3 endPos, int duration,
            boolean isMagic) {
        if (caster == null || caster.m_9236_().f_46443_)
            return;
        // 发送给追踪施法者的玩家及施法者自身
        NetworkHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                new LightningStrikePacket(caster.m_19879_(), startPos, endPos, duration, isMagic,
                        caster.m_9236_().m_46472_().m_135782_()));
    }
}
