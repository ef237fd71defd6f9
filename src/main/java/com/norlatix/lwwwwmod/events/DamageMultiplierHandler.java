/*
 * Applies elemental reactions to damage taken by living entities on the Forge event bus.
 * onLivingDamage passes each hit through config gates and classifies it by the listed damage
 * types. It then checks the victim's state (burning, freezing, wet, inside a resonance area,
 * disordered), picks one reaction, rescales the amount and sends a floating text particle.
 * Reactions can add areas through the area managers, blast nearby entities, post
 * LightningStrikeEvent chains, or queue a magic burst's area damage in DELAYED_TASKS, which
 * onLevelTick runs ten ticks later. Damage made by these effects carries tagged message ids that
 * the handler checks to skip or narrow further reactions, and a static wall-clock cooldown map
 * limits repeated bursts on one victim.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.api.IDisorderEntity;
import com.norlatix.lwwwwmod.area.ResonanceAreaManager;
import com.norlatix.lwwwwmod.area.BoilingAreaManager;
import com.norlatix.lwwwwmod.area.WaterVaporAreaManager;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.client.particle.SimpleTextParticleOptions;
import com.norlatix.lwwwwmod.config.ElementReactionConfig;
import com.norlatix.lwwwwmod.events.lightning.LightningStrikeEvent;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 伤害倍率处理器 —— 元素反应核心（LivingDamageEvent 统一处理一切）
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DamageMultiplierHandler {

    // ==================== 颜色常量 ====================
    private static final int COLOR_ORANGE       = 0xFF8800;
    /**
     * Text particle colours per reaction: ordinary reactions use orange, light blue or yellow, and
     * every magic reaction uses purple.
     */
    private static final int COLOR_LIGHT_BLUE   = 0x66CCFF;
    private static final int COLOR_YELLOW       = 0xFFFF00;
    private static final int COLOR_PURPLE       = 0xAA44FF;

    // ==================== 粒子大小常量 ====================
    private static final float SCALE_REACTION   = 1.2f;   // 普通反应粒子大小

    /** 静态后备映射：如果 I18n 无法解析 key，则用此中文原文显示 */
    private static final Map<String, String> REACTION_FALLBACK = Map.ofEntries(
            Map.entry("lwwwwmod.text.reaction.boiling",           "沸腾"),
            Map.entry("lwwwwmod.text.reaction.magic_boiling",     "§o魔沸腾"),
            Map.entry("lwwwwmod.text.reaction.resonance",         "共鸣"),
            Map.entry("lwwwwmod.text.reaction.polarization",      "极化"),
            Map.entry("lwwwwmod.text.reaction.magic_polarization","§o魔极化"),
            Map.entry("lwwwwmod.text.reaction.magic_burst",       "§o魔能爆"),
            Map.entry("lwwwwmod.text.reaction.conduction",        "导电"),
            Map.entry("lwwwwmod.text.reaction.magic_conduction",  "§o魔导电"),
            Map.entry("lwwwwmod.text.reaction.melting",           "融化"),
            Map.entry("lwwwwmod.text.reaction.magic_melting",     "§o魔融化"),
            Map.entry("lwwwwmod.text.reaction.freezing",          "冻结"),
            Map.entry("lwwwwmod.text.reaction.magic_freezing",    "§o魔冻结"),
            Map.entry("lwwwwmod.text.reaction.overload",          "过载"),
            Map.entry("lwwwwmod.text.reaction.magic_overload",    "§o魔过载"),
            Map.entry("lwwwwmod.text.reaction.disorder",          "紊乱"),
            Map.entry("lwwwwmod.text.reaction.magic_disorder",   "魔紊乱")
    );

    // ==================== 普通反应参数 ====================
    private static final int WATER_VAPOR_AREA_RADIUS       = 2;
    /**
     * Ordinary melting adds or refreshes a water vapor area of radius 2 for 200 ticks at the
     * victim's body centre, and ordinary freezing raises the frozen-tick count to 600 only when it
     * is lower.
     */
    private static final int WATER_VAPOR_AREA_DURATION_TICKS = 200;
    private static final int FREEZE_DURATION_TICKS         = 600;
    private static final int LIGHTNING_CHAIN_MAX_TARGETS   = 3;
    private static final double LIGHTNING_CHAIN_SEARCH_RADIUS = 15.0;

    // ==================== 魔反应参数 ====================
    private static final int MAGIC_WATER_VAPOR_AREA_RADIUS       = 3;
    /**
     * Magic counterparts used inside a resonance area: a larger, longer water vapor area (radius
     * 3, 400 ticks) and a 1000-tick freeze floor.
     */
    private static final int MAGIC_WATER_VAPOR_AREA_DURATION_TICKS = 400;
    private static final int MAGIC_FREEZE_DURATION_TICKS         = 1000;
    private static final int MAGIC_LIGHTNING_CHAIN_MAX_TARGETS   = 5;
    private static final double MAGIC_LIGHTNING_CHAIN_SEARCH_RADIUS = 20.0;

    // ==================== 蒸汽参数 ====================
    private static final int STEAM_AREA_RADIUS         = 1;
    /**
     * Steam values passed to BoilingAreaManager.addArea: ordinary boiling uses radius 1 for 20
     * ticks, magic boiling radius 2 for 40 ticks.
     */
    private static final int STEAM_AREA_DURATION_TICKS = 20;
    private static final int MAGIC_STEAM_AREA_RADIUS         = 2;
    private static final int MAGIC_STEAM_AREA_DURATION_TICKS = 40;

    // ==================== 共鸣参数 ====================
    private static final int RESONANCE_AREA_RADIUS         = 5;
    /**
     * A resonance hit doubles the damage and opens a radius-5 area for 200 ticks; while a victim
     * stands in one, reactions take their magic forms, which scale by MAGIC_REACTION_MULTIPLIER,
     * e.g. 8 damage becomes 20.
     */
    private static final int RESONANCE_AREA_DURATION_TICKS = 200;
    private static final float RESONANCE_DAMAGE_MULTIPLIER = 2.0f;
    private static final float MAGIC_REACTION_MULTIPLIER   = 2.5f;

    // ==================== 特殊标记 ====================
    private static final String LIGHTNING_CHAIN_TAG              = "lightning_chain";
    /**
     * These tags are matched as substrings of a source's message id; the chain tags are checked
     * with a leading bar, so "|magic_lightning_chain" does not match "|lightning_chain" because an
     * underscore, not the bar, precedes "lightning_chain".
     */
    private static final String MAGIC_LIGHTNING_CHAIN_TAG        = "magic_lightning_chain";
    private static final String MAGIC_EXPLOSION_TAG              = "magic_explosion";

    // ==================== 过载爆炸参数 ====================
    private static final float OVERLOAD_RADIUS            = 3.0f;
    private static final float MAGIC_OVERLOAD_RADIUS      = 5.0f;
    /**
     * Example: an ordinary overload on a 9-damage hit deals 9 × 0.33333334 ≈ 3.0 to each nearby
     * target, before the floor of 1.
     */
    private static final float OVERLOAD_DAMAGE_FRACTION   = 0.33333334f;
    private static final int   OVERLOAD_IGNITE_DURATION_TICKS = 100;
    /**
     * Overload sources use message ids beginning "|overload" and "|magic_overload"; onLivingDamage
     * drops the first outright, while the second only withholds another overload from the target
     * it hits.
     */
    private static final String OVERLOAD_TAG              = "overload";
    private static final String MAGIC_OVERLOAD_TAG        = "magic_overload";
    /**
     * Particle counts for spawnLightningExplosionParticles; OVERLOAD_PARTICLE_COUNT also caps the
     * magic-burst particle count.
     */
    private static final int   OVERLOAD_PARTICLE_COUNT    = 3;
    private static final int   MAGIC_OVERLOAD_PARTICLE_COUNT = 5;

    // ==================== 魔爆参数 ====================
    private static final float MAGIC_EXPLOSION_RADIUS              = 4.0f;
    /**
     * The glass fragment count rises linearly from 8 to 40 as damage goes from 0 to the 50 cap;
     * see calculateFragmentCount.
     */
    private static final float MAGIC_EXPLOSION_MAX_DAMAGE_CAP      = 50.0f;
    private static final int MAGIC_EXPLOSION_MAX_FRAGMENTS         = 40;
    private static final int MAGIC_EXPLOSION_MIN_FRAGMENTS         = 8;

    // ==================== 延迟伤害 ====================
    private static class DelayedDamageTask {
        /**
         * Game time at which the task becomes due, compared with the level's m_46467_ value in
         * onLevelTick.
         */
        final long executeTick;
        final Vec3 center;
        final float damage;
        final float radius;
        /**
         * The attacker is kept as a UUID and looked up again when the task runs, so an attacker
         * that is gone by then leaves the source without an entity.
         */
        final UUID sourceId;
        /**
         * Weak reference to the scheduling level; the tick handler passes the level explicitly
         * when it runs the task.
         */
        final WeakReference<ServerLevel> levelRef;

        DelayedDamageTask(ServerLevel level, long executeTick, Vec3 center,
                          float damage, float radius, UUID sourceId) {
            this.executeTick = executeTick;
            this.center = center;
            this.damage = damage;
            this.radius = radius;
            this.sourceId = sourceId;
            this.levelRef = new WeakReference<>(level);
        }
    }
    /**
     * One queue per level, created on demand by scheduleDelayedDamage and removed by onLevelTick
     * once drained; the concurrent map and queue take adds and polls without external locking.
     */
    private static final Map<ServerLevel, Queue<DelayedDamageTask>> DELAYED_TASKS = new ConcurrentHashMap<>();

    // ==================== 魔爆冷却 ====================
    private static final long MAGIC_EXPLOSION_COOLDOWN_MS = 1000L;
    /**
     * Last magic-burst time per entity UUID in System.currentTimeMillis units, so the 1000 ms
     * window runs in real time rather than game ticks.
     */
    private static final Map<UUID, Long> MAGIC_EXPLOSION_COOLDOWN_MAP = new ConcurrentHashMap<>();

    // ==================== 紊乱相关参数 ====================
    private static final int DISORDER_DURATION_TICKS = 300;
    /**
     * Disorder durations written by polarization (300 ticks) and magic polarization (400 ticks);
     * the multipliers apply later to physical hits on a disordered target, e.g. 10 damage becomes
     * 15 or 17.5.
     */
    private static final int MAGIC_DISORDER_DURATION_TICKS = 400;
    private static final float DISORDER_PHYSICAL_DAMAGE_MULTIPLIER = 1.5f;
    private static final float MAGIC_DISORDER_PHYSICAL_DAMAGE_MULTIPLIER = 1.75f;

    // -------------------------------------------------------------------------
    // 延迟伤害执行
    // -------------------------------------------------------------------------
    private static void executeDelayedDamage(DelayedDamageTask task, ServerLevel level) {
        // Resolves the attacker from the stored UUID at run time; a missing or non-living entity
        // leaves attacker null, so the source carries no entity and nobody is excluded from the
        // hit.
        LivingEntity attacker = null;
        if (task.sourceId != null) {
            Entity e = level.m_8791_(task.sourceId);
            if (e instanceof LivingEntity) attacker = (LivingEntity) e;
        }
        LivingEntity finalAttacker = attacker;

        // The holder for DamageTypes.f_268515_ is the same key that onLivingDamage counts toward
        // isMagicDamage.
        Holder<DamageType> magicHolder = level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268515_);
        // Targets are the living entities in an axis-aligned box reaching radius units from the
        // centre on each axis that pass m_6084_, minus the attacker; unlike triggerMagicExplosion
        // the original victim is not excluded, so it can be hit again.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(task.center.f_82479_ - task.radius, task.center.f_82480_ - task.radius, task.center.f_82481_ - task.radius,
                        task.center.f_82479_ + task.radius, task.center.f_82480_ + task.radius, task.center.f_82481_ + task.radius),
                entity -> entity.m_6084_() && (finalAttacker == null || entity != finalAttacker));

        // The overridden message id contains MAGIC_EXPLOSION_TAG, so onLivingDamage returns early
        // for these hits and the queued burst cannot start new reactions.
        DamageSource explosionSource = new DamageSource(magicHolder, finalAttacker, finalAttacker) {
            @Override public String m_19385_() { return "magic_explosion.magic_explosion"; }
        };

        // Every target takes the same flat task.damage: there is no distance falloff and no
        // cooldown check on this path.
        for (LivingEntity target : targets) {
            target.m_6469_(explosionSource, task.damage);
        }
    }

    /**
     * Queues half the original damage, floored at 1, to land ten ticks later in a fixed 4-unit
     * box; e.g. 12 damage queues 6, and 1.5 damage queues 1 rather than 0.75.
     */
    private static void scheduleDelayedDamage(ServerLevel level, Vec3 center, float originalDamage, LivingEntity attacker) {
        long executeTick = level.m_46467_() + 10;
        float damage = Math.max(originalDamage * 0.5f, 1.0f);
        UUID attackerId = attacker != null ? attacker.m_20148_() : null;
        DelayedDamageTask task = new DelayedDamageTask(level, executeTick, center, damage, 4.0f, attackerId);
        // computeIfAbsent makes the per-level queue on first use; every task is appended with the
        // same ten-tick delay, so the queue stays in executeTick order, which the draining loop in
        // onLevelTick relies on.
        DELAYED_TASKS.computeIfAbsent(level, k -> new ConcurrentLinkedQueue<>()).add(task);
    }


    // -------------------------------------------------------------------------
    // 魔爆触发
    // -------------------------------------------------------------------------
    private static void triggerMagicExplosion(Level level, LivingEntity victim, LivingEntity attacker,
                                              Vec3 centerPos, float originalDamage) {
        // Does nothing unless the level is a ServerLevel, because the target query and particle
        // sends below need the server level.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Immediate burst: half the original damage with a floor of 1, dealt to living entities
        // within MAGIC_EXPLOSION_RADIUS of the centre except the victim; e.g. 1.6 damage gives
        // 0.8, raised to 1.
        float explosionDamage = originalDamage * 0.5f;
        if (explosionDamage < 1.0f) explosionDamage = 1.0f;
        int fragmentCount = calculateFragmentCount(originalDamage);
        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class,
                new AABB(centerPos.f_82479_ - MAGIC_EXPLOSION_RADIUS, centerPos.f_82480_ - MAGIC_EXPLOSION_RADIUS, centerPos.f_82481_ - MAGIC_EXPLOSION_RADIUS,
                        centerPos.f_82479_ + MAGIC_EXPLOSION_RADIUS, centerPos.f_82480_ + MAGIC_EXPLOSION_RADIUS, centerPos.f_82481_ + MAGIC_EXPLOSION_RADIUS),
                entity -> entity != victim && entity.m_6084_());
        Holder<DamageType> magicHolder = level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268515_);
        for (LivingEntity target : targets) {
            // Targets hit by a burst within the last 1000 ms are skipped, and each hit target's
            // stamp is refreshed after the hit, so overlapping bursts cannot stack on one entity.
            if (isOnMagicExplosionCooldown(target)) continue;
            // A new anonymous source per target carries the attacker in both entity slots and a
            // message id containing MAGIC_EXPLOSION_TAG, so these hits never reach the reaction
            // branches.
            DamageSource magicExplosionSource = new DamageSource(magicHolder, attacker, attacker) {
                @Override public String m_19385_() { return "magic_explosion.magic_explosion"; }
            };
            target.m_6469_(magicExplosionSource, explosionDamage);
            updateMagicExplosionCooldown(target);
        }
        spawnMagicExplosionParticles(serverLevel, centerPos, fragmentCount);
        spawnGlassFragmentParticles(serverLevel, centerPos, fragmentCount);
    }

    /**
     * Linear interpolation truncated to int: 25 damage gives ratio 0.5 and 8 + 0.5 × 32 = 24; 100
     * damage is clamped to 50 and gives 40; zero or negative damage gives at most 8, which the
     * final max lifts to 8.
     */
    private static int calculateFragmentCount(float originalDamage) {
        float clampedDamage = Math.min(originalDamage, MAGIC_EXPLOSION_MAX_DAMAGE_CAP);
        float ratio = clampedDamage / MAGIC_EXPLOSION_MAX_DAMAGE_CAP;
        int count = (int) (MAGIC_EXPLOSION_MIN_FRAGMENTS + ratio * (MAGIC_EXPLOSION_MAX_FRAGMENTS - MAGIC_EXPLOSION_MIN_FRAGMENTS));
        return Math.max(MAGIC_EXPLOSION_MIN_FRAGMENTS, count);
    }

    /**
     * The count is the fragment count capped at OVERLOAD_PARTICLE_COUNT; because
     * calculateFragmentCount never returns less than 8, this yields 3 particles for any damage
     * value.
     */
    private static void spawnMagicExplosionParticles(ServerLevel level, Vec3 pos, float originalDamage) {
        SimpleParticleType particleType = ParticleInit.MAGIC_EXPLOSION_PARTICLE.get();
        int count = Math.min(calculateFragmentCount(originalDamage), OVERLOAD_PARTICLE_COUNT);
        count = Math.max(count, 1);
        for (int i = 0; i < count; i++) {
            // Each particle lands on a horizontal ring 0.3 to 1.1 units from the centre at a
            // random angle, with a vertical offset of at most 0.3 either way.
            double angle = level.f_46441_.m_188500_() * 2.0 * Math.PI;
            double distance = 0.3 + level.f_46441_.m_188500_() * 0.8;
            double dx = distance * Math.cos(angle);
            double dz = distance * Math.sin(angle);
            double dy = (level.f_46441_.m_188500_() - 0.5) * 0.6;
            level.m_8767_(particleType, pos.f_82479_ + dx, pos.f_82480_ + dy, pos.f_82481_ + dz, 1, 0, 0, 0, 0);
        }
    }

    /**
     * All fragments start at the centre and fly outward; the cap at MAGIC_EXPLOSION_MAX_FRAGMENTS
     * matches the highest value calculateFragmentCount can return.
     */
    private static void spawnGlassFragmentParticles(ServerLevel level, Vec3 pos, int fragmentCount) {
        SimpleParticleType glassFragmentType = ParticleInit.GLASS_FRAGMENT_PARTICLE.get();
        int count = Math.min(fragmentCount, MAGIC_EXPLOSION_MAX_FRAGMENTS);
        for (int i = 0; i < count; i++) {
            // theta and phi turn two random draws into a unit direction (dx, dy, dz), which speed
            // then scales by 0.3 to 0.9.
            double theta = level.f_46441_.m_188500_() * 2.0 * Math.PI;
            double phi = level.f_46441_.m_188500_() * Math.PI;
            double dx = Math.sin(phi) * Math.cos(theta);
            double dy = Math.sin(phi) * Math.sin(theta);
            double dz = Math.cos(phi);
            double speed = 0.3 + level.f_46441_.m_188500_() * 0.6;
            double vx = dx * speed;
            // The vertical speed uses the absolute value of dy plus 0.1, so every fragment moves
            // upward by at least 0.1 whatever direction was drawn.
            double vy = Math.abs(dy) * speed * 0.6 + 0.1;
            double vz = dz * speed;
            level.m_8767_(glassFragmentType, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, vx, vy, vz, 1.0);
        }
    }

    // -------------------------------------------------------------------------
    // 魔爆冷却
    // -------------------------------------------------------------------------
    private static boolean isOnMagicExplosionCooldown(LivingEntity entity) {
        // A null entity counts as on cooldown, so callers skip it instead of reading its UUID.
        if (entity == null) return true;
        UUID uuid = entity.m_20148_();
        Long lastTime = MAGIC_EXPLOSION_COOLDOWN_MAP.get(uuid);
        // An entity never stamped is off cooldown; one stamped at time t reads true at t + 400 ms
        // and false from t + 1000 ms on.
        if (lastTime == null) return false;
        long now = System.currentTimeMillis();
        return (now - lastTime) < MAGIC_EXPLOSION_COOLDOWN_MS;
    }

    /**
     * Overwrites any earlier stamp for the UUID with the current wall-clock time; entries are
     * keyed by UUID, so they outlive the entity object.
     */
    private static void updateMagicExplosionCooldown(LivingEntity entity) {
        if (entity == null) return;
        MAGIC_EXPLOSION_COOLDOWN_MAP.put(entity.m_20148_(), System.currentTimeMillis());
    }

    // -------------------------------------------------------------------------
    // 核心伤害处理（LivingDamageEvent）
    // -------------------------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingDamageEvent event) {
        // ===== 应用开关判断 =====
        // 第一层：元素反应总开关
        if (event.isCanceled()) return;
        // Gate order: the global reaction switch, then the environment switch for hits without a
        // living source, or the player-only and Neon affinity filters for living sources; any
        // failing gate leaves the damage amount unchanged.
        if (!ElementReactionConfig.isElementReactionsEnabled()) return;

        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();
        DamageSource source = event.getSource();
        float originalDamage = event.getAmount();

        // The message id drives the self-damage filters below; every reaction-made source in this
        // handler overrides it with a tagged string.
        String msgId = source.m_19385_();

        Entity sourceEntity = source.m_7639_();
        boolean isLivingSource = sourceEntity instanceof LivingEntity;

        // 第二层：环境伤害反应（无攻击者时）
        if (!isLivingSource) {
            if (!ElementReactionConfig.isEnvironmentReactionsEnabled()) return;
        } else {
            // 第三层：玩家伤害过滤
            LivingEntity attacker = (LivingEntity) sourceEntity;
            if (ElementReactionConfig.isOnlyPlayerDamageTriggers()
                    && !(attacker instanceof Player)) return;

            // 第四层：元素亲和属性过滤
            if (ElementReactionConfig.isOnlyNeonAffinityTriggers()) {
                // The affinity defaults to 0 when the attacker has no instance of the attribute,
                // so such attackers fail this filter whenever the option is on; values of 1.0 or
                // more from m_22135_ pass.
                double neonAffinity = 0.0;
                AttributeInstance attribute =
                        attacker.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
                if (attribute != null) neonAffinity = attribute.m_22135_();
                if (neonAffinity < 1.0) return;
            }
        }

        // 过滤由反应自身产生的伤害
        if (msgId != null && msgId.equals("steam_explosion")) return;
        if (msgId != null && msgId.contains(MAGIC_EXPLOSION_TAG)) return;
        if (msgId != null && msgId.contains("|" + OVERLOAD_TAG)) return;
        // Example: "|magic_overload.magic_overload" does not contain "|overload", so it passes the
        // check above and only sets this flag, which later removes the overload condition for this
        // hit.
        boolean isMagicOverloadSelf = msgId != null && msgId.contains("|" + MAGIC_OVERLOAD_TAG);

        boolean isNormalLightning = msgId != null && msgId.contains("|" + LIGHTNING_CHAIN_TAG);
        boolean isMagicLightning = msgId != null && msgId.contains("|" + MAGIC_LIGHTNING_CHAIN_TAG);

        // Each flag tests the source against listed DamageTypes keys with m_276093_; one source
        // may set several flags, and isPhysicalDamage is true only when none of the listed keys
        // match.
        boolean isFireDamage = source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_)
                || source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268434_)
                || source.m_276093_(DamageTypes.f_268556_);
        boolean isFreezeDamage = source.m_276093_(DamageTypes.f_268444_);
        boolean isLightningDamage = source.m_276093_(DamageTypes.f_268450_);
        boolean isMagicDamage = source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_);
        boolean isPhysicalDamage = !isMagicDamage && !isFireDamage && !isFreezeDamage && !isLightningDamage
                && !source.m_276093_(DamageTypes.f_268724_) && !source.m_276093_(DamageTypes.f_268493_)
                && !source.m_276093_(DamageTypes.f_268641_) && !source.m_276093_(DamageTypes.f_268515_)
                && !source.m_276093_(DamageTypes.f_268530_)
                && !source.m_276093_(DamageTypes.f_268679_) && !source.m_276093_(DamageTypes.f_268440_)
                && !source.m_276093_(DamageTypes.f_268722_);

        LivingEntity attacker = null;
        if (source.m_7639_() instanceof LivingEntity livingAttacker) attacker = livingAttacker;
        // A hit flagged as magic with no living entity behind it starts no reaction and skips the
        // disorder bonus too.
        if (isMagicDamage && attacker == null) return;

        // Victim state is read once before any branch runs, so a branch that clears burning or
        // freezing does not change the conditions tested later in the same call.
        boolean isBurning   = entity.m_6060_();
        boolean isFreezing  = entity.f_146808_ || entity.m_146890_();
        boolean isWet       = WaterVaporAreaManager.isWet(entity);
        boolean inResonance = ResonanceAreaManager.isEntityInResonanceArea(entity);
        // Kept so the freezing reactions can raise the frozen-tick count but never shorten an
        // existing, longer freeze.
        int currentFrozenTicks = entity.m_146888_();

        // 获取紊乱状态及阶段
        boolean isDisordered = false;
        boolean isMagicDisorder = false;
        IDisorderEntity disorderEntity = null;
        // Only IDisorderEntity victims can be or become disordered; for others disorderEntity
        // stays null and both disorder flags stay false.
        if (entity instanceof IDisorderEntity de) {
            disorderEntity = de;
            isDisordered = de.lwmod$isDisordered();
            isMagicDisorder = de.lwmod$isMagicDisorder();
        }

        // Body centre: the entity position raised by half its m_20206_ value; used for areas,
        // blasts, chains and the text particle.
        Vec3 centerPos = entity.m_20182_().m_82520_(0, entity.m_20206_()/2.0f, 0);
        // triggered, textKey and color record the outcome of whichever branch fires; when none
        // fires, no text particle is sent.
        boolean triggered = false;
        String textKey = "";
        int color = 0;

        // hasReactionCondition covers the fire/freeze, wet/lightning and wet/freeze pairs;
        // resonance needs magic damage on a burning, freezing or wet target; overload needs
        // lightning on a burning target and is withheld from magic overload hits.
        boolean hasFireFreezeReaction = (isBurning && isFreezeDamage) || (isFreezing && isFireDamage);
        boolean hasWetLightningReaction = isWet && isLightningDamage;
        boolean hasWetFreezeReaction = isWet && isFreezeDamage;
        boolean hasReactionCondition = hasFireFreezeReaction || hasWetLightningReaction || hasWetFreezeReaction;
        boolean hasResonanceCondition = isMagicDamage && (isBurning || isFreezing || isWet);
        boolean hasOverloadCondition = isBurning && isLightningDamage && !isMagicOverloadSelf;

        // ========== 沸腾/魔沸腾 ==========
        boolean isWetOrInBoiling = isWet;
        // Boiling is tested first and beats every other branch, including resonance creation: a
        // wet target hit by fire always boils, and a resonance area only upgrades it. Example: 8
        // fire damage gives 16, or 20 inside resonance.
        if (isWetOrInBoiling && isFireDamage) {
            boolean isMagicBoiling = inResonance;
            float multiplier = isMagicBoiling ? MAGIC_REACTION_MULTIPLIER : 2.0f;
            event.setAmount(originalDamage * multiplier);
            textKey = isMagicBoiling ? "lwwwwmod.text.reaction.magic_boiling" : "lwwwwmod.text.reaction.boiling";
            color = isMagicBoiling ? COLOR_PURPLE : COLOR_ORANGE;
            triggered = true;
            if (level instanceof ServerLevel serverLevel) {
                int radius = isMagicBoiling ? MAGIC_STEAM_AREA_RADIUS : STEAM_AREA_RADIUS;
                int duration = isMagicBoiling ? MAGIC_STEAM_AREA_DURATION_TICKS : STEAM_AREA_DURATION_TICKS;
                // The boiling area gets the victim and the pre-reaction damage, not the scaled
                // amount.
                BoilingAreaManager.addArea(serverLevel, centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_,
                        radius, duration, isMagicBoiling, entity, originalDamage);
            }
        }
        // ========== 共鸣（施加领域） ==========
        else if (!inResonance && hasResonanceCondition) {
            // This branch runs only outside an existing area; inside one, the same magic hit goes
            // to the magic burst branch instead. Example: 6 magic damage on a wet target becomes
            // 12 and opens the area at the body centre.
            event.setAmount(originalDamage * RESONANCE_DAMAGE_MULTIPLIER);
            textKey = "lwwwwmod.text.reaction.resonance";
            color = COLOR_PURPLE;
            triggered = true;
            if (level instanceof ServerLevel serverLevel) {
                ResonanceAreaManager.addArea(serverLevel, centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_,
                        RESONANCE_AREA_RADIUS, RESONANCE_AREA_DURATION_TICKS);
            }
        }
        // ========== 在共鸣领域内 ==========
        else if (inResonance) {
            // ----- 魔极化 -----
            if (isFreezing && isLightningDamage) {
                // Magic polarization is tested before the other in-area reactions, so a freezing
                // target hit by lightning gets neither magic conduction nor magic overload from
                // that hit.
                event.setAmount(originalDamage * MAGIC_REACTION_MULTIPLIER);
                textKey = "lwwwwmod.text.reaction.magic_polarization";
                color = COLOR_PURPLE;
                triggered = true;
                entity.m_146917_(0);
                entity.m_146924_(false);
                // 设置魔紊乱
                if (disorderEntity != null) {
                    // From now on, physical hits on this target take the 1.75 multiplier and the
                    // stun in the disorder block below, until the disorder state set here ends.
                    disorderEntity.lwmod$setDisorderDuration(MAGIC_DISORDER_DURATION_TICKS);
                    disorderEntity.lwmod$setMagicDisorder(true);
                    disorderEntity.lwmod$setDisorder(true);
                }
            }
            // ----- 魔爆 -----
            else if (hasResonanceCondition) {
                // While the victim is on its 1000 ms cooldown the burst is skipped and the hit can
                // only reach the overload check below.
                if (!isOnMagicExplosionCooldown(entity)) {
                    event.setAmount(originalDamage * MAGIC_REACTION_MULTIPLIER);
                    textKey = "lwwwwmod.text.reaction.magic_burst";
                    color = COLOR_PURPLE;
                    triggered = true;
                    // The victim's stamp is refreshed before the effects run, so a second burst on
                    // the same entity within a second is refused even when another attacker causes
                    // it.
                    updateMagicExplosionCooldown(entity);
                    if (level instanceof ServerLevel serverLevel) {
                        Vec3 center = entity.m_20182_().m_82520_(0, entity.m_20206_() / 2.0f, 0);
                        spawnMagicExplosionParticles(serverLevel, center, originalDamage);
                        int fragmentCount = calculateFragmentCount(originalDamage);
                        spawnGlassFragmentParticles(serverLevel, center, fragmentCount);
                        // Only the visuals happen now; the area damage is queued, hitting
                        // everything within 4 units ten ticks later for half the original damage.
                        scheduleDelayedDamage(serverLevel, center, originalDamage, attacker);
                    }
                }
            }
            // ----- 魔导电 -----
            else if (hasReactionCondition) {
                // Both chain tags are excluded, so lightning produced by either chain cannot start
                // magic conduction; such a hit matches no later sub-branch and can still overload
                // a burning target.
                if (isWet && isLightningDamage && !isMagicLightning && !isNormalLightning) {
                    event.setAmount(originalDamage * MAGIC_REACTION_MULTIPLIER);
                    textKey = "lwwwwmod.text.reaction.magic_conduction";
                    color = COLOR_PURPLE;
                    triggered = true;
                    if (level instanceof ServerLevel serverLevel) {
                        triggerMagicLightningChain(serverLevel, entity, attacker);
                    }
                }
                // 魔融化
                else if (isBurning && isFreezeDamage) {
                    // Burning target hit by freeze damage; tested before magic freezing, so a wet,
                    // burning target melts instead of freezing.
                    entity.m_20095_();
                    event.setAmount(originalDamage * MAGIC_REACTION_MULTIPLIER);
                    textKey = "lwwwwmod.text.reaction.magic_melting";
                    color = COLOR_PURPLE;
                    triggered = true;
                    if (level instanceof ServerLevel sl) {
                        // Adds or refreshes a water vapor area of radius 3 for 400 ticks at the
                        // body centre.
                        WaterVaporAreaManager.addOrUpdateArea(sl, centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_,
                                MAGIC_WATER_VAPOR_AREA_RADIUS, MAGIC_WATER_VAPOR_AREA_DURATION_TICKS);
                    }
                }
                else if (isFreezing && isFireDamage) {
                    // Freezing target hit by fire; a wet target hit by fire has already boiled, so
                    // this branch is reached only by freezing targets that are not wet.
                    entity.m_146917_(0);
                    entity.m_146924_(false);
                    event.setAmount(originalDamage * MAGIC_REACTION_MULTIPLIER);
                    textKey = "lwwwwmod.text.reaction.magic_melting";
                    color = COLOR_PURPLE;
                    triggered = true;
                    if (level instanceof ServerLevel sl) {
                        WaterVaporAreaManager.addOrUpdateArea(sl, centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_,
                                MAGIC_WATER_VAPOR_AREA_RADIUS, MAGIC_WATER_VAPOR_AREA_DURATION_TICKS);
                    }
                }
                // 魔冻结
                else if (isWet && isFreezeDamage) {
                    event.setAmount(originalDamage * MAGIC_REACTION_MULTIPLIER);
                    // Example: with 300 frozen ticks the count is raised to 1000; with 1200 it is
                    // left unchanged.
                    if (currentFrozenTicks < MAGIC_FREEZE_DURATION_TICKS) entity.m_146917_(MAGIC_FREEZE_DURATION_TICKS);
                    textKey = "lwwwwmod.text.reaction.magic_freezing";
                    color = COLOR_PURPLE;
                    triggered = true;
                }
            }
            // ----- 魔过载 -----
            if (!triggered && hasOverloadCondition) {
                // Magic overload runs only when no earlier in-area reaction fired, making it the
                // lowest-priority reaction in the area.
                float multiplier = MAGIC_REACTION_MULTIPLIER;
                event.setAmount(originalDamage * multiplier);
                textKey = "lwwwwmod.text.reaction.magic_overload";
                color = COLOR_PURPLE;
                triggered = true;
                entity.m_20095_();
                if (level instanceof ServerLevel serverLevel) {
                    // Magic overload deals the full original damage, not the scaled amount, to
                    // others within 5 units.
                    triggerMagicOverloadExplosion(serverLevel, entity, centerPos, originalDamage, attacker);
                }
            }
        }
        // ========== 不在共鸣中 ==========
        else if (!inResonance) {
            // ----- 极化 -----
            if (isFreezing && isLightningDamage) {
                // Outside resonance the same priority order applies with 2.0 multipliers and the
                // smaller ordinary parameters.
                event.setAmount(originalDamage * 2.0f);
                textKey = "lwwwwmod.text.reaction.polarization";
                color = COLOR_YELLOW;
                triggered = true;
                entity.m_146917_(0);
                entity.m_146924_(false);
                // 设置普通紊乱
                if (disorderEntity != null) {
                    // Sets ordinary disorder for 300 ticks and clears the magic flag, so an
                    // ordinary polarization turns an existing magic disorder into an ordinary one.
                    disorderEntity.lwmod$setDisorderDuration(DISORDER_DURATION_TICKS);
                    disorderEntity.lwmod$setMagicDisorder(false);
                    disorderEntity.lwmod$setDisorder(true);
                }
            }
            // ----- 普通反应 -----
            else if (hasReactionCondition) {
                // Only the ordinary chain tag is excluded here, so lightning from a magic chain
                // can still start ordinary conduction on a wet target outside resonance.
                if (isWet && isLightningDamage && !isNormalLightning) {
                    event.setAmount(originalDamage * 2.0f);
                    textKey = "lwwwwmod.text.reaction.conduction";
                    color = COLOR_YELLOW;
                    triggered = true;
                    if (level instanceof ServerLevel serverLevel) {
                        // Chains to up to 3 non-player targets within 15 units, or sends 3 random
                        // bolts when none are found.
                        triggerLightningChainAbility(serverLevel, entity, attacker);
                    }
                }
                // 融化
                else if (isBurning && isFreezeDamage) {
                    entity.m_20095_();
                    event.setAmount(originalDamage * 2.0f);
                    textKey = "lwwwwmod.text.reaction.melting";
                    color = COLOR_LIGHT_BLUE;
                    triggered = true;
                    if (level instanceof ServerLevel sl) {
                        WaterVaporAreaManager.addOrUpdateArea(sl, centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_,
                                WATER_VAPOR_AREA_RADIUS, WATER_VAPOR_AREA_DURATION_TICKS);
                    }
                }
                else if (isFreezing && isFireDamage) {
                    entity.m_146917_(0);
                    entity.m_146924_(false);
                    event.setAmount(originalDamage * 2.0f);
                    textKey = "lwwwwmod.text.reaction.melting";
                    color = COLOR_ORANGE;
                    triggered = true;
                    if (level instanceof ServerLevel sl) {
                        WaterVaporAreaManager.addOrUpdateArea(sl, centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_,
                                WATER_VAPOR_AREA_RADIUS, WATER_VAPOR_AREA_DURATION_TICKS);
                    }
                }
                // 普通冻结
                else if (isWet && isFreezeDamage) {
                    event.setAmount(originalDamage * 2.0f);
                    // Example: a target with 100 frozen ticks is raised to 600; one already at 800
                    // keeps 800.
                    if (currentFrozenTicks < FREEZE_DURATION_TICKS) entity.m_146917_(FREEZE_DURATION_TICKS);
                    textKey = "lwwwwmod.text.reaction.freezing";
                    color = COLOR_LIGHT_BLUE;
                    triggered = true;
                }
            }
            // 普通过载
            if (!triggered && hasOverloadCondition) {
                // Ordinary overload doubles this hit and blasts others within 3 units for a third
                // of the original damage; the blast's own sources are dropped at the top of this
                // handler.
                event.setAmount(originalDamage * 2.0f);
                textKey = "lwwwwmod.text.reaction.overload";
                color = COLOR_YELLOW;
                triggered = true;
                entity.m_20095_();
                if (level instanceof ServerLevel serverLevel) {
                    triggerNormalOverloadExplosion(serverLevel, entity, centerPos, originalDamage, attacker);
                }
            }
        }

        // ==================== 紊乱统一结算（物理伤害增伤） ====================
        if (isDisordered && isPhysicalDamage && !isMagicDamage) {
            // Disorder bonus for physical hits on a disordered victim; it also replaces the
            // reaction text and colour with the disorder key and colour. Example: 10 physical
            // damage on a magically disordered target becomes 17.5.
            float multiplier;
            boolean shouldStun = false;
            if (isMagicDisorder) {
                multiplier = MAGIC_DISORDER_PHYSICAL_DAMAGE_MULTIPLIER;
                shouldStun = true;
                textKey = "lwwwwmod.text.reaction.magic_disorder";
                color = COLOR_PURPLE;
            } else {
                multiplier = DISORDER_PHYSICAL_DAMAGE_MULTIPLIER;
                shouldStun = false;
                textKey = "lwwwwmod.text.reaction.disorder";
                color = COLOR_LIGHT_BLUE;
            }
            // Without a prior reaction the multiplier applies to the original amount; otherwise it
            // multiplies the amount the reaction already set, e.g. 20 × 1.5 = 30.
            if (!triggered) {
                // 尚未触发其他反应，直接增伤
                event.setAmount(originalDamage * multiplier);
                triggered = true;
            } else {
                // 已触发反应，在反应伤害基础上再乘一层紊乱增伤
                event.setAmount(event.getAmount() * multiplier);
            }
            // 应用眩晕效果（仅魔紊乱）
            if (shouldStun && disorderEntity != null) {
                // Stun is applied only for magic disorder and only when the victim implements
                // IDisorderEntity.
                disorderEntity.lwmod$applyStun(entity);
            }
        }

        // The text particle is sent only on the server and only when a branch fired; the fallback
        // comes from REACTION_FALLBACK, whose keys must match the textKey strings set above, and
        // is empty for an unknown key.
        if (triggered && level instanceof ServerLevel serverLevel) {
            // 从静态映射中获取中文后备文字（如果 I18n 解析失败）
            String fallback = REACTION_FALLBACK.getOrDefault(textKey, "");
            SimpleTextParticleOptions options = SimpleTextParticleOptions.ofLangKey(textKey, fallback, color, SCALE_REACTION);
            // Placed 0.2 above the body centre so it sits over the hit entity.
            serverLevel.m_8767_(options, centerPos.f_82479_, centerPos.f_82480_ + 0.2, centerPos.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    // -------------------------------------------------------------------------
    // 普通过载触发（三分之一伤害+闪电爆炸粒子，点燃命中目标）
    // -------------------------------------------------------------------------
    private static void triggerNormalOverloadExplosion(ServerLevel level, LivingEntity victim, Vec3 centerPos, float originalDamage, LivingEntity attacker) {
        // Example: 9 damage gives about 3.0 per target; any original amount below 3 is floored to
        // 1.
        float explosionDamage = originalDamage * OVERLOAD_DAMAGE_FRACTION;
        if (explosionDamage < 1.0f) explosionDamage = 1.0f;

        Holder<DamageType> lightningHolder = level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268450_);
        // Lightning-typed source whose message id starts with "|overload", so onLivingDamage
        // returns early for these hits and they cannot overload again.
        DamageSource overloadSource = new DamageSource(lightningHolder, attacker, attacker) {
            @Override
            public String m_19385_() {
                return "|overload.overload";
            }
        };

        // Excludes the victim, the attacker when one exists, and entities failing m_6084_.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(centerPos.f_82479_ - OVERLOAD_RADIUS, centerPos.f_82480_ - OVERLOAD_RADIUS, centerPos.f_82481_ - OVERLOAD_RADIUS,
                        centerPos.f_82479_ + OVERLOAD_RADIUS, centerPos.f_82480_ + OVERLOAD_RADIUS, centerPos.f_82481_ + OVERLOAD_RADIUS),
                entity -> entity != victim && (attacker == null || entity != attacker) && entity.m_6084_());

        for (LivingEntity target : targets) {
            // Targets whose m_6469_ call returns false are not passed to m_20254_.
            boolean success = target.m_6469_(overloadSource, explosionDamage);
            if (success) {
                target.m_20254_(5);
            }
        }

        spawnLightningExplosionParticles(level, centerPos, OVERLOAD_RADIUS, OVERLOAD_PARTICLE_COUNT);
    }

    // -------------------------------------------------------------------------
    // 魔过载触发（全额伤害+闪电爆炸粒子，点燃命中目标）
    // -------------------------------------------------------------------------
    private static void triggerMagicOverloadExplosion(ServerLevel level, LivingEntity victim, Vec3 centerPos, float originalDamage, LivingEntity attacker) {
        // Full original damage per target, floored at 1; e.g. 0.5 becomes 1 and 7 stays 7.
        float explosionDamage = originalDamage;
        if (explosionDamage < 1.0f) explosionDamage = 1.0f;

        Holder<DamageType> lightningHolder = level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268450_);
        // The id contains "|magic_overload" but not "|overload", so onLivingDamage still runs
        // reactions for these hits, with overload alone withheld from them.
        DamageSource magicOverloadSource = new DamageSource(lightningHolder, attacker, attacker) {
            @Override public String m_19385_() { return "|magic_overload.magic_overload"; }
        };

        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(centerPos.f_82479_ - MAGIC_OVERLOAD_RADIUS, centerPos.f_82480_ - MAGIC_OVERLOAD_RADIUS, centerPos.f_82481_ - MAGIC_OVERLOAD_RADIUS,
                        centerPos.f_82479_ + MAGIC_OVERLOAD_RADIUS, centerPos.f_82480_ + MAGIC_OVERLOAD_RADIUS, centerPos.f_82481_ + MAGIC_OVERLOAD_RADIUS),
                entity -> entity != victim && (attacker == null || entity != attacker) && entity.m_6084_());

        for (LivingEntity target : targets) {
            boolean success = target.m_6469_(magicOverloadSource, explosionDamage);
            if (success) {
                target.m_20254_(5);
            }
        }

        spawnLightningExplosionParticles(level, centerPos, MAGIC_OVERLOAD_RADIUS, MAGIC_OVERLOAD_PARTICLE_COUNT);
    }

    /**
     * 在给定半径内随机生成闪电爆炸粒子
     */
    private static void spawnLightningExplosionParticles(ServerLevel level, Vec3 pos, float radius, int count) {
        // Each particle sits in a random direction at a random distance up to radius, with the
        // vertical offset halved so the cloud is flattened; e.g. radius 3 keeps it within 1.5
        // units vertically.
        SimpleParticleType particleType = ParticleInit.LIGHTNING_EXPLOSION_PARTICLE.get();
        for (int i = 0; i < count; i++) {
            double theta = level.f_46441_.m_188500_() * 2.0 * Math.PI;
            double phi = level.f_46441_.m_188500_() * Math.PI;
            double dist = level.f_46441_.m_188500_() * radius;
            double dx = dist * Math.sin(phi) * Math.cos(theta);
            double dy = dist * Math.sin(phi) * Math.sin(theta) * 0.5;
            double dz = dist * Math.cos(phi);
            level.m_8767_(particleType,
                    pos.f_82479_ + dx, pos.f_82480_ + dy, pos.f_82481_ + dz,
                    1, 0, 0, 0, 0);
        }
    }

    // -------------------------------------------------------------------------
    // 延迟伤害Tick处理
    // -------------------------------------------------------------------------
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per level tick, at the END phase; only server levels ever hold queued tasks.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level instanceof ServerLevel serverLevel) {
            Queue<DelayedDamageTask> tasks = DELAYED_TASKS.get(serverLevel);
            if (tasks == null || tasks.isEmpty()) return;
            long currentTime = serverLevel.m_46467_();
            DelayedDamageTask task;
            // Takes due tasks from the head and stops at the first one still in the future,
            // relying on the queue being in executeTick order.
            while ((task = tasks.peek()) != null && currentTime >= task.executeTick) {
                tasks.poll();
                executeDelayedDamage(task, serverLevel);
            }
            // 清理空队列，防止内存泄漏
            if (tasks.isEmpty()) {
                DELAYED_TASKS.remove(serverLevel);
            }
        }
    }

    private static Vec3 getEntityCenter(LivingEntity entity) {
        // Same body-centre formula as centerPos in onLivingDamage.
        return entity.m_20182_().m_82520_(0, entity.m_20206_() / 2.0f, 0);
    }

    private static void triggerLightningChainAbility(ServerLevel level, LivingEntity source, LivingEntity attacker) {
        // Up to 3 nearest eligible entities within 15 units; each gets a strike from the source's
        // centre to its own.
        List<LivingEntity> targets = findNearbyTargets(level, source, attacker, 15.0, 3);
        if (targets.isEmpty()) {
            // With no targets, three bolts go from the source's centre to random points 3 to 10
            // units away, flagged as non-magic.
            for (int i = 0; i < 3; i++) {
                Vec3 targetPos = generateRandomPositionNear(source, 3.0, 10.0);
                spawnRandomLightning(level, source, getEntityCenter(source), targetPos, false, attacker);
            }
            return;
        }
        for (LivingEntity target : targets) {
            Vec3 startPos = getEntityCenter(source);
            Vec3 endPos = getEntityCenter(target);
            triggerLightningStrike(level, source, startPos, endPos, true, 5, false, attacker);
        }
    }

    private static void triggerMagicLightningChain(ServerLevel level, LivingEntity source, LivingEntity attacker) {
        // Magic version: up to 5 targets within 20 units, or 5 random bolts 3 to 12 units away
        // when none are found, all posted with isMagic true.
        List<LivingEntity> targets = findNearbyTargets(level, source, attacker, 20.0, 5);
        if (targets.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                Vec3 targetPos = generateRandomPositionNear(source, 3.0, 12.0);
                spawnRandomLightning(level, source, getEntityCenter(source), targetPos, true, attacker);
            }
            return;
        }
        for (LivingEntity target : targets) {
            Vec3 startPos = getEntityCenter(source);
            Vec3 endPos = getEntityCenter(target);
            triggerLightningStrike(level, source, startPos, endPos, true, 5, true, attacker);
        }
    }

    private static void triggerLightningStrike(ServerLevel level, LivingEntity caster, Vec3 startPos, Vec3 endPos, boolean fromReaction, int duration, boolean isMagic, LivingEntity attacker) {
        // Posts a LightningStrikeEvent on the Forge bus; what the strike does is left to that
        // event's listeners.
        LightningStrikeEvent event = new LightningStrikeEvent(caster, startPos, endPos, duration, fromReaction, isMagic, attacker);
        MinecraftForge.EVENT_BUS.post(event);
    }

    private static void spawnRandomLightning(ServerLevel level, LivingEntity caster, Vec3 startPos, Vec3 endPos, boolean isMagic, LivingEntity attacker) {
        // Same as triggerLightningStrike with fromReaction fixed to true and duration fixed to 5.
        LightningStrikeEvent event = new LightningStrikeEvent(caster, startPos, endPos, 5, true, isMagic, attacker);
        MinecraftForge.EVENT_BUS.post(event);
    }

    private static List<LivingEntity> findNearbyTargets(ServerLevel level, LivingEntity source, LivingEntity attacker, double radius, int maxTargets) {
        Vec3 center = getEntityCenter(source);
        AABB searchBox = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        // Box search around the source's centre that drops the source, players, the attacker and
        // entities failing m_6084_.
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, searchBox,
                entity -> entity != source && entity.m_6084_() && !(entity instanceof Player) && (attacker == null || entity != attacker));
        // Sorted nearest first by m_20280_ against the source; when trimmed to maxTargets the
        // result is a subList view of the sorted list.
        entities.sort((a, b) -> Double.compare(a.m_20280_(source), b.m_20280_(source)));
        return entities.size() > maxTargets ? entities.subList(0, maxTargets) : entities;
    }

    private static Vec3 generateRandomPositionNear(LivingEntity source, double minDist, double maxDist) {
        // Uses a new Random per call instead of the level's random source.
        Random random = new Random();
        double angle = random.nextDouble() * 2 * Math.PI;
        // Horizontal distance lies between minDist and maxDist, with a height offset within 2
        // either way; e.g. minDist 3, maxDist 10 and a draw of 0.5 give 6.5 units.
        double distance = minDist + random.nextDouble() * (maxDist - minDist);
        double heightOffset = (random.nextDouble() - 0.5) * 4;
        Vec3 center = source.m_20182_().m_82520_(0, source.m_20206_() / 2.0f, 0);
        return new Vec3(center.f_82479_ + Math.cos(angle) * distance, center.f_82480_ + heightOffset, center.f_82481_ + Math.sin(angle) * distance);
    }
}
