/*
 * Applies the three elemental sword enchantments on the server when a living attacker strikes
 * directly in melee. onLivingHurt adds the mist bonus damage to the hit. At most once per attacker
 * per game tick it then spreads a vapor area, freezes the target and queues a delayed charge
 * explosion. onLevelTick runs due explosions from each level's queue at the end of the tick and
 * prunes the per-attacker hit records. Unloading a level drops its queued explosions.
 */
package com.norlatix.lwwwwmod.enchantment;

import com.norlatix.lwwwwmod.area.WaterVaporAreaManager;
import com.norlatix.lwwwwmod.init.EnchantmentInit;
import com.norlatix.lwwwwmod.network.lightning.ChargeCurrentPacket;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordEnchantmentHandler {
    /**
     * Used as the message id of charge-explosion damage. isMeleeWeaponDamage rejects ids
     * containing it, so explosion damage cannot trigger another round of effects.
     */
    public static final String CHARGE_DAMAGE_TAG = "lwwwwmod.static_charge";

    /**
     * Holds the game tick in which each attacker last triggered effects, used to allow one trigger
     * per tick. Entries are pruned every 200 ticks.
     */
    private static final Map<UUID, Long> LAST_HIT_TICK = new ConcurrentHashMap<>();
    /**
     * Each level has its own queue. Every task runs a fixed delay after the current game time, so
     * tasks are appended in executeTick order, and the drain loop depends on that.
     */
    private static final Map<ServerLevel, Queue<ChargeExplosion>> CHARGE_EXPLOSIONS = new ConcurrentHashMap<>();

    private SwordEnchantmentHandler() {
    }

    /**
     * Lowest priority lets this handler see the amount after other listeners have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel world)) {
            return;
        }

        DamageSource source = event.getSource();
        // The causing entity must also be the direct one, which excludes projectiles and other
        // indirect damage. Self-damage is excluded too.
        if (!(source.m_7639_() instanceof LivingEntity attacker) || source.m_7640_() != attacker || attacker == target) {
            return;
        }
        if (!isMeleeWeaponDamage(source)) {
            return;
        }

        ItemStack weapon = attacker.m_21205_();
        if (!isSword(weapon)) {
            return;
        }

        int mistLevel = weapon.getEnchantmentLevel(EnchantmentInit.MIST_VEIL.get());
        int frostLevel = weapon.getEnchantmentLevel(EnchantmentInit.FROST_EROSION.get());
        int chargeLevel = weapon.getEnchantmentLevel(EnchantmentInit.STATIC_CHARGE.get());
        if (mistLevel <= 0 && frostLevel <= 0 && chargeLevel <= 0) {
            return;
        }

        // Mist Veil buffs the hit itself: extra damage by enchant level if the target is wet.
        if (mistLevel > 0 && !event.isCanceled() && event.getAmount() > 0.0F && WaterVaporAreaManager.isWet(target)) {
            event.setAmount(event.getAmount() + MistVeilEnchantment.wetDamageBonusForLevel(mistLevel));
        }

        long gameTime = world.m_46467_();
        UUID attackerId = attacker.m_20148_();
        Long lastHit = LAST_HIT_TICK.get(attackerId);
        // Only the first hit from an attacker in a game tick triggers the area effects. The tick
        // is recorded before the cancel and amount checks, so a cancelled hit still uses up that
        // tick.
        if (lastHit != null && lastHit == gameTime) {
            return;
        }
        LAST_HIT_TICK.put(attackerId, gameTime);

        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }

        // The effects are centred at the target's feet plus half its body height.
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        if (mistLevel > 0) {
            WaterVaporAreaManager.addOrUpdateArea(world, center.f_82479_, center.f_82480_, center.f_82481_, MistVeilEnchantment.radiusForLevel(mistLevel), MistVeilEnchantment.DURATION_TICKS);
        }

        if (frostLevel > 0) {
            int frozenTicks = FrostErosionEnchantment.frozenTicksForLevel(frostLevel);
            // This only raises the freeze counter, so a longer freeze already in place is kept.
            if (target.m_146888_() < frozenTicks) {
                target.m_146917_(frozenTicks);
            }
        }

        if (chargeLevel > 0) {
            float attackDamage = (float) attacker.m_21133_(Attributes.f_22281_);
            // At least 1 damage is dealt. Attack damage 7 at level 2 gives 7 × 0.6 = 4.2.
            float damage = Math.max(1.0F, attackDamage * StaticChargeEnchantment.damageFractionForLevel(chargeLevel));
            // Charge current lasts for the delay before the scheduled explosion.
            ChargeCurrentPacket.spawn(world, target, center, StaticChargeEnchantment.DELAY_TICKS);
            scheduleChargeExplosion(world, attacker, target, center, damage);
        }
    }

    /**
     * Rejects the listed damage types, including the one used for charge damage, and message ids
     * carrying the listed effect markers. This keeps damage from other effects and from the
     * explosion itself from triggering the enchantments again.
     */
    private static boolean isMeleeWeaponDamage(DamageSource source) {
        if (source.m_276093_(DamageTypes.f_268515_)
                || source.m_276093_(DamageTypes.f_268530_)
                || source.m_276093_(DamageTypes.f_268631_)
                || source.m_276093_(DamageTypes.f_268468_)
                || source.m_276093_(DamageTypes.f_268546_)
                || source.m_276093_(DamageTypes.f_268434_)
                || source.m_276093_(DamageTypes.f_268444_)
                || source.m_276093_(DamageTypes.f_268450_)
                || source.m_276093_(DamageTypes.f_268440_)
                || source.m_276093_(DamageTypes.f_268679_)) {
            return false;
        }
        String msgId = source.m_19385_();
        return !msgId.contains(CHARGE_DAMAGE_TAG)
                && !msgId.contains("steam_explosion")
                && !msgId.contains("magic_explosion")
                && !msgId.contains("|lightning_chain")
                && !msgId.contains("|magic_lightning_chain")
                && !msgId.contains("|overload")
                && !msgId.contains("|magic_overload");
    }

    private static boolean isSword(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return stack.m_41720_() instanceof SwordItem || stack.m_204117_(ItemTags.f_271388_);
    }

    private static void scheduleChargeExplosion(ServerLevel level, LivingEntity attacker, LivingEntity target, Vec3 fallbackCenter, float damage) {
        // The task runs 14 ticks after the current game time of this level.
        long executeTick = level.m_46467_() + StaticChargeEnchantment.DELAY_TICKS;
        // The task stores UUIDs rather than entity references, so both entities are looked up
        // again when it runs. The centre saved at hit time is used if the target is gone.
        ChargeExplosion task = new ChargeExplosion(executeTick, attacker.m_20148_(), target.m_20148_(), fallbackCenter, damage);
        CHARGE_EXPLOSIONS
                .computeIfAbsent(level, key -> new ConcurrentLinkedQueue<>())
                .add(task);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        long now = level.m_46467_();
        // The check runs every 200 ticks and drops records older than 40 ticks. Same-tick records
        // are the only ones the check needs.
        if (now % 200L == 0L) {
            LAST_HIT_TICK.entrySet().removeIf(entry -> now - entry.getValue() > 40L);
        }

        Queue<ChargeExplosion> queue = CHARGE_EXPLOSIONS.get(level);
        if (queue == null || queue.isEmpty()) {
            return;
        }

        ChargeExplosion task;
        // Peek before poll: the loop stops at the first task that is not yet due, which relies on
        // the queue being ordered by executeTick.
        while ((task = queue.peek()) != null && now >= task.executeTick) {
            queue.poll();
            executeChargeExplosion(level, task);
        }
        // An empty queue is removed so the map stops holding the level. computeIfAbsent creates a
        // new queue on the next hit.
        if (queue.isEmpty()) {
            CHARGE_EXPLOSIONS.remove(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            CHARGE_EXPLOSIONS.remove(level);
        }
    }

    private static void executeChargeExplosion(ServerLevel level, ChargeExplosion task) {
        LivingEntity attacker = resolveLiving(level, task.attackerId);
        LivingEntity target = resolveLiving(level, task.targetId);
        // The explosion follows the target's current position if it is still alive. Otherwise it
        // uses the centre recorded at hit time.
        Vec3 center = target != null && target.m_6084_()
                ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                : task.fallbackCenter;

        double radius = StaticChargeEnchantment.EXPLOSION_RADIUS;
        AABB area = new AABB(
                center.f_82479_ - radius,
                center.f_82480_ - radius,
                center.f_82481_ - radius,
                center.f_82479_ + radius,
                center.f_82480_ + radius,
                center.f_82481_ + radius
        );

        DamageSource source = createChargeDamageSource(level, attacker);
        // The victims include the original target and everything else alive in the box, except the
        // attacker and creative-mode players. If the attacker could not be found it is null, and
        // that exclusion removes no one.
        List<LivingEntity> victims = level.m_6443_(
                LivingEntity.class,
                area,
                entity -> entity.m_6084_()
                        && entity != attacker
                        && !(entity instanceof Player player && player.m_7500_())
        );
        for (LivingEntity victim : victims) {
            // The hurt cooldown is cleared so the explosion lands even on an entity that was just
            // damaged.
            victim.f_19802_ = 0;
            victim.m_6469_(source, task.damage);
        }

        playChargeExplosionSound(level, center);
    }

    @Nullable
    private static LivingEntity resolveLiving(ServerLevel level, UUID id) {
        Entity entity = level.m_8791_(id);
        return entity instanceof LivingEntity living ? living : null;
    }

    private static DamageSource createChargeDamageSource(ServerLevel level, @Nullable LivingEntity attacker) {
        // Looks up the damage type through this level's registry access to build the source.
        Holder<DamageType> holder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(DamageTypes.f_268450_);
        // An anonymous subclass overrides the message id with CHARGE_DAMAGE_TAG so
        // isMeleeWeaponDamage can recognise it. It has no direct entity, and the attacker may be
        // null.
        return new DamageSource(holder, null, attacker) {
            @Override
            public String m_19385_() {
                return CHARGE_DAMAGE_TAG;
            }
        };
    }

    private static void playChargeExplosionSound(ServerLevel level, Vec3 center) {
        level.m_6263_(
                null,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                SoundEvents.f_12089_,
                SoundSource.PLAYERS,
                0.8F,
                0.9F + level.f_46441_.m_188501_() * 0.2F
        );
    }

    /**
     * Holds one queued explosion. It is immutable once built, so a task sitting in a concurrent
     * queue cannot change.
     */
    private static final class ChargeExplosion {
        final long executeTick;
        final UUID attackerId;
        final UUID targetId;
        final Vec3 fallbackCenter;
        final float damage;

        ChargeExplosion(long executeTick, UUID attackerId, UUID targetId, Vec3 fallbackCenter, float damage) {
            this.executeTick = executeTick;
            this.attackerId = attackerId;
            this.targetId = targetId;
            this.fallbackCenter = fallbackCenter;
            this.damage = damage;
        }
    }
}
