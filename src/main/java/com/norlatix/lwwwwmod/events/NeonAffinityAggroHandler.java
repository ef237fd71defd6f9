/*
 * Decides which mobs may target or hit which entities, based on a neon affinity attribute value,
 * and steers mob targeting to match through Forge event handlers. Attack events cancel hits
 * between positive-affinity entities and against queens. Damage events rally nearby
 * positive-affinity mobs against a non-positive attacker. Target-change events veto forbidden
 * targets, and each living entity's tick runs staggered checks. Forbidden targets are cleared at
 * once for Hoglin and Zoglin. For other mobs the clear goes into PENDING_CLEANUP, which
 * onServerTick drains at the end of each tick, when it also resets PROCESSING_ENTITIES; queens are
 * exempt from most of these rules.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.config.NeonAggressiveConfig;
import com.norlatix.lwwwwmod.entity.QueenEntity;
import com.norlatix.lwwwwmod.entity.QueenPhase2Entity;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonAffinityAggroHandler
{
    /**
     * Radius added to an entity's bounding box through m_82400_ when searching for mobs to rally
     * or to clear; tryAggressiveAttack uses its own local 32.0 instead.
     */
    private static final double AGGRO_RANGE = 32.0D;
    /**
     * One pending cleanup per mob: a second request for the same mob before the end-of-tick drain
     * replaces the first, so only the latest context's target is compared when the cleanup runs.
     */
    private static final Map<Mob, TargetCleanupContext> PENDING_CLEANUP = new ConcurrentHashMap<>();
    // Entity ids already handled during the current server tick; cleared at the end of each tick
    private static final Set<Integer> PROCESSING_ENTITIES = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Last affinity seen per entity by checkAffinityChangeAndClearAggro, used to spot a change
     * from exactly 0.0 to a positive value; weak keys let an entry go once nothing else references
     * its entity.
     */
    private static final Map<LivingEntity, Double> lastAffinityCache = new WeakHashMap<>();
    /**
     * Queens of either phase are skipped by every cleanup path and by rallying, and canSetTarget
     * lets them target anything that passes its liveness checks.
     */
    private static boolean isQueenEntity(LivingEntity entity) {
        return entity instanceof QueenEntity || entity instanceof QueenPhase2Entity;
    }
    private static boolean isHoglinFamily(LivingEntity entity) {
        return entity instanceof Hoglin || entity instanceof Zoglin;
    }
    /**
     * Only TamableAnimal or Wolf instances can count as tamed; for every other entity this returns
     * false, so the owner rules below never restrict them.
     */
    private static boolean isTamed(LivingEntity entity) {
        if (entity instanceof TamableAnimal tamable) {
            return tamable.m_21824_();
        }
        if (entity instanceof Wolf wolf) {
            return wolf.m_21824_();
        }
        return false;
    }
    /**
     * True only when both entities are tamed and both report a non-null owner UUID and the two
     * UUIDs are equal.
     */
    private static boolean isSameOwner(LivingEntity entity1, LivingEntity entity2) {
        if (!isTamed(entity1) || !isTamed(entity2)) {
            return false;
        }
        UUID owner1 = getOwnerUUID(entity1);
        UUID owner2 = getOwnerUUID(entity2);

        if (owner1 == null || owner2 == null) {
            return false;
        }

        return owner1.equals(owner2);
    }
    @Nullable
    private static UUID getOwnerUUID(LivingEntity entity) {
        if (entity instanceof TamableAnimal tamable) {
            return tamable.m_21805_();
        }
        if (entity instanceof Wolf wolf) {
            return wolf.m_21805_();
        }
        return null;
    }
    private static boolean isProtectedTamed(LivingEntity entity) {
        if (!NeonAggressiveConfig.INSTANCE.aggressiveNeonEnabled.get()) {
            return false;
        }

        return isTamed(entity);
    }
    /**
     * Returns false only for a tamed attacker with a known owner whose target is either the player
     * whose m_20148_ UUID equals that owner, or another tamed entity with the same owner. Example:
     * a wolf owned by UUID A aimed at player A gives false, and aimed at player B gives true.
     */
    private static boolean canTamedAttackTarget(LivingEntity attacker, LivingEntity target) {
        if (!isTamed(attacker)) {
            return true;
        }

        UUID ownerId = getOwnerUUID(attacker);
        if (ownerId == null) {
            return true;
        }

        if (target instanceof Player player) {
            return !player.m_20148_().equals(ownerId);
        }

        if (isTamed(target)) {
            return !isSameOwner(attacker, target);
        }

        return true;
    }
    /**
     * scheduleTargetCleanup also sends hoglin-family mobs to immediate clearing, so they never
     * wait in PENDING_CLEANUP.
     */
    private static CleanupStrategy getCleanupStrategy(Mob mob) {
        if (isHoglinFamily(mob)) {
            return CleanupStrategy.IMMEDIATE;
        }
        return CleanupStrategy.DELAYED;
    }
    /**
     * Every target assignment in this handler passes here first. The order of the checks matters:
     * liveness and self-target checks come first, and queens return true before the owner,
     * affinity and m_7500_ player checks, so a queen can take a player target that those later
     * checks would reject. Example: a mob at 1.0 and a target at 0.0 is allowed, while a mob at
     * 0.5 and a target at 2.0 is rejected, because zero or negative affinity on either side lets
     * the pair through.
     */
    private static boolean canSetTarget(Mob mob, LivingEntity target) {
        if (mob == null || target == null) {
            return false;
        }
        
        if (!mob.m_6084_() || mob.m_213877_()) {
            return false;
        }
        
        if (!target.m_6084_() || target.m_213877_()) {
            return false;
        }
        
        if (mob == target) {
            return false;
        }
        
        if (isQueenEntity(mob)) {
            return true;
        }
        
        if (isTamed(mob) && !canTamedAttackTarget(mob, target)) {
            return false;
        }

        double mobAffinity = getNeonAffinityValue(mob);
        double targetAffinity = getNeonAffinityValue(target);
        
        if (mobAffinity > 0 && targetAffinity > 0) {
            return false;
        }
        
        if (target instanceof Player player && player.m_7500_()) {
            return false;
        }
        
        return true;
    }
    /**
     * Net result: true when both affinities are positive and the attacker is not a queen, or when a
     * positive-affinity attacker hits a queen whose affinity is not positive.
     */
    private static boolean shouldPreventAttack(LivingEntity attacker, LivingEntity target) {
        double attackerAffinity = getNeonAffinityValue(attacker);
        double targetAffinity = getNeonAffinityValue(target);
        
        // Example: an attacker at 1.0 hitting a non-queen at 0.0 returns false here, while the
        // same attacker hitting a queen at 0.0 goes on to the queen rule and returns true.
        if (attackerAffinity <= 0 || (targetAffinity <= 0 && !isQueenEntity(target))) {
            return false;
        }
        
        // A queen attacking a positive-affinity target is allowed; every other case that reaches
        // the checks below ends in true.
        if (isQueenEntity(attacker) && targetAffinity > 0) {
            return false;
        }
        
        if (attackerAffinity > 0 && isQueenEntity(target)) {
            return true;
        }
        
        if (isTamed(attacker) && !canTamedAttackTarget(attacker, target)) {
            return true;
        }
        
        return true;
    }
    
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, so cleanup queued by entity ticks and events earlier in the
        // same tick is applied after them.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        
        if (!PENDING_CLEANUP.isEmpty()) {
            Iterator<Map.Entry<Mob, TargetCleanupContext>> iterator = PENDING_CLEANUP.entrySet().iterator();
            
            while (iterator.hasNext()) {
                Map.Entry<Mob, TargetCleanupContext> entry = iterator.next();
                Mob mob = entry.getKey();
                TargetCleanupContext context = entry.getValue();
                
                // Hoglin-family entries are dropped without action, since scheduleTargetCleanup
                // clears their targets immediately instead of queueing them.
                if (isHoglinFamily(mob)) {
                    iterator.remove();
                    continue;
                }
                
                // A mob whose m_6084_ check fails or whose m_213877_ check holds is discarded
                // instead of being cleaned.
                if (mob == null || !mob.m_6084_() || mob.m_213877_()) {
                    iterator.remove();
                    continue;
                }
                
                // Each entry gets exactly one attempt: it is removed whether or not
                // performSafeTargetCleanup found the recorded target still set.
                performSafeTargetCleanup(mob, context);
                iterator.remove();
            }
        }
        
        // Emptied after the drain so every entity's tick handler can run again next tick.
        PROCESSING_ENTITIES.clear();
    }
    
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        
        // Skipped when the level's m_5776_() is true; every handler here begins with the same
        // guard.
        if (target.m_9236_().m_5776_()) {
            return;
        }
        
        // Damage with no living direct or causing entity triggers no rally.
        LivingEntity attacker = getAttackerFromSource(event.getSource());
        if (attacker == null) {
            return;
        }
        
        processNeonAffinityAggro(target, attacker);
    }
    
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        LivingEntity attacker = getAttackerFromSource(event.getSource());
        
        // Only server-side hits with a living attacker are checked.
        if (attacker == null || target.m_9236_().m_5776_()) {
            return;
        }
        
        // Cancelling stops this hit. A non-queen mob attacker then loses its target as well, while
        // a non-mob attacker such as a player only loses the hit.
        if (shouldPreventAttack(attacker, target)) {
            event.setCanceled(true);
            
            if (attacker instanceof Mob mob && !isQueenEntity(mob)) {
                CleanupStrategy strategy = getCleanupStrategy(mob);
                
                if (strategy == CleanupStrategy.IMMEDIATE) {
                    clearTargetImmediate(mob);
                } else {
                    // The context records the entity that was attacked, so the deferred clear
                    // applies only if the mob still targets it at the end of the tick.
                    scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.SAME_AFFINITY));
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity targeter = event.getEntity();
        LivingEntity newTarget = event.getNewTarget();
        
        if (targeter.m_9236_().m_5776_()) {
            return;
        }

        // Queens may switch to any target without these checks.
        if (isQueenEntity(targeter)) {
            return;
        }
        
        // No non-queen may newly target a player whose m_7500_() is true. The change is cancelled,
        // and the mob's cleanup is tagged with that player.
        if (newTarget instanceof Player player && player.m_7500_()) {
            event.setCanceled(true);
            if (targeter instanceof Mob mob) {
                CleanupStrategy strategy = getCleanupStrategy(mob);
                if (strategy == CleanupStrategy.IMMEDIATE) {
                    clearTargetImmediate(mob);
                } else {
                    scheduleTargetCleanup(mob, new TargetCleanupContext(player, CleanupReason.CREATIVE_PLAYER));
                }
            }
            return;
        }

        // A null new target means the target is being dropped, so nothing is checked. The owner
        // rule is tested before the affinity rule, so a pet turning on its owner is tagged
        // TARGET_IS_OWNER even when both affinities are positive.
        if (targeter instanceof Mob mob && newTarget != null && !isQueenEntity(mob)) {
            double targeterAffinity = getNeonAffinityValue(targeter);
            double targetAffinity = getNeonAffinityValue(newTarget);
            if (isTamed(mob) && !canTamedAttackTarget(mob, newTarget)) {
                event.setCanceled(true);
                
                CleanupStrategy strategy = getCleanupStrategy(mob);
                if (strategy == CleanupStrategy.IMMEDIATE) {
                    clearTargetImmediate(mob);
                } else {
                    scheduleTargetCleanup(mob, new TargetCleanupContext(newTarget, CleanupReason.TARGET_IS_OWNER));
                }
                return;
            }
            // Example: a targeter at 1.0 switching to a target at 0.5 is cancelled, but switching
            // to a target at 0.0 or -1.0 goes through.
            if (targeterAffinity > 0 && targetAffinity > 0) {
                event.setCanceled(true);
                
                CleanupStrategy strategy = getCleanupStrategy(mob);
                if (strategy == CleanupStrategy.IMMEDIATE) {
                    clearTargetImmediate(mob);
                } else {
                    scheduleTargetCleanup(mob, new TargetCleanupContext(newTarget, CleanupReason.SAME_AFFINITY));
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().m_5776_()) {
            return;
        }

        // The same entity id is handled at most once per server tick, even if this event fires for
        // it again before the END-phase reset.
        if (PROCESSING_ENTITIES.contains(entity.m_19879_())) {
            return;
        }

        PROCESSING_ENTITIES.add(entity.m_19879_());

        // Entities that are not mobs are only marked; the periodic checks below need a mob.
        if (entity instanceof Mob mob) {
            CleanupStrategy strategy = getCleanupStrategy(mob);

            // The f_19797_ counter staggers the checks: validity every 5 ticks, aggressive search
            // every 10, affinity change every 20. Example: at 20 all three run, in this order; at
            // 10 validity and search run; at 15 only validity runs.
            if (entity.f_19797_ % 5 == 0) {
                checkCurrentTargetValidity(mob, strategy);
            }

            if (entity.f_19797_ % 20 == 0) {
                checkAffinityChangeAndClearAggro(entity, strategy);
            }

            if (entity.f_19797_ % 10 == 0) {
                tryAggressiveAttack(mob);
            }
        }
    }

    /**
     * Only untamed, non-queen mobs with positive affinity and no current target (m_5448_ null)
     * search, and only while the aggressive config switch is on.
     */
    private static void tryAggressiveAttack(Mob mob) {
        if (!NeonAggressiveConfig.INSTANCE.aggressiveNeonEnabled.get()) {
            return;
        }

        if (isQueenEntity(mob)) {
            return;
        }

        double entityAffinity = getNeonAffinityValue(mob);
        if (entityAffinity <= 0) {
            return;
        }

        if (mob.m_5448_() != null) {
            return;
        }

        if (isTamed(mob)) {
            return;
        }

        double range = 32.0D;
        // Picks the first entity, in the order the search returns them, that is alive,
        // non-positive, not a player with m_7500_, passes m_20145_ and the config blacklist, and
        // passes the mob's m_142582_ check. Sorting plays no part, so the choice is not by
        // distance. setTargetSafely then repeats the canSetTarget checks.
        mob.m_9236_().m_45976_(LivingEntity.class, mob.m_20191_().m_82400_(range))
                .stream()
                .filter(target -> target != mob && target.m_6084_())
                .filter(target -> !(target instanceof Player player && player.m_7500_()))
                .filter(target -> getNeonAffinityValue(target) <= 0)
                .filter(target -> !target.m_20145_())
                .filter(target -> !NeonAggressiveConfig.INSTANCE.isEntityBlacklisted(target))
                .filter(mob::m_142582_)
                .findFirst()
                .ifPresent(target -> setTargetSafely(mob, target));
    }

    /**
     * The checks run in a fixed order and the first match decides the cleanup reason: self-target,
     * dead or m_213877_ target, m_7500_ player, owner rule, queen target, same positive affinity.
     * Example: a mob at 0.8 targeting a queen at 0.0 is cleared as TARGET_IS_QUEEN, whatever the
     * queen's affinity.
     */
    private static void checkCurrentTargetValidity(Mob mob, CleanupStrategy strategy) {
        if (isQueenEntity(mob)) {
            return;
        }
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            return;
        }
        if (mob == target) {
            if (strategy == CleanupStrategy.IMMEDIATE) {
                clearTargetImmediate(mob);
            } else {
                scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.TARGET_INVALID));
            }
            return;
        }
        if (!target.m_6084_() || target.m_213877_()) {
            if (strategy == CleanupStrategy.IMMEDIATE) {
                clearTargetImmediate(mob);
            } else {
                scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.TARGET_INVALID));
            }
            return;
        }
        
        if (target instanceof Player player && player.m_7500_()) {
            if (strategy == CleanupStrategy.IMMEDIATE) {
                clearTargetImmediate(mob);
            } else {
                scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.CREATIVE_PLAYER));
            }
            return;
        }

        if (isTamed(mob) && !canTamedAttackTarget(mob, target)) {
            if (strategy == CleanupStrategy.IMMEDIATE) {
                clearTargetImmediate(mob);
            } else {
                scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.TARGET_IS_OWNER));
            }
            return;
        }

        double mobAffinity = getNeonAffinityValue(mob);
        double targetAffinity = getNeonAffinityValue(target);

        if (mobAffinity > 0 && isQueenEntity(target)) {
            if (strategy == CleanupStrategy.IMMEDIATE) {
                clearTargetImmediate(mob);
            } else {
                scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.TARGET_IS_QUEEN));
            }
            return;
        }
        
        if (mobAffinity > 0 && targetAffinity > 0) {
            if (strategy == CleanupStrategy.IMMEDIATE) {
                clearTargetImmediate(mob);
            } else {
                scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.SAME_AFFINITY));
            }
        }
    }
    /**
     * Dead, removed and queen mobs are ignored, and hoglin-family mobs are cleared on the spot.
     * Any other mob's earlier pending context is overwritten by put.
     */
    private static void scheduleTargetCleanup(Mob mob, TargetCleanupContext context) {
        if (mob == null || !mob.m_6084_() || mob.m_213877_()) {
            return;
        }
        if (isQueenEntity(mob)) {
            return;
        }

        if (isHoglinFamily(mob)) {
            clearTargetImmediate(mob);
            return;
        }
        
        PENDING_CLEANUP.put(mob, context);
    }
    /**
     * A self-target is just nulled, and Wardens are handed to clearWardenTarget. For other mobs
     * the target is nulled, brain memories are erased, m_21310_(0) and m_21561_(false) run, and
     * m_6703_ gets null. Two of the erasures sit in their own try so a failure there does not skip
     * the rest. If anything else throws, the fallback only nulls the target.
     */
    private static void clearTargetImmediate(Mob mob) {
        if (mob == null || !mob.m_6084_() || mob.m_213877_()) {
            return;
        }
        
        LivingEntity target = mob.m_5448_();
        if (target == mob) {
            mob.m_6710_(null);
            return;
        }
        if (mob instanceof Warden) {
            clearWardenTarget(mob);
            return;
        }

        try {
            mob.m_6710_(null);
            if (mob.m_6274_() != null) {
                var brain = mob.m_6274_();
                brain.m_21936_(MemoryModuleType.f_26372_);
                brain.m_21936_(MemoryModuleType.f_148194_);
                brain.m_21936_(MemoryModuleType.f_26334_);
                try {
                    brain.m_21936_(MemoryModuleType.f_26373_);
                    brain.m_21936_(MemoryModuleType.f_26382_);
                } catch (Exception ignored) {}
                mob.m_21310_(0);
                // These two memories are erased only when m_21874_ reports them present.
                if (brain.m_21874_(MemoryModuleType.f_26370_)) {
                    brain.m_21936_(MemoryModuleType.f_26370_);
                }
                if (brain.m_21874_(MemoryModuleType.f_26371_)) {
                    brain.m_21936_(MemoryModuleType.f_26371_);
                }
            }
            mob.m_21561_(false);
            mob.m_6703_(null);
        } catch (Exception e) {
            try {
                mob.m_6710_(null);
            } catch (Exception ignored) {}
        }
    }
    /**
     * The clear happens only when the mob still targets the exact object recorded in the context,
     * compared by reference. If the mob has since switched, as after a rally, its new target
     * stays. Exceptions end the attempt silently.
     */
    private static void performSafeTargetCleanup(Mob mob, TargetCleanupContext context) {
        if (isHoglinFamily(mob) || isQueenEntity(mob)) {
            return;
        }
        
        try {
            LivingEntity currentTarget = mob.m_5448_();
            
            if (currentTarget != null && currentTarget == context.target) {
                clearTargetSafely(mob);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Synchronized on the class. Unlike clearTargetImmediate, it runs m_21561_ and m_6703_ before
     * touching the brain, and erases each memory through clearMemorySafe, so one failing memory
     * does not stop the others.
     */
    private static synchronized void clearTargetSafely(Mob mob) {
        if (isHoglinFamily(mob) || isQueenEntity(mob) || mob == null || mob.m_213877_()) {
            return;
        }
        LivingEntity target = mob.m_5448_();
        if (target == mob) {
            mob.m_6710_(null);
            return;
        }
        if (mob instanceof Warden) {
            clearWardenTarget(mob);
            return;
        }
        
        try {
            mob.m_6710_(null);
            mob.m_21561_(false);
            mob.m_6703_(null);
            if (mob.m_6274_() != null) {
                var brain = mob.m_6274_();
                clearMemorySafe(brain, MemoryModuleType.f_26372_);
                clearMemorySafe(brain, MemoryModuleType.f_148194_);
                clearMemorySafe(brain, MemoryModuleType.f_26334_);
                clearMemorySafe(brain, MemoryModuleType.f_26382_);
                clearMemorySafe(brain, MemoryModuleType.f_26373_);
                clearMemorySafe(brain, MemoryModuleType.f_26370_);
                clearMemorySafe(brain, MemoryModuleType.f_26371_);
            }
            mob.m_21310_(0);
        } catch (Exception e) {
            try {
                mob.m_6710_(null);
            } catch (Exception ignored) {}
        }
    }
    /**
     * Erases the memory only when m_21874_ reports it, and ignores any exception from either call.
     */
    private static void clearMemorySafe(Brain<?> brain, MemoryModuleType<?> memoryType) {
        try {
            if (brain.m_21874_(memoryType)) {
                brain.m_21936_(memoryType);
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Rally: when a positive-affinity entity is hurt by a non-positive, non-creative, non-queen attacker,
     * every positive-affinity non-queen mob within AGGRO_RANGE that may target the attacker
     * switches to it.
     */
    private static void processNeonAffinityAggro(LivingEntity target, LivingEntity attacker) {
        double targetAffinity = getNeonAffinityValue(target);
        if (targetAffinity <= 0) {
            return;
        }
        
        double attackerAffinity = getNeonAffinityValue(attacker);
        if (attackerAffinity > 0) {
            return;
        }
        
        if (attacker instanceof Player player && player.m_7500_()) {
            return;
        }
        
        if (isQueenEntity(attacker)) {
            return;
        }
        
        target.m_9236_().m_45976_(LivingEntity.class, target.m_20191_().m_82400_(AGGRO_RANGE))
                .stream()
                .filter(entity -> entity != target && entity != attacker)
                .filter(entity -> getNeonAffinityValue(entity) > 0)
                .filter(entity -> entity instanceof Mob)
                .filter(entity -> !isQueenEntity(entity))
                .filter(entity -> canSetTarget((Mob) entity, attacker))
                .forEach(entity -> {
                    Mob neonMob = (Mob) entity;
                    LivingEntity currentTarget = neonMob.m_5448_();
                    // A current target with positive affinity, or a queen, is cleared before the
                    // switch. For delayed mobs the request records that old target, so once the
                    // switch below lands, the end-of-tick drain sees a different target and leaves
                    // it alone.
                    if (currentTarget != null) {
                        double currentTargetAffinity = getNeonAffinityValue(currentTarget);
                        if (currentTargetAffinity > 0 || isQueenEntity(currentTarget)) {
                            CleanupStrategy strategy = getCleanupStrategy(neonMob);
                            if (strategy == CleanupStrategy.IMMEDIATE) {
                                clearTargetImmediate(neonMob);
                            } else {
                                scheduleTargetCleanup(neonMob, new TargetCleanupContext(currentTarget, CleanupReason.SWITCH_TARGET));
                            }
                        }
                    }
                    if (isTamed(neonMob) && !canTamedAttackTarget(neonMob, attacker)) {
                        return;
                    }
                    // Wardens get their own targeting path; every other mob goes through
                    // setTargetSafely.
                    if (neonMob instanceof Warden) {
                        setWardenTarget(neonMob, attacker);
                    } else {
                        setTargetSafely(neonMob, attacker);
                    }
                });
    }
    
    /**
     * Repeats canSetTarget. If assigning the target, m_21561_(true) or the brain update throws,
     * the target is reset to null rather than left half set.
     */
    private static void setTargetSafely(Mob mob, LivingEntity target) {
        if (!canSetTarget(mob, target)) {
            return;
        }
        
        try {
            mob.m_6710_(target);
            mob.m_21561_(true);
            updateBrainMemory(mob, target);
        } catch (Exception e) {
            mob.m_6710_(null);
        }
    }
    
    /**
     * The Warden path also calls m_219387_ with 150, writes the same three memories as
     * updateBrainMemory, erases two more and calls m_21889_ with Activity.f_37988_. If any step
     * throws, only m_6710_(target) is retried; mobs that are not Wardens fall back to
     * setTargetSafely.
     */
    private static void setWardenTarget(Mob mob, LivingEntity target) {
        if (!canSetTarget(mob, target)) {
            return;
        }
        
        if (mob instanceof Warden warden) {
            try {
                warden.m_6710_(target);
                warden.m_219387_(target, 150, false);
                if (warden.m_6274_() != null) {
                    var brain = warden.m_6274_();
                    brain.m_21879_(MemoryModuleType.f_26372_, target);
                    brain.m_21882_(MemoryModuleType.f_148194_, target, 200L);
                    brain.m_21882_(MemoryModuleType.f_26334_, target.m_20148_(), 200L);
                    brain.m_21936_(MemoryModuleType.f_217783_);
                    brain.m_21936_(MemoryModuleType.f_217784_);
                    brain.m_21889_(Activity.f_37988_);
                }
                warden.m_21561_(true);
                warden.m_6703_(target);
                warden.m_21310_(0);
            } catch (Exception e) {
                warden.m_6710_(target);
            }
        } else {
            setTargetSafely(mob, target);
        }
    }
    
    /**
     * A shorter clear than the generic path: it nulls the target and erases three memories only.
     * On a mob that is not a Warden it does nothing.
     */
    private static void clearWardenTarget(Mob mob) {
        if (mob instanceof Warden warden) {
            try {
                warden.m_6710_(null);
                if (warden.m_6274_() != null) {
                    var brain = warden.m_6274_();
                    brain.m_21936_(MemoryModuleType.f_26372_);
                    brain.m_21936_(MemoryModuleType.f_148194_);
                    brain.m_21936_(MemoryModuleType.f_26334_);
                }
            } catch (Exception e) {
                warden.m_6710_(null);
            }
        }
    }
    
    /**
     * f_26372_ is set with no expiry, while the other two are set for 200 ticks; f_26334_ stores
     * the target's UUID rather than the entity.
     */
    private static void updateBrainMemory(Mob mob, LivingEntity target) {
        try {
            if (mob.m_6274_() != null) {
                var brain = mob.m_6274_();
                brain.m_21879_(MemoryModuleType.f_26372_, target);
                brain.m_21882_(MemoryModuleType.f_148194_, target, 200L);
                brain.m_21882_(MemoryModuleType.f_26334_, target.m_20148_(), 200L);
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Acts only on a change from exactly 0.0 to a positive value between two checks, which run 20
     * ticks apart. The first check for an entity finds no cache entry and only records. Example:
     * cached 0.0, now 1.5: the mob's own positive or queen target is cleared, then mobs targeting
     * it are cleared. Cached -1.0, now 1.5: nothing happens.
     */
    private static void checkAffinityChangeAndClearAggro(LivingEntity entity, CleanupStrategy strategy) {
        if (isQueenEntity(entity)) {
            return;
        }
        double currentAffinity = getNeonAffinityValue(entity);
        
        Double lastAffinity = lastAffinityCache.get(entity);
        
        if (lastAffinity != null && lastAffinity == 0.0 && currentAffinity > 0) {
            
            if (entity instanceof Mob mob) {
                LivingEntity target = mob.m_5448_();
                if (target != null) {
                    double targetAffinity = getNeonAffinityValue(target);
                    if (targetAffinity > 0 || isQueenEntity(target)) {
                        if (strategy == CleanupStrategy.IMMEDIATE) {
                            clearTargetImmediate(mob);
                        } else {
                            scheduleTargetCleanup(mob, new TargetCleanupContext(target, CleanupReason.AFFINITY_CHANGED));
                        }
                    }
                }
            }
            clearAggroTowardsEntity(entity);
        }
        
        // Updated on every call, including queens skipped above? No: queens return before this, so
        // they never get an entry.
        lastAffinityCache.put(entity, currentAffinity);
    }
    
    /**
     * Clears every non-queen mob within AGGRO_RANGE currently targeting this entity, whatever that
     * mob's own affinity.
     */
    private static void clearAggroTowardsEntity(LivingEntity entity) {
        entity.m_9236_().m_45976_(Mob.class, entity.m_20191_().m_82400_(AGGRO_RANGE))
                .stream()
                .filter(mob -> mob.m_5448_() == entity)
                .filter(mob -> !isQueenEntity(mob))
                .forEach(mob -> {
                    CleanupStrategy strategy = getCleanupStrategy(mob);
                    if (strategy == CleanupStrategy.IMMEDIATE) {
                        clearTargetImmediate(mob);
                    } else {
                        scheduleTargetCleanup(mob, new TargetCleanupContext(entity, CleanupReason.TARGET_AFFINITY_CHANGED));
                    }
                });
    }
    
    @SubscribeEvent
    public static void onPlayerChangeGameMode(PlayerEvent.PlayerChangeGameModeEvent event) {
        Player player = event.getEntity();
        
        if (player.m_9236_().m_5776_()) {
            return;
        }
        
        // When the new mode's m_46408_() is true, every non-queen mob within AGGRO_RANGE currently
        // targeting this player has its target cleared or queued with the player as the recorded
        // target.
        if (event.getNewGameMode().m_46408_()) {
            player.m_9236_().m_45976_(Mob.class, player.m_20191_().m_82400_(AGGRO_RANGE))
                    .stream()
                    .filter(mob -> mob.m_5448_() == player)
                    .filter(mob -> !isQueenEntity(mob))
                    .forEach(mob -> {
                        CleanupStrategy strategy = getCleanupStrategy(mob);
                        if (strategy == CleanupStrategy.IMMEDIATE) {
                            clearTargetImmediate(mob);
                        } else {
                            scheduleTargetCleanup(mob, new TargetCleanupContext(player, CleanupReason.CREATIVE_PLAYER));
                        }
                    });
        }
    }
    
    @Nullable
    private static LivingEntity getAttackerFromSource(DamageSource source) {
        if (source.m_7640_() instanceof LivingEntity) {
            return (LivingEntity) source.m_7640_();
        }
        if (source.m_7639_() instanceof LivingEntity) {
            return (LivingEntity) source.m_7639_();
        }
        return null;
    }
    /**
     * An entity without this attribute instance (m_21051_ null) counts as 0.0, which every rule
     * here treats the same as a negative value: not positive.
     */
    private static double getNeonAffinityValue(LivingEntity entity) {
        if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            return entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        }
        return 0.0D;
    }
    /**
     * IMMEDIATE clears within the current call; DELAYED queues in PENDING_CLEANUP until the end of
     * the server tick.
     */
    private enum CleanupStrategy {
        IMMEDIATE,
        DELAYED
    }
    /**
     * Its target is compared by reference in performSafeTargetCleanup to decide whether a deferred
     * clear still applies.
     */
    private static class TargetCleanupContext {
        final LivingEntity target;
        final CleanupReason reason;
        TargetCleanupContext(LivingEntity target, CleanupReason reason) {
            this.target = target;
            this.reason = reason;
        }
    }
    /**
     * Tags the path that asked for each deferred cleanup.
     */
    private enum CleanupReason {
        SAME_AFFINITY,
        CREATIVE_PLAYER,
        TARGET_INVALID,
        AFFINITY_CHANGED,
        TARGET_AFFINITY_CHANGED,
        SWITCH_TARGET,
        TARGET_IS_QUEEN,
        TARGET_IS_OWNER
    }
}
