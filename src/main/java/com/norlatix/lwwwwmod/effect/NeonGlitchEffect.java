/*
 * Harmful effect with several per-tick actions. A player's food is lowered to 1 if above it and
 * saturation is set to 0. A single -1 neon affinity modifier is held on the entity. Mobs with
 * negative affinity retarget a random nearby entity at most every 40 ticks, and a random debuff is
 * rolled when f_20916_ equals 1. On the tick with exactly 1 tick left, it deals 5 damage of the
 * NEON_AFFINITY damage type and spawns a NeonLetterEntity whose growth comes from the amplifier.
 * Cooldowns are absolute game times in persistent data, and removal undoes only the penalty
 * modifier.
 */
package com.norlatix.lwwwwmod.effect;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonLetterEntity;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NeonGlitchEffect extends MobEffect {
    /**
     * Shared by every affected entity for debuff choice, debuff level and target choice.
     */
    private static final Random RANDOM = new Random();
    private static final int COOLDOWN_TICKS = 200; // 10 seconds cooldown
    private static final int ATTACK_INTERVAL_TICKS = 40; // 2 seconds attack interval
    private static final double TARGET_RANGE = 16.0;

    // UUID for the affinity penalty modifier
    private static final UUID NEON_AFFINITY_PENALTY_UUID = UUID.nameUUIDFromBytes("neon_glitch_affinity_penalty".getBytes());

    /**
     * Each debuff is equally likely because the index comes from nextInt(length).
     */
    private static final MobEffect[] NEGATIVE_EFFECTS = {
        MobEffects.f_19615_, // Wither
        MobEffects.f_19614_, // Poison
        MobEffects.f_19597_, // Slowness
        MobEffects.f_19599_, // Mining Fatigue
        MobEffects.f_19613_, // Weakness
        MobEffects.f_19610_, // Blindness
        MobEffects.f_19612_, // Hunger
        MobEffects.f_19604_, // Nausea
        MobEffects.f_19620_, // Levitation
        MobEffects.f_19590_  // Bad Luck
    };

    public NeonGlitchEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF00FF); // Magenta color
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Drain food for players
        if (entity instanceof Player player) {
            net.minecraft.world.food.FoodData foodData = player.m_36324_();
            // Drop food level to 1 instead of 0
            if (foodData.m_38702_() > 1) {
                // Only levels above 1 are lowered, so a food level of 0 or 1 is left as it is.
                foodData.m_38705_(1); // Keep at least 1 food point
            }
            // Reset saturation to prevent healing
            if (foodData.m_38722_() > 0) {
                foodData.m_38717_(0.0f); // Clear saturation
            }
        }

        // Add neon affinity penalty (-1.0) only if not already present
        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity != null) {
            // Check if the penalty modifier is already present
            AttributeModifier existingModifier = neonAffinity.m_22111_(NEON_AFFINITY_PENALTY_UUID);
            // The presence check keeps the penalty at a single -1 however many ticks run.
            if (existingModifier == null) {
                // Add the penalty modifier (-1.0) only if not already present
                AttributeModifier modifier = new AttributeModifier(
                    NEON_AFFINITY_PENALTY_UUID,
                    "Neon Glitch Affinity Penalty",
                    -1.0,
                    AttributeModifier.Operation.ADDITION
                );
                neonAffinity.m_22118_(modifier);
            }
        }

        // Mobs with negative affinity target a random nearby entity
        if (!(entity instanceof Player) && entity instanceof Mob mob) {
            if (!entity.m_9236_().f_46443_) {
                // Check if entity has negative affinity
                AttributeInstance affinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                // The penalty alone can make this true: a value of 0 before the penalty reads -1.
                // The cooldown is set only when a target is found, so with no candidates the
                // search repeats every tick.
                if (affinity != null && affinity.m_22135_() < 0 && canAttack(entity)) {
                    LivingEntity target = findRandomTarget(mob);
                    if (target != null) {
                        mob.m_6710_(target);
                        setAttackCooldown(entity);
                    }
                }
            }
        }

        // Random negative effect when hurt
        if (entity.f_20916_ > 0 && entity.f_20916_ == 1 && canTriggerEffect(entity)) {
            if (!entity.m_9236_().f_46443_) {
                // Runs on the tick f_20916_ equals 1 once the 200-tick cooldown has passed. The
                // debuff gets level 0 to 2 and a duration of 100 + nextInt(200), which is 100 to
                // 299 ticks.
                MobEffect selectedEffect = NEGATIVE_EFFECTS[RANDOM.nextInt(NEGATIVE_EFFECTS.length)];
                int effectLevel = RANDOM.nextInt(3); // Levels 0-2
                int duration = 100 + RANDOM.nextInt(200); // 5-15 seconds
                
                entity.m_7292_(new MobEffectInstance(selectedEffect, duration, effectLevel));
                setCooldown(entity);
            }
        }
        
        // Damage the entity and spawn a NeonLetterEntity when the effect is about to end
        MobEffectInstance effectInstance = entity.m_21124_(this);
        // The window "above 0 and at most 1" matches only exactly 1 tick left, so damage and
        // spawning happen once per instance.
        if (effectInstance != null && effectInstance.m_19557_() > 0 && effectInstance.m_19557_() <= 1) {
            // 当效果即将结束时，造成5点（2.5颗心）霓虹亲和伤害
            if (!entity.m_9236_().f_46443_) {
                // 使用DamageTypeInit中注册的霓虹亲和伤害类型
                RegistryAccess registryAccess = entity.m_9236_().m_9598_();
                // The damage type is resolved on each use by looking up the
                // DamageTypeInit.NEON_AFFINITY key in the level's registry.
                Registry<DamageType> damageTypeRegistry = registryAccess.m_175515_(Registries.f_268580_);
                Holder<DamageType> damageTypeHolder = damageTypeRegistry.m_246971_(com.norlatix.lwwwwmod.init.DamageTypeInit.NEON_AFFINITY);
                DamageSource damageSource = new DamageSource(damageTypeHolder);
                
                entity.m_6469_(damageSource, 5.0F);
            }
            
            if (!entity.m_9236_().f_46443_) {
                // Reached only when f_46443_ is false, the case this code treats as a ServerLevel
                // for the cast.
                ServerLevel serverLevel = (ServerLevel) entity.m_9236_();
                NeonLetterEntity neonLetter = EntityRegister.NEON_LETTER_ENTITY.get().m_262496_(serverLevel, entity.m_20183_(), MobSpawnType.TRIGGERED);
                if (neonLetter != null) {
                    // growth level = 增幅 + 2，上限为3
                    int effectAmplifier = effectInstance.m_19564_();
                    // Example: amplifier 0 gives growth 2, and amplifier 1 or higher gives 3.
                    int newGrowthLevel = Math.min(effectAmplifier + 2, 3);
                    neonLetter.setGrowthLevel(newGrowthLevel);
                }
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributeMap, int amplifier) {
        // Only the penalty modifier is undone; food changes, targets and debuffs already applied
        // remain.
        super.m_6386_(entity, attributeMap, amplifier);
        
        // Remove affinity penalty when effect ends
        AttributeInstance neonAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinity != null) {
            // Always remove our specific modifier
            neonAffinity.m_22120_(NEON_AFFINITY_PENALTY_UUID);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true; // Effect is applied continuously
    }
    
    private boolean canTriggerEffect(LivingEntity entity) {
        // Check if effect is on cooldown
        if (entity.getPersistentData().m_128441_("neon_glitch_cooldown")) {
            long cooldownEnd = entity.getPersistentData().m_128454_("neon_glitch_cooldown");
            return entity.m_9236_().m_46467_() >= cooldownEnd;
        }
        return true;
    }
    
    private void setCooldown(LivingEntity entity) {
        long cooldownEnd = entity.m_9236_().m_46467_() + COOLDOWN_TICKS;
        entity.getPersistentData().m_128356_("neon_glitch_cooldown", cooldownEnd);
    }

    /**
     * A missing key means the mob has not retargeted yet. After each retarget, setAttackCooldown
     * holds the next one off for ATTACK_INTERVAL_TICKS.
     */
    private boolean canAttack(LivingEntity entity) {
        // Check if attack is on cooldown
        if (entity.getPersistentData().m_128441_("neon_glitch_attack_cooldown")) {
            long cooldownEnd = entity.getPersistentData().m_128454_("neon_glitch_attack_cooldown");
            return entity.m_9236_().m_46467_() >= cooldownEnd;
        }
        return true;
    }

    private void setAttackCooldown(LivingEntity entity) {
        long cooldownEnd = entity.m_9236_().m_46467_() + ATTACK_INTERVAL_TICKS;
        entity.getPersistentData().m_128356_("neon_glitch_attack_cooldown", cooldownEnd);
    }

    /**
     * Candidates are living entities in the mob's box inflated by 16 that are not the mob itself
     * and pass m_6084_ and m_6779_. Players are not excluded. Returns null when none qualify.
     */
    private LivingEntity findRandomTarget(Mob mob) {
        AABB aabb = mob.m_20191_().m_82400_(TARGET_RANGE);
        List<LivingEntity> targets = mob.m_9236_().m_6443_(
            LivingEntity.class, 
            aabb, 
            target -> target != mob && target.m_6084_() && mob.m_6779_(target)
        );

        if (targets.isEmpty()) {
            return null;
        }

        // Select random target from valid targets
        return targets.get(RANDOM.nextInt(targets.size()));
    }
}
