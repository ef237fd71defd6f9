/*
 * Intercepts the deaths of non-player entities from the "minecraft" namespace that have a neon
 * affinity of at least 1 and none of the neon conversion effects. For such an entity it cancels
 * the death event and runs a death of its own: health is set to 0, death loot is dropped through
 * the accessor, particles are spawned and the entity is removed as KILLED. Before that, it marks
 * the entity with NeonSlimeSplitPrevention and completes the neon_double advancement for every
 * ServerPlayer within 32 blocks. Afterwards, NeonCradleEntity instances at stage 3 within 32
 * blocks are told about the death. Because an entity with any conversion effect is never
 * intercepted, those deaths pass through to NeonGlitchDeathHandler instead.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
import com.norlatix.lwwwwmod.mixin.LivingEntityAccessor;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonAffinityDeathInterceptor {

    private static final ResourceLocation NEON_DOUBLE_ADVANCEMENT = new ResourceLocation("lwwwwmod", "neon_double");

    /**
     * At HIGHEST priority, this cancellation happens before lower-priority death listeners. A
     * cancelled event does not reach listeners that do not ask for cancelled events, such as the
     * LOWEST-priority NeonGlitchDeathHandler.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();
        
        // 只在服务端处理
        if (level.m_5776_()) {
            return;
        }

        // 如果是玩家，直接返回，不进行拦截
        if (entity instanceof Player) {
            return;
        }

        // 检查伤害源是否为空
        DamageSource source = event.getSource();
        // Without a source, no loot drop can be run through handleNeonAffinityDeath, so the death
        // is left to proceed normally.
        if (source == null) {
            return;
        }

        // 检查是否应该拦截死亡
        if (shouldInterceptDeath(entity)) {
            // The entity is marked before the event is cancelled and the custom death runs, so the
            // split-prevention logic already sees it when the entity is removed.
            NeonSlimeSplitPrevention.markForConversion(entity);
            event.setCanceled(true);

            // The advancement is granted before the entity is removed, while its bounding box
            // still locates the search area.
            grantAdvancementToNearbyPlayers(entity, (ServerLevel) level);
            
            // 执行自定义的死亡处理逻辑
            handleNeonAffinityDeath(entity, source);

            // The cradles are notified after removal. onSimulatedDeathDetected still receives the
            // entity object and reads its attribute and box from this method.
            notifyNearbyCradles(entity, (ServerLevel) level);
        }
    }

    private static void grantAdvancementToNearbyPlayers(LivingEntity entity, ServerLevel level) {
        // The search box is the entity's bounding box grown by 32 blocks in every direction.
        List<ServerPlayer> nearbyPlayers = level.m_45976_(ServerPlayer.class, entity.m_20191_().m_82400_(32.0));
        for (ServerPlayer player : nearbyPlayers) {
            Advancement advancement = player.f_8924_.m_129889_().m_136041_(NEON_DOUBLE_ADVANCEMENT);
            // If the advancement is not registered, nobody is awarded anything and no error is
            // raised.
            if (advancement != null) {
                AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
                // Players who have already completed it are skipped. For anyone else, every
                // criterion not yet obtained is awarded, which completes the advancement in one
                // step.
                if (!progress.m_8193_()) {
                    for (String criterion : progress.m_8219_()) {
                        player.m_8960_().m_135988_(advancement, criterion);
                    }
                }
            }
        }
    }

    private static void notifyNearbyCradles(LivingEntity deadEntity, ServerLevel level) {
        double affinity = deadEntity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // Here the same threshold as shouldInterceptDeath decides whether cradles are notified. An
        // affinity of 0.99, for example, notifies no one.
        if (affinity < 1.0) {
            return;
        }
        
        // The cradle search covers the same 32-block area as the advancement search, and only
        // cradles whose getCurrentStage() is exactly 3 are kept.
        List<NeonCradleEntity> cradles = level.m_6443_(NeonCradleEntity.class,
                deadEntity.m_20191_().m_82400_(32.0),
                cradle -> cradle.getCurrentStage() == 3);
        
        for (NeonCradleEntity cradle : cradles) {
            cradle.onSimulatedDeathDetected(deadEntity);
        }
    }

    private static boolean shouldInterceptDeath(LivingEntity entity) {
        // The checks run in order, cheapest effect test first. Any one of them failing means the
        // death goes ahead normally.
        if (NeonConversionEffects.hasAny(entity)) {
            return false; // 不拦截，让自然死亡逻辑处理
        }

        // 检查是否为原版实体
        if (!isVanillaEntity(entity)) {
            return false;
        }
        
        // 检查霓光亲和值是否至少为1
        double affinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // The attribute value is compared as a double, so 1.0 qualifies and anything lower,
        // including the −255 default given to hunter_ types, does not.
        if (affinity < 1.0) {
            return false;
        }
        
        // 检查实体注册表是否属于原版
        if (!isVanillaRegistry(entity.m_6095_())) {
            return false;
        }
        
        return true;
    }
    
    private static boolean isVanillaEntity(LivingEntity entity) {
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // A type with no registry key returns false, as does any namespace other than "minecraft".
        return entityId != null && "minecraft".equals(entityId.m_135827_());
    }
    
    private static boolean isVanillaRegistry(EntityType<?> entityType) {
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        return entityId != null && "minecraft".equals(entityId.m_135827_());
    }
    
    private static void handleNeonAffinityDeath(LivingEntity entity, DamageSource source) {
        // Health is forced to 0 before the loot drop, since the cancelled event left the entity
        // alive.
        entity.m_21153_(0.0F);


        ((LivingEntityAccessor) entity).invokeDropAllDeathLoot(source);
        
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            // Ten particles are spawned at mid-height, spread by half the width horizontally and a
            // quarter of the height vertically, at speed 0.1.
            serverLevel.m_8767_(
                ParticleTypes.f_123759_,
                entity.m_20185_(),
                entity.m_20186_() + entity.m_20206_() / 2.0,
                entity.m_20189_(),
                10,
                entity.m_20205_() / 2.0,
                entity.m_20206_() / 4.0,
                entity.m_20205_() / 2.0,
                0.1
            );
        }
        
        // Removing the entity as KILLED ends its life, because the normal death path was cancelled
        // by the caller.
        entity.m_142687_(Entity.RemovalReason.KILLED);
    }
}
