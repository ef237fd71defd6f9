/*
 * Beneficial effect that does one of two things each tick. On entity types listed in
 * NeonInteractionConfig it swaps itself for NeonGlitch. On other types it keeps a +1 neon affinity
 * modifier, rolls a random buff when f_20916_ equals 1, and every 200 ticks may pass an
 * amplifier-0 copy to one nearby non-player. The tick and removal methods share state through the
 * entity's persistent data: buff and spread cooldown end times, a natural-end flag and an
 * infinite-duration flag. On removal those flags decide whether the entity spawns a
 * NeonLetterEntity, gets NeonGlitch or gets nothing, and then the keys are cleared.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.config.NeonInteractionConfig;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;
import com.norlatix.lwwwwmod.network.NeonPenaltyStatusPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class NeonGlimmerEffect extends MobEffect {
    /**
     * Shared by every entity carrying this effect; it picks the buff, the buff level and each
     * spread cooldown.
     */
    private static final Random RANDOM = new Random();
    /**
     * Stored as an absolute game-time end under "neon_glimmer_cooldown", so the wait carries
     * across ticks for the same entity.
     */
    private static final int COOLDOWN_TICKS = 200; // 10 seconds cooldown
    /**
     * MIN and MAX bound a uniform draw, MIN + nextInt(MAX - MIN + 1), which gives 200 to 400 ticks
     * inclusive.
     */
    private static final int SPREAD_COOLDOWN_MIN = 200; // 10 seconds minimum spread cooldown
    private static final int SPREAD_COOLDOWN_MAX = 400; // 20 seconds maximum spread cooldown
    /**
     * Length of the copy given to a spread target. That copy has amplifier 0 and spreading needs
     * amplifier 1 or more, so a spread target never spreads further.
     */
    private static final int EFFECT_DURATION = 2400; // 2 minutes for spread effect
    private static final double EFFECT_RANGE = 10.0; // 10 blocks spread range

    // UUID for the affinity bonus modifier
    private static final UUID NEON_AFFINITY_MODIFIER_UUID = UUID.nameUUIDFromBytes("neon_glimmer_affinity_bonus".getBytes());
    // UUID of the penalty modifier that is removed while this effect is active
    private static final UUID NEON_AFFINITY_PENALTY_UUID = UUID.nameUUIDFromBytes("neon_glimmer_affinity_penalty".getBytes());

    /**
     * Pool for the random buff. Each entry is equally likely because the index comes from
     * nextInt(length), so adding or removing entries changes the odds with no other edits.
     */
    private static final MobEffect[] RANDOM_EFFECTS = {
        MobEffects.f_19611_, // Night Vision
        MobEffects.f_19607_, // Fire Resistance
        MobEffects.f_19608_, // Water Breathing
        MobEffects.f_19600_, // Strength
        MobEffects.f_19616_, // Health Boost
        MobEffects.f_19606_, // Resistance
        MobEffects.f_19617_, // Absorption
        MobEffects.f_19605_, // Regeneration
        MobEffects.f_19618_, // Saturation
        MobEffects.f_19621_  // Luck
    };

    public NeonGlimmerEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x00FF00); // Green color
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // 检查实体是否在特殊交互配置中
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // The type key is checked with both its full id string and its m_135827_ part. A type with
        // no registry key counts as not special.
        boolean isSpecialInteractionEntity = false;
        if (entityId != null) {
            String entityIdStr = entityId.toString();
            String modId = entityId.m_135827_();
            isSpecialInteractionEntity = NeonInteractionConfig.INSTANCE.hasSpecialInteraction(entityIdStr, modId);
        }
        
        // Configured types never keep this effect: they get NeonGlitch for 800 ticks at the same
        // amplifier. The early return skips all affinity, buff and spread logic for them.
        if (isSpecialInteractionEntity) {
            // 对于特殊交互实体，移除NeonGlimmer效果并添加NeonGlitch（持续40秒）
            if (!entity.m_9236_().f_46443_) {
                // For these types the removal method only clears two persistent keys, so this swap
                // spawns no NeonLetterEntity.
                entity.m_21195_(this);
                // 添加NeonGlitch效果，持续40秒（800刻），保持相同等级
                entity.m_7292_(new MobEffectInstance(
                    com.norlatix.lwwwwmod.init.EffectInit.NEON_GLITCH.get(), 
                    800, // 40秒持续时间
                    amplifier, // 保持相同的等级
                    false, // 非环境效果
                    true, // 显示粒子
                    true  // 显示图标
                ));
            }
            return; // 不执行后续逻辑
        }
        
        // Add neon affinity bonus if not already present
        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity != null) {
            // Check if the affinity bonus modifier is already present
            AttributeModifier existingModifier = neonAffinity.m_22111_(NEON_AFFINITY_MODIFIER_UUID);
            // A missing modifier marks the first tick with the effect, so the +1 bonus is added
            // once and the spread cooldown is seeded here. Without this seed canSpreadEffect keeps
            // returning false and the entity never spreads.
            if (existingModifier == null) {
                // Add the affinity bonus modifier (+1.0)
                AttributeModifier modifier = new AttributeModifier(
                    NEON_AFFINITY_MODIFIER_UUID,
                    "Neon Glimmer Affinity Bonus",
                    1.0,
                    AttributeModifier.Operation.ADDITION
                );
                neonAffinity.m_22118_(modifier);
                
                // Initialize spread cooldown when effect is first applied
                if (!entity.getPersistentData().m_128441_("neon_glimmer_spread_cooldown")) {
                    // Example: at game time 1000 with a draw of 150, the first spread check can
                    // pass from game time 1350 onward.
                    long initialSpreadCooldown = entity.m_9236_().m_46467_() + SPREAD_COOLDOWN_MIN + 
                        RANDOM.nextInt(SPREAD_COOLDOWN_MAX - SPREAD_COOLDOWN_MIN + 1);
                    entity.getPersistentData().m_128356_("neon_glimmer_spread_cooldown", initialSpreadCooldown);
                }
            }
            
            // Remove any existing penalty modifiers to prevent stacking conflicts
            AttributeModifier penaltyModifier = neonAffinity.m_22111_(NEON_AFFINITY_PENALTY_UUID);
            // The modifier is removed, and a ServerPlayer is sent NeonPenaltyStatusPacket(false),
            // only when a modifier under this UUID exists. Players without one get no packet.
            if (penaltyModifier != null) {
                neonAffinity.m_22120_(NEON_AFFINITY_PENALTY_UUID);
                
                // Update client if player
                if (entity instanceof ServerPlayer serverPlayer) {
                    NetworkHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new NeonPenaltyStatusPacket(false)
                    );
                }
            }
        }
        
        // Random effect logic
        if (entity.f_20916_ > 0 && entity.f_20916_ == 1 && canTriggerEffect(entity)) {
            // Runs only on the tick where f_20916_ equals 1 and the 200-tick cooldown has passed.
            // The buff lasts 200 ticks at level 0, 1 or 2, and setCooldown then blocks further
            // buffs for COOLDOWN_TICKS of game time.
            if (!entity.m_9236_().f_46443_) {
                MobEffect selectedEffect = RANDOM_EFFECTS[RANDOM.nextInt(RANDOM_EFFECTS.length)];
                int effectLevel = RANDOM.nextInt(3); // Levels 0-2
                int duration = 200; // 10 seconds
                
                entity.m_7292_(new MobEffectInstance(selectedEffect, duration, effectLevel));
                setCooldown(entity);
            }
        }

        // Handle spreading effect to nearby entities
        if (!entity.m_9236_().f_46443_ && entity.f_19797_ % 200 == 0) { // Check every 10 seconds
            if (canSpreadEffect(entity)) {
                MobEffectInstance effectInstance = entity.m_21124_(this);
                if (effectInstance != null && effectInstance.m_19564_() >= 1) { // Amplifier >= 1
                    checkAndSpreadEffectToNearby(entity);
                    // The cooldown is reset even when no target qualified, so a failed search
                    // still waits another 200 to 400 ticks.
                    setSpreadCooldown(entity);
                }
            }
        }
        
        // 检查效果是否即将自然结束，如果是则设置标志
        MobEffectInstance effectInstance = entity.m_21124_(this);
        // A finite instance with 1 or fewer ticks left marks the coming removal as a natural end.
        // Any other removal sees no flag and takes the growth-1 NeonLetterEntity branch.
        if (effectInstance != null && !effectInstance.m_267577_() && effectInstance.m_19557_() <= 1) {
            // 如果效果不是无限持续时间，并且即将结束（剩余时间<=1），则设置标志
            if (!entity.m_9236_().f_46443_) {
                entity.getPersistentData().m_128379_("neon_glimmer_natural_end", true);
            }
        }
        // Record whether the active instance is infinite, since it is already gone on removal.
        if (effectInstance != null && !entity.m_9236_().f_46443_) {
            // Written every tick because the removal method can only learn from this stored copy
            // whether the instance was infinite.
            entity.getPersistentData().m_128379_("neon_glimmer_infinite", effectInstance.m_267577_());
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributeMap, int amplifier) {
        super.m_6386_(entity, attributeMap, amplifier);
        
        // 检查实体是否在特殊交互配置中
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        boolean isSpecialInteractionEntity = false;
        if (entityId != null) {
            String entityIdStr = entityId.toString();
            String modId = entityId.m_135827_();
            isSpecialInteractionEntity = NeonInteractionConfig.INSTANCE.hasSpecialInteraction(entityIdStr, modId);
        }
        
        // Special types only lose the natural-end flag and the spread cooldown. The tick method
        // returns before adding the bonus for them.
        if (isSpecialInteractionEntity) {
            // 对于特殊交互实体，只清理数据，不执行其他逻辑
            entity.getPersistentData().m_128473_("neon_glimmer_natural_end");
            entity.getPersistentData().m_128473_("neon_glimmer_spread_cooldown");
            return;
        }
        
        // 检查是否是自然结束导致的效果移除
        boolean isNaturalEnd = entity.getPersistentData().m_128471_("neon_glimmer_natural_end");
        int effectAmplifier = amplifier;
        
        // 检查效果是否具有无限持续时间
        MobEffectInstance effectInstance = entity.m_21124_(this);
        boolean isInfiniteDuration = entity.getPersistentData().m_128471_("neon_glimmer_infinite");
        // While an instance is still present, the bonus and the cooldowns are kept. The
        // natural-end flag is dropped so that the next real removal is judged afresh.
        if (effectInstance != null) {
            // The effect is still active, so this is a refresh rather than a removal.
            entity.getPersistentData().m_128473_("neon_glimmer_natural_end");
            return;
        }
        
        // Remove neon affinity bonus when effect ends
        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity != null) {
            // Removing the +1 bonus before reading the value means currentAffinity excludes this
            // effect's own contribution.
            neonAffinity.m_22120_(NEON_AFFINITY_MODIFIER_UUID);
            
            // 仅在效果不是无限持续时间时处理结束逻辑
            if (!isInfiniteDuration) {
                if (isNaturalEnd) {
                    // 效果自然结束时根据亲和度决定结果
                    double currentAffinity = neonAffinity.m_22135_();
                    if (currentAffinity <= 0 && !entity.m_9236_().f_46443_) {
                        // 亲和度不大于0：获得40秒的NeonGlitch效果（相同等级）
                        entity.m_7292_(new MobEffectInstance(
                            com.norlatix.lwwwwmod.init.EffectInit.NEON_GLITCH.get(), 
                            800, // 40秒持续时间
                            effectAmplifier, // 保持相同的等级
                            false, // 非环境效果
                            true, // 显示粒子
                            true  // 显示图标
                        ));
                    } else if (currentAffinity >= 1 && !entity.m_9236_().f_46443_) {
                        // 亲和度大于等于1：在实体位置生成文字生灵
                        NeonLetterEntity neonLetter = EntityRegister.NEON_LETTER_ENTITY.get().m_20615_(entity.m_9236_());
                        if (neonLetter != null) {
                            // The letter is placed at the entity's m_20185_, m_20186_ and m_20189_
                            // coordinates before m_7967_ adds it to the level.
                            neonLetter.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                            // growth level = 增幅 + 1，上限为3
                            int growthLevel = Math.min(effectAmplifier + 1, 3);
                            neonLetter.setGrowthLevel(growthLevel);
                            entity.m_9236_().m_7967_(neonLetter);
                        }
                    }
                } else {
                    // 非自然结束，召唤小尺寸NeonLetterEntity
                    if (!entity.m_9236_().f_46443_) {
                        // On a removal that is neither natural nor infinite, a growth-1 letter
                        // spawns regardless of the affinity value.
                        NeonLetterEntity neonLetter = EntityRegister.NEON_LETTER_ENTITY.get().m_20615_(entity.m_9236_());
                        if (neonLetter != null) {
                            neonLetter.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                            neonLetter.setGrowthLevel(1); // 设置为小文字生灵
                            entity.m_9236_().m_7967_(neonLetter);
                        }
                    }
                }
            }
        }
        
        // 清理自然结束标志
        entity.getPersistentData().m_128473_("neon_glimmer_natural_end");
        
        // Clean up spread cooldown data
        entity.getPersistentData().m_128473_("neon_glimmer_spread_cooldown");
        // All three keys are cleared on every path except the special-type and still-active
        // returns, so a later application starts with no stale flags or cooldown.
        entity.getPersistentData().m_128473_("neon_glimmer_infinite");
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true for every duration and amplifier runs the tick method each tick, which
        // lets the natural-end check catch the last remaining tick.
        return true; // Effect is applied continuously
    }
    
    /**
     * A missing key means no buff has been rolled yet, so the first eligible tick triggers one.
     * The stored value is an absolute m_46467_ game time.
     */
    private boolean canTriggerEffect(LivingEntity entity) {
        // Check if effect is on cooldown
        if (entity.getPersistentData().m_128441_("neon_glimmer_cooldown")) {
            long cooldownEnd = entity.getPersistentData().m_128454_("neon_glimmer_cooldown");
            return entity.m_9236_().m_46467_() >= cooldownEnd;
        }
        return true;
    }
    
    private void setCooldown(LivingEntity entity) {
        long cooldownEnd = entity.m_9236_().m_46467_() + COOLDOWN_TICKS;
        entity.getPersistentData().m_128356_("neon_glimmer_cooldown", cooldownEnd);
    }

    /**
     * Unlike canTriggerEffect, a missing key returns false: spreading waits for the seed set when
     * the bonus is first added.
     */
    private boolean canSpreadEffect(LivingEntity entity) {
        // Check if spread effect is on cooldown
        if (entity.getPersistentData().m_128441_("neon_glimmer_spread_cooldown")) {
            long spreadCooldownEnd = entity.getPersistentData().m_128454_("neon_glimmer_spread_cooldown");
            return entity.m_9236_().m_46467_() >= spreadCooldownEnd;
        }
        return false;
    }

    private void setSpreadCooldown(LivingEntity entity) {
        // Random cooldown between 10-20 seconds
        long spreadCooldownEnd = entity.m_9236_().m_46467_() + SPREAD_COOLDOWN_MIN + 
            RANDOM.nextInt(SPREAD_COOLDOWN_MAX - SPREAD_COOLDOWN_MIN + 1);
        entity.getPersistentData().m_128356_("neon_glimmer_spread_cooldown", spreadCooldownEnd);
    }

    /**
     * Searches the entity's box inflated by EFFECT_RANGE on every side. It keeps entities other
     * than the source that are not players, lack both this effect and NeonGlitch, are not
     * configured as special, and have an affinity attribute equal to exactly 0.
     */
    private void checkAndSpreadEffectToNearby(LivingEntity sourceEntity) {
        // Find non-player entities within 10 blocks that have zero neon affinity
        AABB area = sourceEntity.m_20191_().m_82400_(EFFECT_RANGE);
        List<LivingEntity> nearbyEntities = sourceEntity.m_9236_().m_45976_(LivingEntity.class, area);
        
        // limit(1) takes the first qualifying entity in m_45976_'s list order, not a random one,
        // so at most one entity is infected per spread.
        List<LivingEntity> validTargets = nearbyEntities.stream()
            .filter(entity -> entity != sourceEntity) // Don't affect source
            .filter(entity -> !(entity instanceof Player)) // Don't affect players
            .filter(entity -> !entity.m_21023_(this)) // Don't already have this effect
            .filter(entity -> !entity.m_21023_(com.norlatix.lwwwwmod.init.EffectInit.NEON_GLITCH.get())) // Don't affect NeonGlitch targets
            .filter(entity -> {
                // 检查是否在特殊交互配置中，如果在则不覆盖NeonGlimmer效果
                net.minecraft.resources.ResourceLocation entityId = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
                if (entityId != null) {
                    String entityIdStr = entityId.toString();
                    String modId = entityId.m_135827_();
                    return !com.norlatix.lwwwwmod.config.NeonInteractionConfig.INSTANCE.hasSpecialInteraction(entityIdStr, modId);
                }
                return true;
            })
            .filter(entity -> {
                AttributeInstance targetAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                return targetAffinity != null && targetAffinity.m_22135_() == 0; // Must have 0 neon affinity
            })
            .limit(1) // Only spread to 1 entity
            .collect(Collectors.toList());
        
        // Apply effect to valid targets
        for (LivingEntity target : validTargets) {
            // The target gets amplifier 0 for EFFECT_DURATION (2400) ticks.
            target.m_7292_(new MobEffectInstance(this, EFFECT_DURATION, 0));
        }
    }
}
