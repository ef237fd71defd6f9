// Stand-in for Minecraft's WitherBoss (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob {
    private final ServerBossEvent f_31430_ = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    private final int[] alternativeTargets = new int[3];
    private final int[] idleHeads = new int[2];
    private int invulnerableTicks;
    private int destroyBlocksTick;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public int m_31512_(int head) { return alternativeTargets[head]; }
    public void m_31454_(int head, int target) { alternativeTargets[head] = target; }
    @Override
    protected void m_8024_() {
        Level level = m_9236_();
        if (invulnerableTicks > 0) {
            if (--invulnerableTicks == 0) level.m_255391_(this, m_20185_(), m_20188_(), m_20189_(), 7.0F, false, Level.ExplosionInteraction.MOB);
            if (f_19797_ % 10 == 0) m_5634_(10.0F);
            f_31430_.m_142711_(m_21223_() / m_21233_());
            return;
        }
        super.m_8024_();
        LivingEntity target = m_5448_();
        m_31454_(0, target == null ? 0 : target.m_19879_());
        for (int head = 1; head < 3; head++) {
            if (++idleHeads[head - 1] < 20) continue;
            idleHeads[head - 1] = 0;
            Entity headTarget = level.m_6815_(m_31512_(head));
            if (!(headTarget instanceof LivingEntity living && living.m_6084_())) {
                m_31454_(head, 0);
                if (target == null) m_31448_(head, m_20185_() + m_217043_().m_188583_() * 10.0, m_20186_() + m_217043_().m_188583_() * 5.0, m_20189_() + m_217043_().m_188583_() * 10.0, true);
            } else {
                m_31448_(head, headTarget.m_20185_(), headTarget.m_20188_(), headTarget.m_20189_(), false);
            }
        }
        // No mob-griefing check is made here; the game's wither breaks blocks only when that game
        // rule allows it.
        if (destroyBlocksTick > 0 && --destroyBlocksTick == 0) {
            BlockPos base = m_20183_();
            for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 3; dy++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = base.m_7918_(dx, dy, dz);
                if (!level.m_8055_(pos).m_60795_() && level.m_8055_(pos).m_60800_(level, pos) >= 0.0F) level.m_46953_(pos, true, this);
            }
        }
        if (f_19797_ % 20 == 0) m_5634_(1.0F);
        f_31430_.m_142711_(m_21223_() / m_21233_());
    }

    public void m_31506_() {
        invulnerableTicks = 220;
        m_21153_(m_21233_() / 3.0F);
    }

    // Fires a skull from the head (0 on top, 1 and 2 at the sides) toward the point.
    private void m_31448_(int head, double x, double y, double z, boolean dangerous) {
        double side = head <= 0 ? 0.0 : 1.3, angle = Math.toRadians(f_20883_ + 180.0 * (head - 1));
        double hx = m_20185_() + Math.cos(angle) * side, hy = m_20186_() + (head <= 0 ? 3.0 : 2.2), hz = m_20189_() + Math.sin(angle) * side;
        WitherSkull skull = new WitherSkull(m_9236_(), this, x - hx, y - hy, z - hz);
        skull.m_6034_(hx, hy, hz);
        m_9236_().m_7967_(skull);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the invulnerable phase refuses damage here; the game's wither also ignores
        // drowning, other withers and, once below half health, arrows.
        if (invulnerableTicks > 0) return false;
        if (destroyBlocksTick <= 0) destroyBlocksTick = 20;
        return super.m_6469_(source, amount);
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
    /**
     * Empty here, so no skull is fired; the game's wither shoots a skull from its main head at the
     * target.
     */
    @Override public void m_6504_(LivingEntity target, float power) {}
}
