// Stand-in for Minecraft's Warden (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Warden extends Monster {
    private final Map<Entity, Integer> anger = new HashMap<>();
    private int roarTicks;

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Brain<Warden> m_6274_() { return (Brain<Warden>) super.m_6274_(); }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        if (f_19806_.equals(key) && m_20089_() == Pose.ROARING) {
            // the roar animation starts here on the client; drawing is not rebuilt
        }
        super.m_7350_(key);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // Each second it hears the living things it may target within 16 blocks and grows angrier at them; at 80
        // anger it roars at the angriest (4.2 s), then attacks it.
        if (f_19797_ % 20 == 0) level.m_6443_(LivingEntity.class, m_20191_().m_82400_(16.0), this::m_219385_).forEach(this::m_219428_);
        Brain<Warden> brain = m_6274_();
        if (m_20089_() == Pose.ROARING) {
            if (--roarTicks <= 0) {
                m_20124_(Pose.STANDING);
                brain.m_21952_(MemoryModuleType.f_217782_).ifPresent(this::m_219459_);
                brain.m_21936_(MemoryModuleType.f_217782_);
            }
        } else if (m_5448_() == null) {
            anger.entrySet().stream().filter(e -> e.getValue() >= 80 && e.getKey() instanceof LivingEntity living && m_219385_(living))
                    .max(Map.Entry.comparingByValue()).ifPresent(e -> {
                        brain.m_21879_(MemoryModuleType.f_217782_, (LivingEntity) e.getKey());
                        roarTicks = 84;
                        m_20124_(Pose.ROARING);
                    });
        }
        if ((f_19797_ + m_19879_()) % 120 == 0) m_219375_(level, m_20182_(), this, 20);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && m_219385_(attacker)) m_219459_(attacker);
        return hurt;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Only the push happens here; the game's warden also grows angry at whatever pushes into
        // it, at most once a second.
        super.m_7324_(entity);
    }

    public void m_219428_(Entity target) { m_219387_(target, 35, true); }

    public void m_219387_(Entity target, int amount, boolean listening) {
        // Anger here only grows, up to 150; the game's warden also lowers each anger level by one
        // every second.
        anger.merge(target, amount, (a, b) -> Math.min(150, a + b));
    }

    public void m_219459_(LivingEntity target) {
        m_6710_(target);
        m_6274_().m_21879_(MemoryModuleType.f_26372_, target);
    }

    public boolean m_219385_(Entity entity) {
        // The game's warden also skips creative or spectator players, armor stands, allies and
        // invulnerable entities.
        return entity instanceof LivingEntity living && living != this && living.m_6084_() && !(living instanceof Warden) && living.m_9236_() == m_9236_();
    }

    public static void m_219375_(ServerLevel level, Vec3 pos, Entity source, int range) {
        MobEffectInstance darkness = new MobEffectInstance(MobEffects.f_216964_, 260, 0, false, false);
        level.m_6907_().forEach(player -> { if (player.m_20238_(pos) <= (double) (range * range)) player.m_7292_(darkness); });
    }

    public int m_219448_(Entity target) { return anger.getOrDefault(target, 0); }
}
