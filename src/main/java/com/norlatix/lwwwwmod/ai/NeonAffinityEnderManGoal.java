/*
 * Brings two high-affinity endermen to one high-affinity iron golem, then removes all three and
 * spawns a NeonPuppetEntity where the golem stood. m_8036_ picks the golem and the single partner
 * and keeps them in fields. m_8056_ clears both endermen's targets, starts this enderman's path
 * and stores the level time. m_8037_ steers both endermen every call and fuses once both are close
 * or the time limit has passed. m_8041_ clears all shared fields, so later calls find no golem.
 * The goal belongs to one enderman but also drives its partner's look, path and target.
 */
package com.norlatix.lwwwwmod.ai;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonPuppetEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class NeonAffinityEnderManGoal extends Goal {
    private final EnderMan enderMan;
    private IronGolem targetGolem; // 使用具体类型，方便调用方法
    private final double speedModifier = 1.0D;
    private final TargetingConditions targetConditions;
    /**
     * Set only in m_8056_, so m_8041_ calls m_21310_(0) on the endermen only after a run that
     * actually began.
     */
    private boolean wasTargetingGolem = false;
    private EnderMan partnerEnderMan = null; // 记录那个特定的末影人搭档

    /**
     * Level time stored by m_8056_; m_8037_ subtracts it from the current time to detect the
     * timeout.
     */
    private long fusionStartTime = 0;
    private static final long TIMEOUT_TICKS = 120; // 6秒超时

    public NeonAffinityEnderManGoal(EnderMan enderMan) {
        this.enderMan = enderMan;
        // 目标选择条件：寻找拥有亲缘属性的铁傀儡
        this.targetConditions = TargetingConditions.m_148353_().m_26883_(64.0D).m_26888_(this::isValidTarget);
        // Declares MOVE only, so this goal does not claim the LOOK flag even though m_8037_ sets
        // look targets.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Anything other than an IronGolem is rejected. The check is inclusive, so an affinity of
     * exactly 1.0 qualifies.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity instanceof IronGolem golem) {
            // 必须是亲缘属性 >= 1.0 的铁傀儡
            double affinity = golem.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return affinity >= 1.0D;
        }
        return false;
    }

    private boolean isQualifiedEnderMan(EnderMan enderMan) {
        // 必须是亲缘属性 >= 1.0 的末影人
        double affinity = enderMan.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return affinity >= 1.0D;
    }

    @Override
    public boolean m_8036_() {
        // 检查当前末影人是否符合条件
        if (!isQualifiedEnderMan(this.enderMan)) return false;

        Level level = this.enderMan.m_9236_();
        AABB searchArea = this.enderMan.m_20191_().m_82400_(64.0D);
        // Takes the first golem the query returns, with no sort by distance, so the chosen golem
        // is not necessarily the nearest.
        List<IronGolem> golems = level.m_45971_(IronGolem.class, this.targetConditions, this.enderMan, searchArea);
        if (golems.isEmpty()) return false;

        this.targetGolem = golems.get(0);

        // The partner search is centred on the golem, not on this enderman, so the partner must be
        // within 16 blocks of the golem while this enderman may be up to 64 away.
        AABB endermanSearchArea = this.targetGolem.m_20191_().m_82400_(16.0D);
        List<EnderMan> nearbyEndermen = level.m_45971_(EnderMan.class,
                TargetingConditions.m_148353_().m_26883_(16.0D),
                this.targetGolem, endermanSearchArea);

        // 只计算符合亲缘条件的末影人
        List<EnderMan> qualifiedEndermen = new ArrayList<>();
        // This enderman is skipped, so only others are counted. For example, with itself and two
        // qualified others near the golem the list has size 2 and the goal does not start; with
        // one other it has size 1.
        for (EnderMan other : nearbyEndermen) {
            if (other != this.enderMan && isQualifiedEnderMan(other)) {
                qualifiedEndermen.add(other);
            }
        }

        // 有且仅有一个符合条件的末影人
        if (qualifiedEndermen.size() != 1) {
            return false;
        }

        this.partnerEnderMan = qualifiedEndermen.get(0);
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Distances are squared, so 64 * 64 = 4096 means 64 blocks. The goal drops if the golem
        // dies or loses affinity, if either enderman stops qualifying, or if either moves more
        // than 64 blocks from the golem.
        if (this.targetGolem == null || !this.targetGolem.m_6084_()) return false;

        // 检查铁傀儡的亲缘属性
        double golemAffinity = this.targetGolem.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (golemAffinity < 1.0D) return false;

        // 检查两个末影人是否都符合亲缘属性
        if (!isQualifiedEnderMan(this.enderMan)) return false;

        if (this.partnerEnderMan == null || !this.partnerEnderMan.m_6084_() || !isQualifiedEnderMan(this.partnerEnderMan)) {
            return false;
        }
        if (this.partnerEnderMan.m_20280_(this.targetGolem) > 64 * 64) return false;
        return this.enderMan.m_20280_(this.targetGolem) <= 64 * 64;
    }

    @Override
    public void m_8056_() {
        if (this.enderMan.m_5448_() != null) this.enderMan.m_6710_(null);
        this.enderMan.m_21310_(20);

        if (this.partnerEnderMan != null) {
            if (this.partnerEnderMan.m_5448_() != null) this.partnerEnderMan.m_6710_(null);
            this.partnerEnderMan.m_21310_(20);
        }
        // Marks that m_21310_(20) was applied, so m_8041_ knows to reset it.
        this.wasTargetingGolem = true;
        this.enderMan.m_21573_().m_5624_(this.targetGolem, this.speedModifier);

        // 记录开始时间
        this.fusionStartTime = this.enderMan.m_9236_().m_46467_();
    }

    @Override
    public void m_8041_() {
        // Both resets read partnerEnderMan, so they must run before the field is set to null
        // below.
        if (this.wasTargetingGolem) {
            this.enderMan.m_21310_(0);
            if (this.partnerEnderMan != null) this.partnerEnderMan.m_21310_(0);
        }
        this.targetGolem = null;
        this.wasTargetingGolem = false;
        this.partnerEnderMan = null;
        this.fusionStartTime = 0;
        this.enderMan.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // After a fusion, m_8041_ has nulled targetGolem and partnerEnderMan, so any further call
        // returns here.
        if (this.targetGolem == null || !this.targetGolem.m_6084_() || this.partnerEnderMan == null) {
            return;
        }

        // 持续冻结仇恨
        if (this.enderMan.m_5448_() != null) { this.enderMan.m_6710_(null); this.enderMan.m_21310_(10); }
        if (this.partnerEnderMan.m_5448_() != null) { this.partnerEnderMan.m_6710_(null); this.partnerEnderMan.m_21310_(10); }

        // 寻路逻辑
        this.partnerEnderMan.m_21563_().m_24960_(this.targetGolem, 30.0F, 30.0F);
        // Both endermen get a fresh path and look target on each call, so they keep following a
        // golem that moves.
        this.partnerEnderMan.m_21573_().m_5624_(this.targetGolem, this.speedModifier);
        this.enderMan.m_21563_().m_24960_(this.targetGolem, 30.0F, 30.0F);
        this.enderMan.m_21573_().m_5624_(this.targetGolem, this.speedModifier);

        // Compared against squared distances: 5 blocks gives 25, so an enderman 4 blocks away (16)
        // counts as in range and one 6 blocks away (36) does not.
        double fusionDistance = 5.0;
        boolean bothInRange = this.partnerEnderMan.m_20280_(this.targetGolem) <= fusionDistance * fusionDistance &&
                this.enderMan.m_20280_(this.targetGolem) <= fusionDistance * fusionDistance;

        if (bothInRange) {
            performFusion();
        } else {
            // 检查是否超时
            long currentTime = this.enderMan.m_9236_().m_46467_();
            // With a start time of 1000, the check first passes at time 1120, when the difference
            // reaches 120.
            if (currentTime - this.fusionStartTime >= TIMEOUT_TICKS) {
                teleportAndFuse();
            }
        }
    }

    /**
     * 超时后传送到铁傀儡身边，并执行融合
     */
    private void teleportAndFuse() {
        // Teleports happen only on the server side, but performFusion below runs on either side.
        Level level = this.enderMan.m_9236_();
        if (!level.m_5776_()) {
            // The angle lies in [0, 2π) and the distance in [2.5, 3.0), so each enderman lands
            // about 2.5 to 3 blocks from the golem.
            double angle = level.f_46441_.m_188500_() * 2.0 * Math.PI;
            double distance = 2.5 + level.f_46441_.m_188500_() * 0.5;

            double x1 = this.targetGolem.m_20185_() + Math.cos(angle) * distance;
            double z1 = this.targetGolem.m_20189_() + Math.sin(angle) * distance;
            double y1 = this.targetGolem.m_20186_() + 0.5;

            // The partner's position mirrors this enderman's through the golem, so the two land on
            // opposite sides, 5 to 6 blocks apart.
            double x2 = this.targetGolem.m_20185_() - Math.cos(angle) * distance;
            double z2 = this.targetGolem.m_20189_() - Math.sin(angle) * distance;
            double y2 = this.targetGolem.m_20186_() + 0.5;

            this.enderMan.m_6021_(x1, y1, z1);
            if (this.partnerEnderMan != null) {
                this.partnerEnderMan.m_6021_(x2, y2, z2);
            }

            level.m_6263_(null, this.targetGolem.m_20185_(), this.targetGolem.m_20186_(), this.targetGolem.m_20189_(),
                    SoundEvents.f_11757_, SoundSource.HOSTILE, 1.0F, 1.0F);

            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                        this.targetGolem.m_20185_(), this.targetGolem.m_20186_() + 0.5, this.targetGolem.m_20189_(),
                        30, 2.0, 1.0, 2.0, 0.1);
            }
        }
        // Runs without rechecking the 5-block range, so a timeout always ends in fusion.
        performFusion();
    }

    /**
     * 执行融合逻辑
     */
    private void performFusion() {
        // The golem's coordinates are read before it is removed, so the puppet spawns where the
        // golem stood.
        Level level = this.enderMan.m_9236_();
        double x = this.targetGolem.m_20185_();
        double y = this.targetGolem.m_20186_();
        double z = this.targetGolem.m_20189_();

        // Any level that is not client-side is cast to ServerLevel to send particles to players.
        if (!level.m_5776_()) {
            level.m_6263_(null, x, y, z, SoundEvents.f_11671_, SoundSource.HOSTILE, 1.0F, 0.5F);
            ((ServerLevel)level).m_8767_(ParticleTypes.f_123813_, x, y + 1.0, z, 10, 1.0, 0.5, 1.0, 0.1);
        } else {
            // Client side only: 10 particles, offset by [-1, 1) on X and Z and [0, 1.5) on Y.
            for (int i = 0; i < 10; i++) {
                double offsetX = (level.f_46441_.m_188500_() - 0.5) * 2;
                double offsetY = level.f_46441_.m_188500_() * 1.5;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 2;
                level.m_7106_(ParticleTypes.f_123813_, x + offsetX, y + offsetY, z + offsetZ, 0, 0.05, 0);
            }
        }

        // Removal and spawning happen only on the server side, so a client-side call produces
        // particles only.
        if (!level.m_5776_()) {
            this.enderMan.m_146870_();
            if (this.partnerEnderMan != null) this.partnerEnderMan.m_146870_();
            this.targetGolem.m_146870_();

            // The puppet is placed and added to the level only when creation returns a non-null
            // entity.
            NeonPuppetEntity neonPuppet = EntityRegister.NEON_PUPPET_ENTITY.get().m_20615_(level);
            if (neonPuppet != null) {
                neonPuppet.m_6034_(x, y, z);
                level.m_7967_(neonPuppet);
            }

            // Called directly so the fields are cleared at once; this stops navigation and makes
            // later calls return early.
            this.m_8041_();
        }
    }

    @Override
    public boolean m_183429_() { return true; }
}
