/*
 * Turns a living entity's neon affinity attribute into attribute modifiers each server tick, and
 * for players also into delayed self-damage. Positive affinity adds health, armor and toughness to
 * any entity. Negative affinity gives players attack-damage, attack-speed and luck modifiers,
 * capped by per-player limits kept in persistent NBT. Each hurt event on a player with negative
 * affinity queues one pending damage entry, and the server tick handler applies it a tick later or
 * turns a non-positive amount into healing while the twisted-surround flag is set. Non-player
 * entities regain health whenever their positive affinity rises.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.DamageTypeInit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stateless apart from static maps keyed by entity UUID, so every handler must run on the server
 * thread; each listener returns early on the client side.
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class NeonAffinityHandler {

    /**
     * Positive affinity scales linearly: an affinity of 3 adds 15 max health, 3 armor and 3
     * toughness, while a player's affinity of -3 adds -3 luck.
     */
    private static final double HEALTH_PER_LEVEL = 5.0;
    private static final double ARMOR_PER_LEVEL = 1.0;
    private static final double TOUGHNESS_PER_LEVEL = 1.0;
    private static final double NEGATIVE_LUCK_PER_LEVEL = -1.0;

    // 🩸 负值减益限制
    private static final double MAX_NEGATIVE_DAMAGE_BONUS = 10.0;
    /**
     * Base caps for the negative-affinity damage and attack-speed modifiers; the per-player extras
     * stored in NBT are added on top by getMaxDamageBonus and getMaxAttackSpeedBonus.
     */
    private static final double MAX_NEGATIVE_ATTACK_SPEED_BONUS = 1.0;
    /**
     * At affinity -8 the damage modifier is 8 * 0.5 = 4 and the attack-speed modifier is 8 * 0.05
     * = 0.4, both under their base caps.
     */
    private static final double NEGATIVE_DAMAGE_PER_LEVEL = 0.5;
    private static final double NEGATIVE_ATTACK_SPEED_PER_LEVEL = 0.05;

    // 🔄 恢复血量量
    private static final float HEAL_AMOUNT = 5.0f;

    // 数据存储键
    private static final String EXTRA_DAMAGE_BONUS_KEY = "NeonExtraDamageBonus";
    /**
     * NBT keys in the player's persistent data; the same key must be used by the setter, the
     * getter and the login reset, or the value silently resets.
     */
    private static final String EXTRA_ATTACK_SPEED_BONUS_KEY = "NeonExtraAttackSpeedBonus";
    private static final String TOTAL_DAMAGE_REDUCTION_KEY = "NeonTotalDamageReduction";
    private static final String CLEANUP_FLAG_KEY = "NeonCleanupDone";
    private static final String LUCK_PENALTY_SUPPRESSED_KEY = "NeonLuckPenaltySuppressed"; // 抑制标志键

    // ✨ 扭曲环绕状态键
    private static final String TWISTED_SURROUND_ACTIVE_KEY = "TwistedSurroundActive";

    // 属性修饰符UUID
    private static final UUID HEALTH_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-0721-abcd-ef1234567890");
    /**
     * Fixed modifier UUIDs let each tick find, compare and replace its own modifier instead of
     * stacking a new one on top.
     */
    private static final UUID ARMOR_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-0721-abcd-ef1234567891");
    private static final UUID TOUGHNESS_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-0721-abcd-ef1234567892");
    private static final UUID NEGATIVE_DAMAGE_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-0721-abcd-ef1234567893");
    private static final UUID NEGATIVE_ATTACK_SPEED_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-0721-abcd-ef1234567894");
    private static final UUID NEGATIVE_LUCK_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-0721-abcd-ef1234567895");
    /**
     * Holds at most one entry per player, so a later hurt event replaces a still-pending amount
     * rather than adding to it.
     */
    private static final Map<UUID, PendingDamage> pendingDamages = new HashMap<>();
    private static final Map<UUID, Long> lastDamageTime = new HashMap<>(); // 上次伤害时间
    /**
     * A hit at tick 100 blocks further queueing at ticks 101 to 104; the next hit is accepted at
     * tick 105.
     */
    private static final long COOLDOWN_TICKS = 5; // 5tick=0.25s
    private static final Set<UUID> cleanedPlayers = new HashSet<>();

    // ✨ 记录实体上次的治疗契合度，用于检测治疗契合度是否增加 (弱引用，方便GC)
    private static final Map<UUID, Double> lastHealAffinityValues = new WeakHashMap<>();

    // ✨ 待伤害结构体
    private record PendingDamage(float amount, long scheduledTick) {}

    // === ✨ 扭曲环绕 相关方法 ===
    public static void setTwistedSurroundActive(Player player, boolean active) {
        // Read by onServerTick, where it decides whether a non-positive pending amount becomes
        // healing or is simply dropped.
        CompoundTag nbt = player.getPersistentData();
        nbt.m_128379_(TWISTED_SURROUND_ACTIVE_KEY, active);
    }

    public static boolean isTwistedSurroundActive(Player player) {
        CompoundTag nbt = player.getPersistentData();
        return nbt.m_128471_(TWISTED_SURROUND_ACTIVE_KEY);
    }

    // === 🔄 抑制/恢复 负值幸运惩罚 ===
    public static void removeNegativeLuckPenalty(Player player) {
        // The modifier is removed right away, and the flag stops applyNegativeAffinityEffects from
        // adding it back on later ticks.
        CompoundTag nbt = player.getPersistentData();
        nbt.m_128379_(LUCK_PENALTY_SUPPRESSED_KEY, true);
        removeNegativeLuckModifier(player);
    }

    /**
     * Returns the flag that removeNegativeLuckPenalty sets and restoreNegativeLuckPenalty clears.
     */
    public static boolean isLuckPenaltySuppressed(Player player) {
        CompoundTag nbt = player.getPersistentData();
        return nbt.m_128471_(LUCK_PENALTY_SUPPRESSED_KEY);
    }

    public static void restoreNegativeLuckPenalty(Player player) {
        // After clearing the flag, the luck modifier is re-added at once from the magnitude of a
        // negative affinity; with zero or positive affinity nothing is added, and the next tick's
        // positive branch keeps luck free of the modifier.
        CompoundTag nbt = player.getPersistentData();
        nbt.m_128379_(LUCK_PENALTY_SUPPRESSED_KEY, false);
        // 恢复后，重新应用属性（如果仍在负值状态）
        AttributeInstance nAttr = player.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (nAttr != null && nAttr.m_22135_() < 0) {
            applyNegativeLuckModifier(player, Math.abs(nAttr.m_22135_()));
        }
    }

    // === 🔧 修改核心限制值的方法 ===
    /**
     * ⬆️ 增大最大减益值限制
     * @param player 玩家
     * @param amount 额外增加的伤害减益
     */
    public static void increaseDamageBonusLimit(Player player, double amount) {
        // The amount is added unchecked, so only the decrease method keeps the stored extra at or
        // above zero.
        CompoundTag nbt = player.getPersistentData();
        double currentBonus = nbt.m_128459_(EXTRA_DAMAGE_BONUS_KEY);
        nbt.m_128347_(EXTRA_DAMAGE_BONUS_KEY, currentBonus + amount);
    }
    /**
     * ⬇️ 减小最大减益值限制
     * @param player 玩家
     * @param amount 减少的伤害减益
     */
    public static void decreaseDamageBonusLimit(Player player, double amount) {
        // Floored at zero: an extra of 3 lowered by 5 is stored as 0, never -2.
        CompoundTag nbt = player.getPersistentData();
        double currentBonus = nbt.m_128459_(EXTRA_DAMAGE_BONUS_KEY);
        nbt.m_128347_(EXTRA_DAMAGE_BONUS_KEY, Math.max(0, currentBonus - amount));
    }
    /**
     * ⬆️ 增大最大减益值限制
     * @param player 玩家
     * @param amount 额外增加的攻速减益
     */
    public static void increaseAttackSpeedBonusLimit(Player player, double amount) {
        // Same unchecked addition as increaseDamageBonusLimit, applied to the attack-speed extra.
        CompoundTag nbt = player.getPersistentData();
        double currentBonus = nbt.m_128459_(EXTRA_ATTACK_SPEED_BONUS_KEY);
        nbt.m_128347_(EXTRA_ATTACK_SPEED_BONUS_KEY, currentBonus + amount);
    }
    /**
     * ⬇️ 减小最大减益值限制
     * @param player 玩家
     * @param amount 减少的攻速减益
     */
    public static void decreaseAttackSpeedBonusLimit(Player player, double amount) {
        // Floored at zero in the same way as decreaseDamageBonusLimit.
        CompoundTag nbt = player.getPersistentData();
        double currentBonus = nbt.m_128459_(EXTRA_ATTACK_SPEED_BONUS_KEY);
        nbt.m_128347_(EXTRA_ATTACK_SPEED_BONUS_KEY, Math.max(0, currentBonus - amount));
    }

    // === 📈 获取当前最大减益值限制 ===
    public static double getMaxDamageBonus(Player player) {
        // With a stored extra of 4 the cap is 10 + 4 = 14, so affinity -30 (raw 15) is clamped to
        // 14.
        CompoundTag nbt = player.getPersistentData();
        double extraBonus = nbt.m_128459_(EXTRA_DAMAGE_BONUS_KEY);
        return MAX_NEGATIVE_DAMAGE_BONUS + extraBonus;
    }
    public static double getMaxAttackSpeedBonus(Player player) {
        // With a stored extra of 0.5 the cap is 1.5, so affinity -40 (raw 2.0) is clamped to 1.5.
        CompoundTag nbt = player.getPersistentData();
        double extraBonus = nbt.m_128459_(EXTRA_ATTACK_SPEED_BONUS_KEY);
        return MAX_NEGATIVE_ATTACK_SPEED_BONUS + extraBonus;
    }

    // === 🛡️ 伤害减免 ===
    public static void increaseDamageReduction(Player player, int amount) {
        // The stored total is subtracted as a flat amount from each queued self-damage in
        // onLivingHurt.
        CompoundTag nbt = player.getPersistentData();
        int currentReduction = nbt.m_128451_(TOTAL_DAMAGE_REDUCTION_KEY);
        nbt.m_128405_(TOTAL_DAMAGE_REDUCTION_KEY, currentReduction + amount);
    }
    /**
     * 📉 减少总伤害减免值
     * @param player 玩家
     * @param amount 要减少的减免量
     */
    public static void decreaseDamageReduction(Player player, int amount) {
        // Floored at zero, so the reduction never turns into added damage.
        CompoundTag nbt = player.getPersistentData();
        int currentReduction = nbt.m_128451_(TOTAL_DAMAGE_REDUCTION_KEY);
        nbt.m_128405_(TOTAL_DAMAGE_REDUCTION_KEY, Math.max(0, currentReduction - amount));
    }
    public static int getTotalDamageReduction(Player player) {
        CompoundTag nbt = player.getPersistentData();
        return nbt.m_128451_(TOTAL_DAMAGE_REDUCTION_KEY);
    }

    // === 🔧 事件监听 ===

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Every login resets both cap extras and the damage reduction to zero, so changes made
        // through the setters last only until the player logs in again.
        Player player = event.getEntity();
        UUID playerId = player.m_20148_();
        CompoundTag nbt = player.getPersistentData();
        nbt.m_128347_(EXTRA_DAMAGE_BONUS_KEY, 0.0);
        nbt.m_128347_(EXTRA_ATTACK_SPEED_BONUS_KEY, 0.0);
        nbt.m_128405_(TOTAL_DAMAGE_REDUCTION_KEY, 0);
        // ✨ 登录时不清空已有的“抑制”标志
        if (!nbt.m_128441_(LUCK_PENALTY_SUPPRESSED_KEY)) {
            nbt.m_128379_(LUCK_PENALTY_SUPPRESSED_KEY, false);
        }
        // Per-UUID caches are dropped so a returning player starts with fresh heal tracking.
        cleanedPlayers.remove(playerId);
        lastHealAffinityValues.remove(playerId);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Pending damage is dropped on respawn so an amount queued before death never lands on the
        // respawned player.
        Player player = event.getEntity();
        cleanedPlayers.remove(player.m_20148_());
        lastHealAffinityValues.remove(player.m_20148_());
        pendingDamages.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Only the server level is processed; the static maps are never touched from the client
        // side.
        if (entity.m_9236_().f_46443_) {
            return;
        }
        if (entity instanceof Player player) {
            // The NBT keys must exist before applyNeonAffinityEffects reads the caps through
            // getMaxDamageBonus and getMaxAttackSpeedBonus.
            ensurePlayerDataInitialized(player);
        }
        // Modifiers are applied before the heal check, so a raised max health is already in place
        // when health is compared to it.
        applyNeonAffinityEffects(entity);

        // 契合度增加时为非玩家实体回血
        checkAndUpdateHealStatus(entity);
    }

    /**
     * ❤️ 非玩家实体的契合度为正且比上次记录值增加时，回复生命值。
     * - 只在非玩家上进行判定。
     */
    private static void checkAndUpdateHealStatus(LivingEntity entity) {
        // 如果是玩家，则不进行治疗逻辑
        if (entity instanceof Player) return;

        // Entities without the attribute are skipped, and so is their heal record.
        AttributeInstance neonAffinityAttr = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinityAttr == null) return;

        // Example: affinity rising from 2 to 4 adds 10 max health this tick, and because 4 > 2 the
        // entity regains 5 health, clamped to its max.
        double currentAffinity = neonAffinityAttr.m_22135_();
        UUID entityUUID = entity.m_20148_();

        // 从 WeakHashMap 获取上一次的治疗契合度
        Double lastAffinity = lastHealAffinityValues.get(entityUUID);

        // 判定 契合度 是否增加：
        // 1. 第一次 (lastAffinity == null)：假定如果它是正值，它已经增加了，允许回血。
        // 2. 后续：当前契合度 > 上次记录值。
        boolean isIncreased = (lastAffinity == null || currentAffinity > lastAffinity);

        // 触发回血的条件：
        // 1. 治疗契合度 > 0.0 (是正值)
        // 2. 契合度 已经增加 (isIncreased)
        // 3. 实体当前生命值 > 0 (不是完全死亡状态，防止死后治疗的复杂性)
        // 4. 实体当前生命值 < 最大生命值 (为了避免无意义的刷新到满血操作)
        if (currentAffinity > 0.0 &&
                isIncreased &&
                entity.m_21223_() > 0.0F &&
                entity.m_21223_() < entity.m_21233_()) {
            // 使用 Math.min 确保治疗量不会超过最大生命值
            entity.m_21153_(Math.min(entity.m_21223_() + HEAL_AMOUNT, entity.m_21233_()));
        }

        // 更新实体的上次治疗契合度记录
        if (currentAffinity <= 0.0) {
            // 如果当前契合度为 0 或负数，则清除记录，节省内存。
            lastHealAffinityValues.remove(entityUUID);
        } else {
            // 记录当前的正值契合度
            lastHealAffinityValues.put(entityUUID, currentAffinity);
        }
    }


    // === ✨ 延迟伤害处理器 (扭曲环绕激活时，非正值转为治疗) ===
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {

        // Only the END phase is handled, so each pending entry is considered once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        // An explicit iterator is used so processed entries can be removed while the map is being
        // walked.
        Iterator<Map.Entry<UUID, PendingDamage>> iterator = pendingDamages.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry<UUID, PendingDamage> entry = iterator.next();

            UUID playerId = entry.getKey();
            PendingDamage in = entry.getValue();

            // Without a server the entry is kept and tried again on the next tick.
            if (event.getServer() == null) continue;
            boolean processed = false;
            // The map stores only a UUID, so every level is searched for the player.
            for (Level level : event.getServer().m_129785_()) {

                Player player = level.m_46003_(playerId);

                if (player == null) continue;
                // A dead player, or an entry not yet due, leaves processed false, so the entry
                // stays queued for a later tick or another level.
                if (!player.m_6084_()) continue;
                if (player.m_9236_().f_46443_) continue;
                long currentTick = level.m_46467_();
                if (currentTick < in.scheduledTick) continue;

                float pendingDamage = in.amount();

                if (player.m_6103_() > 0) {
                    processed = true; // 有护盾，直接丢弃本次待伤害
                    break;
                }

                float currentHealth = player.m_21223_();
                float maxHealth = player.m_21233_();
                boolean isSurroundShieldActive = isTwistedSurroundActive(player);

                // A zero or negative amount comes from the damage reduction outweighing the
                // affinity; with reduction 8 and affinity -6 the amount is -2, which heals 2 while
                // twisted surround is active.
                if (pendingDamage <= 0) {

                    if (isSurroundShieldActive) {
                        float healingAmount = -pendingDamage; // 转为治疗量

                        if (healingAmount > 0 && currentHealth > 0) {

                            float newHealth = Math.min(maxHealth, currentHealth + healingAmount);
                            player.m_21153_(newHealth);
                        }
                    }

                    // The entry is consumed even when no healing happened, so a non-positive
                    // amount never carries over.
                    processed = true;

                } else {

                    player.f_19802_ = 0; // 清除无敌时间，允许连续受伤

                    // Example: health 10 with pending 4 leaves 6, set directly without a hurt
                    // call.
                    float newHealth = currentHealth - pendingDamage;

                    if (newHealth <= 0) {

                        // A lethal amount does not set health to zero directly: health 6 with
                        // pending 10 becomes 0.1, and then a 1.0 hit of the neon damage type kills
                        // the player through the normal hurt path.
                        if (currentHealth > 0) {

                            player.m_21153_(0.1f);
                        }

                        // Cleared again right before the hurt call so the 1.0 hit is not blocked
                        // by an invulnerability window.
                        player.f_19802_ = 0;

                        DamageSource damageSource = createNeonAffinityDamage(player.m_9236_());
                        player.m_6469_(damageSource, 1.0f);

                    } else {
                        player.m_21153_(newHealth);
                    }
                    processed = true;
                }

                break; // 已处理该玩家，跳出 level 循环
            }
            // Unprocessed entries stay in the map, so a player missing from every level keeps the
            // entry until the player is found or respawns.
            if (processed) {

                iterator.remove();
            }
        }
    }

    /**
     * Builds the damage source from the level's registry access, looking up the neon affinity
     * damage type.
     */
    private static DamageSource createNeonAffinityDamage(Level level) {
        return new DamageSource(level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(DamageTypeInit.NEON_AFFINITY));
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The incoming hit's amount is left unchanged; the handler only queues extra self-damage
        // equal to the affinity's magnitude.
        LivingEntity entity = event.getEntity();
        // ✨ 伤害削减事件 处理玩家
        if (entity instanceof Player player) {
            if (entity.m_9236_().f_46443_) return;

            // 防止死亡后处理伤害 (安全垫)
            if (!player.m_6084_()) {
                return;
            }

            // The cooldown uses the player's level game time, the same clock onServerTick compares
            // against.
            long currentTime = player.m_9236_().m_46467_();
            Long lastTime = lastDamageTime.get(player.m_20148_());
            // 冷却检查
            if (lastTime != null && currentTime - lastTime < COOLDOWN_TICKS) {
                return;
            }

            // 获取属性
            AttributeInstance neonAffinityAttr = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (neonAffinityAttr == null) return;
            double affinityValue = neonAffinityAttr.m_22135_();

            // Only negative affinity queues damage; zero and positive values do nothing here.
            if (affinityValue < 0) {
                double damageAmount = Math.abs(affinityValue);
                float finalDamage = (float) damageAmount;
                int totalReduction = getTotalDamageReduction(player);

                // 减伤
                if (totalReduction > 0) {
                    // Affinity -6 with reduction 2 queues 4; with reduction 8 it queues -2, which
                    // onServerTick treats as healing or drops.
                    finalDamage -= totalReduction;
                }

                // 更新时间
                lastDamageTime.put(player.m_20148_(), currentTime);

                // 延迟伤害
                long delayTick = currentTime + 1;
                // Scheduled one tick ahead, so the amount lands after the current hurt has been
                // resolved.
                pendingDamages.put(player.m_20148_(), new PendingDamage(finalDamage, delayTick));
            }
        }
    }
    // === 工具方法 ===
    private static void initializePlayerData(Player player) {
        // Only missing keys are written, so existing caps and reductions are kept.
        CompoundTag nbt = player.getPersistentData();

        if (!nbt.m_128441_(EXTRA_DAMAGE_BONUS_KEY)) {
            nbt.m_128347_(EXTRA_DAMAGE_BONUS_KEY, 0.0);
        }
        if (!nbt.m_128441_(EXTRA_ATTACK_SPEED_BONUS_KEY)) {
            nbt.m_128347_(EXTRA_ATTACK_SPEED_BONUS_KEY, 0.0);
        }
        if (!nbt.m_128441_(TOTAL_DAMAGE_REDUCTION_KEY)) {
            nbt.m_128405_(TOTAL_DAMAGE_REDUCTION_KEY, 0);
        }
    }
    private static void ensurePlayerDataInitialized(Player player) {
        CompoundTag nbt = player.getPersistentData();

        // Any one missing key triggers initialization; initializePlayerData fills in only the keys
        // that are absent.
        if (!nbt.m_128441_(EXTRA_DAMAGE_BONUS_KEY) ||
                !nbt.m_128441_(EXTRA_ATTACK_SPEED_BONUS_KEY) ||
                !nbt.m_128441_(TOTAL_DAMAGE_REDUCTION_KEY)) {
            initializePlayerData(player);
        }
    }

    private static void applyNeonAffinityEffects(LivingEntity entity) {
        // Runs every server tick for every living entity that has the affinity attribute.
        AttributeInstance neonAffinityAttr = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (neonAffinityAttr == null) return;

        double affinityValue = neonAffinityAttr.m_22135_();

        if (entity instanceof Player player) {
            applyPlayerAffinityEffects(player, affinityValue);
        } else {
            applyNonPlayerAffinityEffects(entity, affinityValue);
        }
    }

    // 玩家逻辑：正值应用加成，负值应用减益，并清除另一侧的修饰符
    private static void applyPlayerAffinityEffects(Player player, double affinityValue) {
        // Zero takes the positive branch, where a bonus of 0 removes the positive modifiers, and
        // the negative ones are cleared as well.
        if (affinityValue >= 0) {
            applyPositiveAffinityEffects(player, affinityValue);
            removeNegativeAffinityEffects(player);
        } else {
            // 负值：应用减益，并清除正值加成（包括MaxHealth）
            applyNegativeAffinityEffects(player, affinityValue);
            removePositiveAffinityEffects(player);
        }
    }

    // 非玩家逻辑：只应用正值加成
    private static void applyNonPlayerAffinityEffects(LivingEntity entity, double affinityValue) {
        // 负值或零值：视为0，只应用正值加成，不触发负值惩罚。
        double effectiveValue = Math.max(affinityValue, 0.0);
        // Negative affinity on a non-player is clamped to 0, which removes its positive modifiers
        // instead of applying penalties.
        applyPositiveAffinityEffects(entity, effectiveValue);
    }

    private static void applyPositiveAffinityEffects(LivingEntity entity, double affinityValue) {
        applyHealthModifier(entity, affinityValue);
        applyArmorModifier(entity, affinityValue);
        applyToughnessModifier(entity, affinityValue);
    }

    /**
     * Each apply method follows one pattern: the modifier is rebuilt only when it is missing or
     * its amount differs, so an unchanged affinity costs no attribute update.
     */
    private static void applyHealthModifier(LivingEntity entity, double affinityValue) {
        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            AttributeModifier existingModifier = healthAttr.m_22111_(HEALTH_MODIFIER_UUID);
            double healthBonus = affinityValue * HEALTH_PER_LEVEL;

            if (existingModifier == null || existingModifier.m_22218_() != healthBonus) {
                healthAttr.m_22120_(HEALTH_MODIFIER_UUID);
                // A bonus of zero or less removes the old modifier and adds none, which is how
                // affinity dropping to 0 clears the bonus.
                if (healthBonus > 0) {
                    healthAttr.m_22125_(new AttributeModifier(
                            HEALTH_MODIFIER_UUID,
                            "Neon Affinity Health Bonus",
                            healthBonus,
                            AttributeModifier.Operation.ADDITION
                    ));
                }
            }
        }
    }
    /**
     * Same rebuild pattern as applyHealthModifier, with one armor per affinity level.
     */
    private static void applyArmorModifier(LivingEntity entity, double affinityValue) {
        AttributeInstance armorAttr = entity.m_21051_(Attributes.f_22284_);
        if (armorAttr != null) {
            AttributeModifier existingModifier = armorAttr.m_22111_(ARMOR_MODIFIER_UUID);
            double armorBonus = affinityValue * ARMOR_PER_LEVEL;

            if (existingModifier == null || existingModifier.m_22218_() != armorBonus) {
                armorAttr.m_22120_(ARMOR_MODIFIER_UUID);
                if (armorBonus > 0) {
                    armorAttr.m_22125_(new AttributeModifier(
                            ARMOR_MODIFIER_UUID,
                            "Neon Affinity Armor Bonus",
                            armorBonus,
                            AttributeModifier.Operation.ADDITION
                    ));
                }
            }
        }
    }
    /**
     * Same rebuild pattern as applyHealthModifier, with one toughness per affinity level.
     */
    private static void applyToughnessModifier(LivingEntity entity, double affinityValue) {
        AttributeInstance toughnessAttr = entity.m_21051_(Attributes.f_22285_);
        if (toughnessAttr != null) {
            AttributeModifier existingModifier = toughnessAttr.m_22111_(TOUGHNESS_MODIFIER_UUID);
            double toughnessBonus = affinityValue * TOUGHNESS_PER_LEVEL;

            if (existingModifier == null || existingModifier.m_22218_() != toughnessBonus) {
                toughnessAttr.m_22120_(TOUGHNESS_MODIFIER_UUID);
                if (toughnessBonus > 0) {
                    toughnessAttr.m_22125_(new AttributeModifier(
                            TOUGHNESS_MODIFIER_UUID,
                            "Neon Affinity Toughness Bonus",
                            toughnessBonus,
                            AttributeModifier.Operation.ADDITION
                    ));
                }
            }
        }
    }

    /**
     * Example: affinity -30 with no extras gives damage min(15, 10) = 10 and attack speed min(1.5,
     * 1.0) = 1.0, while luck is -30 and has no cap.
     */
    private static void applyNegativeAffinityEffects(Player player, double affinityValue) {
        double absValue = Math.abs(affinityValue);

        // ✨ 按上限截断伤害和攻速加成
        double maxDamageBonus = getMaxDamageBonus(player);
        double maxAttackSpeedBonus = getMaxAttackSpeedBonus(player);

        double rawDamageBonus = absValue * NEGATIVE_DAMAGE_PER_LEVEL;
        double rawAttackSpeedBonus = absValue * NEGATIVE_ATTACK_SPEED_PER_LEVEL;

        double damageBonus = Math.min(rawDamageBonus, maxDamageBonus);
        double attackSpeedBonus = Math.min(rawAttackSpeedBonus, maxAttackSpeedBonus);

        // 始终应用伤害和攻速加成
        applyNegativeDamageModifier(player, damageBonus);
        applyNegativeAttackSpeedModifier(player, attackSpeedBonus);

        // ✨ 检查幸运惩罚是否被抑制
        CompoundTag nbt = player.getPersistentData();
        boolean isLuckSuppressed = nbt.m_128471_(LUCK_PENALTY_SUPPRESSED_KEY);

        // The flag is checked every tick, so toggling it takes effect on the next tick even
        // without the public methods' immediate update.
        if (!isLuckSuppressed) {
            // ✨ 仅当未被抑制时才应用幸运惩罚
            applyNegativeLuckModifier(player, absValue);
        } else {
            // ✨ 如果被抑制，必须确保移除它
            removeNegativeLuckModifier(player);
        }
    }

    /**
     * Follows the same rebuild pattern, with the capped value passed in from
     * applyNegativeAffinityEffects.
     */
    private static void applyNegativeDamageModifier(Player player, double damageBonus) {
        AttributeInstance damageAttr = player.m_21051_(Attributes.f_22281_);
        if (damageAttr != null) {
            AttributeModifier existingModifier = damageAttr.m_22111_(NEGATIVE_DAMAGE_MODIFIER_UUID);

            if (existingModifier == null || existingModifier.m_22218_() != damageBonus) {
                damageAttr.m_22120_(NEGATIVE_DAMAGE_MODIFIER_UUID);
                if (damageBonus > 0) {
                    damageAttr.m_22125_(new AttributeModifier(
                            NEGATIVE_DAMAGE_MODIFIER_UUID,
                            "Neon Negative Affinity Damage Bonus",
                            damageBonus,
                            AttributeModifier.Operation.ADDITION
                    ));
                }
            }
        }
    }
    /**
     * Follows the same rebuild pattern, with the capped value passed in from
     * applyNegativeAffinityEffects.
     */
    private static void applyNegativeAttackSpeedModifier(Player player, double attackSpeedBonus) {
        AttributeInstance attackSpeedAttr = player.m_21051_(Attributes.f_22283_);
        if (attackSpeedAttr != null) {
            AttributeModifier existingModifier = attackSpeedAttr.m_22111_(NEGATIVE_ATTACK_SPEED_MODIFIER_UUID);

            if (existingModifier == null || existingModifier.m_22218_() != attackSpeedBonus) {
                attackSpeedAttr.m_22120_(NEGATIVE_ATTACK_SPEED_MODIFIER_UUID);
                if (attackSpeedBonus > 0) {
                    attackSpeedAttr.m_22125_(new AttributeModifier(
                            NEGATIVE_ATTACK_SPEED_MODIFIER_UUID,
                            "Neon Negative Affinity Attack Speed Bonus",
                            attackSpeedBonus,
                            AttributeModifier.Operation.ADDITION
                    ));
                }
            }
        }
    }
    /**
     * Every caller passes the magnitude of a negative affinity, so the penalty is always below
     * zero and needs no positive-value guard before it is added.
     */
    private static void applyNegativeLuckModifier(Player player, double absValue) {
        AttributeInstance luckAttr = player.m_21051_(Attributes.f_22286_);
        if (luckAttr != null) {
            AttributeModifier existingModifier = luckAttr.m_22111_(NEGATIVE_LUCK_MODIFIER_UUID);
            double luckPenalty = absValue * NEGATIVE_LUCK_PER_LEVEL;

            if (existingModifier == null || existingModifier.m_22218_() != luckPenalty) {
                luckAttr.m_22120_(NEGATIVE_LUCK_MODIFIER_UUID);
                luckAttr.m_22125_(new AttributeModifier(
                        NEGATIVE_LUCK_MODIFIER_UUID,
                        "Neon Negative Affinity Luck Penalty",
                        luckPenalty,
                        AttributeModifier.Operation.ADDITION
                ));
            }
        }
    }

    /**
     * Called when a player's affinity goes negative, so positive bonuses and negative modifiers
     * are never held at once.
     */
    private static void removePositiveAffinityEffects(LivingEntity entity) {
        removeHealthModifier(entity);
        removeArmorModifier(entity);
        removeToughnessModifier(entity);
    }

    private static void removeHealthModifier(LivingEntity entity) {
        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) healthAttr.m_22120_(HEALTH_MODIFIER_UUID);
    }
    private static void removeArmorModifier(LivingEntity entity) {
        AttributeInstance armorAttr = entity.m_21051_(Attributes.f_22284_);
        if (armorAttr != null) armorAttr.m_22120_(ARMOR_MODIFIER_UUID);
    }
    private static void removeToughnessModifier(LivingEntity entity) {
        AttributeInstance toughnessAttr = entity.m_21051_(Attributes.f_22285_);
        if (toughnessAttr != null) toughnessAttr.m_22120_(TOUGHNESS_MODIFIER_UUID);
    }

    /**
     * Called from the non-negative branch, which removes all three negative-affinity modifiers,
     * including luck.
     */
    private static void removeNegativeAffinityEffects(Player player) {
        removeNegativeDamageModifier(player);
        removeNegativeAttackSpeedModifier(player);
        removeNegativeLuckModifier(player);
    }
    private static void removeNegativeDamageModifier(Player player) {
        AttributeInstance damageAttr = player.m_21051_(Attributes.f_22281_);
        if (damageAttr != null) damageAttr.m_22120_(NEGATIVE_DAMAGE_MODIFIER_UUID);
    }
    private static void removeNegativeAttackSpeedModifier(Player player) {
        AttributeInstance attackSpeedAttr = player.m_21051_(Attributes.f_22283_);
        if (attackSpeedAttr != null) attackSpeedAttr.m_22120_(NEGATIVE_ATTACK_SPEED_MODIFIER_UUID);
    }
    /**
     * Also used by removeNegativeLuckPenalty for the immediate removal.
     */
    private static void removeNegativeLuckModifier(Player player) {
        AttributeInstance luckAttr = player.m_21051_(Attributes.f_22286_);
        if (luckAttr != null) luckAttr.m_22120_(NEGATIVE_LUCK_MODIFIER_UUID);
    }
}
