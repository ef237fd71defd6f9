/*
 * Adds a delayed second hit to attacks made while PurplePetalsItem reports its effect active.
 * onLivingHurt queues a PendingDamage of |NEON_AFFINITY| with a 10-tick delay, and onServerTick
 * counts each entry down and applies it through m_6469_, while the applyingExtra flag keeps that
 * delayed hit from queuing another.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.item.anti_neon.PurplePetalsItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod")
public class PurplePetalsEventHandler {

    public static final int DELAY_TICKS = 10;

    /**
     * Set only around the delayed m_6469_ call, so the hurt event that call raises is ignored by
     * onLivingHurt.
     */
    private static boolean applyingExtra = false;

    /**
     * Shared by both handlers; entries stay here until their delay runs out, even if the victim is
     * gone.
     */
    private static final List<PendingDamage> PENDING = new ArrayList<>();

    private static class PendingDamage {
        final LivingEntity victim;
        final DamageSource source;
        final float amount;
        int delay;
        PendingDamage(LivingEntity victim, DamageSource source, float amount, int delay) {
            this.victim = victim; this.source = source; this.amount = amount; this.delay = delay;
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (applyingExtra) return;
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;

        Entity attackerEntity = event.getSource().m_7639_();
        if (!(attackerEntity instanceof LivingEntity attacker)) return;
        if (attacker == victim) return; // 排除自伤

        // 检查攻击者是否有紫花效果
        if (!PurplePetalsItem.isEffectActive(attacker)) return;

        // 获取施法者的霓虹亲和力
        double affinity = attacker.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // 延迟加成伤害 = 亲和力绝对值
        float extraDamage = (float) Math.abs(affinity);
        // Zero affinity adds nothing, and a negative one still adds its magnitude, so -3 and 3
        // both queue 3 damage.
        if (extraDamage <= 0) return;

        // 创建伤害源
        DamageSource source = (attacker instanceof Player player)
                ? attacker.m_269291_().m_269075_(player)
                : attacker.m_269291_().m_269333_(attacker);

        PENDING.add(new PendingDamage(victim, source, extraDamage, DELAY_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING.isEmpty()) return;

        Iterator<PendingDamage> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingDamage pending = it.next();
            // The decrement comes before the test, so an entry queued with DELAY_TICKS = 10 fires
            // on the tenth END-phase tick handled after it was queued.
            pending.delay--;
            if (pending.delay > 0) continue;

            it.remove();
            LivingEntity victim = pending.victim;
            // Entries whose victim fails m_6084_ or passes m_213877_ are dropped without damage.
            if (victim == null || !victim.m_6084_() || victim.m_213877_()) continue;

            applyingExtra = true;
            try {
                // 重置无敌帧
                victim.f_19802_ = 0;
                // 制造第二次伤害
                victim.m_6469_(pending.source, pending.amount);
            } finally {
                // Cleared in finally so that an exception from m_6469_ cannot leave later hurt
                // events ignored.
                applyingExtra = false;
            }
        }
    }
}
