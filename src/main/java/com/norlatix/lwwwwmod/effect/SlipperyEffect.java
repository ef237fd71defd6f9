/*
 * A harmful MobEffect whose behaviour lives in a static LivingHurtEvent handler that Forge
 * registers through @Mod.EventBusSubscriber, rather than in any per-tick hook. When a damaged
 * entity carries EffectInit.SLIPPERY and its level's f_46443_ is false, the handler picks a
 * direction. That direction points away from the damage source's m_7639_ entity, or is random when
 * there is none. The handler scales the direction by a distance that grows with the amplifier,
 * overwrites the entity's velocity and sets f_19864_. It then calls spawnBubbleParticles, which
 * sends two randomized particle bursts around the entity through the ServerLevel.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.init.EffectInit;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SlipperyEffect extends MobEffect {

    /**
     * Base push when the hurt has a source entity; RANDOM_SLIDE_DISTANCE is both the per-amplifier
     * step in that case and the base push when there is no source entity.
     */
    private static final double SLIDE_DISTANCE = 3.5D;
    private static final double RANDOM_SLIDE_DISTANCE = 1.2D;

    public SlipperyEffect() {
        super(MobEffectCategory.HARMFUL, 0x88DDFF);
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return false;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();

        // Does nothing for a null entity or when the level's f_46443_ is set, so velocity and
        // particles are only changed on the other side.
        if (entity == null || entity.m_9236_().f_46443_) {
            return;
        }

        if (!entity.m_21023_(EffectInit.SLIPPERY.get())) {
            return;
        }

        // May be null, which selects the random-direction branch below.
        Entity source = event.getSource().m_7639_();

        // Amplifier 0 adds nothing to either distance below.
        int amplifier = entity.m_21124_(EffectInit.SLIPPERY.get()).m_19564_();

        Vec3 slideDirection;
        double distance;

        if (source != null) {
            // Push away from the attacker
            slideDirection = entity.m_20182_().m_82546_(source.m_20182_()).m_82541_();
            // Falls back to (0, 0, 1) when the m_82541_ result has an m_82553_ below 0.1.
            if (slideDirection.m_82553_() < 0.1D) {
                slideDirection = new Vec3(0, 0, 1);
            }
            // E.g. amplifier 2 gives 3.5 + 2 × 1.2 = 5.9.
            distance = SLIDE_DISTANCE + (amplifier * RANDOM_SLIDE_DISTANCE);
        } else {
            // No attacker: slide in a random horizontal direction
            double randomAngle = entity.m_217043_().m_188500_() * 2 * Math.PI;
            slideDirection = new Vec3(Math.cos(randomAngle), 0, Math.sin(randomAngle));
            // E.g. amplifier 2 gives 1.2 + 2 × 0.5 = 2.2, a shorter push than a hit with a source
            // entity at the same level.
            distance = RANDOM_SLIDE_DISTANCE + (amplifier * 0.5D);
        }

        Vec3 currentVelocity = entity.m_20184_();
        // The first and third components are replaced by direction times distance, while the
        // middle one keeps 0.3 of the current velocity's middle component; the direction's own
        // middle component is not used.
        Vec3 newVelocity = new Vec3(
                slideDirection.f_82479_ * distance,
                currentVelocity.f_82480_ * 0.3D,
                slideDirection.f_82481_ * distance
        );

        entity.m_20256_(newVelocity);
        entity.f_19864_ = true;

        spawnBubbleParticles(entity);
    }

    private static void spawnBubbleParticles(LivingEntity entity) {
        // Repeats the side check so that the ServerLevel cast below is only reached when f_46443_
        // is false.
        if (entity.m_9236_().f_46443_) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) entity.m_9236_();
        Vec3 pos = entity.m_20182_();

        // 15 plus the result of m_188503_(10) from the entity's random source.
        int particleCount = 15 + entity.m_217043_().m_188503_(10);

        for (int i = 0; i < particleCount; i++) {
            // Subtracting 0.5 before scaling centres the first and third offsets on the entity,
            // while the middle offset is shifted 0.5 upward.
            double offsetX = (entity.m_217043_().m_188500_() - 0.5D) * 1.5D;
            double offsetY = entity.m_217043_().m_188500_() * 1.5D + 0.5D;
            double offsetZ = (entity.m_217043_().m_188500_() - 0.5D) * 1.5D;

            double speedX = (entity.m_217043_().m_188500_() - 0.5D) * 0.3D;
            double speedY = entity.m_217043_().m_188500_() * 0.2D + 0.1D;
            double speedZ = (entity.m_217043_().m_188500_() - 0.5D) * 0.3D;

            // Passes 0 as the count argument, the three random values as movement and 1.0 as the
            // final argument.
            serverLevel.m_8767_(
                    ParticleTypes.f_123772_,
                    pos.f_82479_ + offsetX,
                    pos.f_82480_ + offsetY,
                    pos.f_82481_ + offsetZ,
                    0,
                    speedX,
                    speedY,
                    speedZ,
                    1.0D
            );
        }

        // A second burst of another particle type, spread wider (1.8) and starting lower (0.3)
        // than the first, each call sending count 1 with 0.05 as the final argument.
        for (int i = 0; i < 8 + entity.m_217043_().m_188503_(5); i++) {
            double offsetX = (entity.m_217043_().m_188500_() - 0.5D) * 1.8D;
            double offsetY = entity.m_217043_().m_188500_() * 1.2D + 0.3D;
            double offsetZ = (entity.m_217043_().m_188500_() - 0.5D) * 1.8D;

            serverLevel.m_8767_(
                    ParticleTypes.f_123795_,
                    pos.f_82479_ + offsetX,
                    pos.f_82480_ + offsetY,
                    pos.f_82481_ + offsetZ,
                    1,
                    (entity.m_217043_().m_188500_() - 0.5D) * 0.2D,
                    entity.m_217043_().m_188500_() * 0.15D,
                    (entity.m_217043_().m_188500_() - 0.5D) * 0.2D,
                    0.05D
            );
        }
    }
}
