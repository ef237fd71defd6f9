/*
 * Steers a Blaze toward a Snow Golem when both carry a neon affinity attribute of at least 1, and
 * on the server replaces the pair with one NeonFireIceEntity at their midpoint. m_8036_ picks a
 * qualifying golem from the Blaze's bounding box grown by 64. m_8056_ drops the Blaze's current
 * target and sets a path. m_8037_ re-paths, counts fusionTimer and fuses once close enough.
 * m_8045_ ends the run when the golem is lost, either affinity falls below 1, the pair drift apart
 * or 600 ticks pass. m_8041_ then clears state, and on a timeout only it starts a 200-tick
 * cooldown measured against the level's time value.
 */
package com.norlatix.lwwwwmod.ai;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.NeonFireIceEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Blaze（烈焰人）的霓虹亲和融合AI
 * 当亲和属性大于等于1且附近有亲和属性大于等于1的雪傀儡时触发
 * 融合超时（30秒，600tick）后放弃并进入冷却
 * 融合时移除双方并生成霓虹火冰
 */
public class NeonAffinityBlazeGoal extends Goal {
    private final Blaze blaze;
    private SnowGolem targetSnowGolem;
    private final double speedModifier = 1.0D;
    private final TargetingConditions targetConditions;
    /**
     * Set only in m_8056_, so m_8041_ applies its timeout handling and the m_21310_ reset only to
     * a run that actually started.
     */
    private boolean wasTargetingGolem = false;
    private int fusionTimer = 0; // 融合计时器
    private static final int FUSION_TIMEOUT = 600; // 30秒（600tick）
    /**
     * With FUSION_COOLDOWN this blocks m_8036_ for 200 ticks: a timeout at time 1000 refuses
     * starts until 1200, where 1200 - 1000 is no longer below 200.
     */
    private long lastFusionAttemptTime = 0L; // 上次融合超时的时间戳
    private static final long FUSION_COOLDOWN = 200L; // 10秒冷却时间（200tick）
    private boolean isOnCooldown = false; // 是否在冷却中

    public NeonAffinityBlazeGoal(Blaze blaze) {
        this.blaze = blaze;
        // The range and the isValidTarget predicate make the m_45971_ query in m_8036_ return only
        // golems whose affinity is at least 1.
        this.targetConditions = TargetingConditions.m_148353_()
                .m_26883_(64.0D)
                .m_26888_(this::isValidTarget);
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    private boolean isValidTarget(LivingEntity entity) {
        // Any entity other than a SnowGolem is rejected, so the attribute read below only ever
        // runs on a golem.
        if (entity instanceof SnowGolem snowGolem) {
            // 检查雪傀儡的亲和属性是否大于等于1
            double affinity = snowGolem.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return affinity >= 1.0D;
        }
        return false;
    }

    @Override
    public boolean m_8036_() {
        // 检查冷却时间
        if (isOnCooldown) {
            long currentTime = blaze.m_9236_().m_46467_();
            if (currentTime - lastFusionAttemptTime < FUSION_COOLDOWN) {
                return false;
            }
            // The cooldown is cleared lazily on the first check after it expires, so later checks
            // skip the time comparison.
            isOnCooldown = false;
        }

        // 检查Blaze自己的亲和属性是否大于等于1
        double blazeAffinity = blaze.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        if (blazeAffinity < 1.0D) {
            return false;
        }

        Level level = blaze.m_9236_();
        AABB searchArea = blaze.m_20191_().m_82400_(64.0D);

        // 查找附近满足亲和属性条件的SnowGolem
        List<SnowGolem> snowGolems = level.m_45971_(SnowGolem.class, this.targetConditions, blaze, searchArea);

        if (!snowGolems.isEmpty()) {
            // The first entry in list order is taken; no sort by distance is done.
            this.targetSnowGolem = snowGolems.get(0);
            this.fusionTimer = 0; // 重置计时器
            return true;
        }

        return false;
    }

    @Override
    public boolean m_8045_() {
        // A null or no longer valid golem stops the goal before any attribute is read from it.
        if (this.targetSnowGolem == null || !this.targetSnowGolem.m_6084_()) {
            return false;
        }

        // 检查双方亲和属性是否持续满足
        double blazeAffinity = blaze.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        double snowGolemAffinity = targetSnowGolem.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());

        // 检查融合时间是否超时（30秒）
        if (fusionTimer >= FUSION_TIMEOUT) {
            return false; // 超时，放弃融合
        }

        // The bound 4096 is 64 squared, matching the 64 used for the search.
        return blazeAffinity >= 1.0D && snowGolemAffinity >= 1.0D && blaze.m_20280_(targetSnowGolem) <= 64.0D * 64.0D;
    }

    @Override
    public void m_8056_() {
        // 清除当前攻击目标
        if (blaze.m_5448_() != null) {
            blaze.m_6710_(null);
        }

        blaze.m_21310_(20);

        this.wasTargetingGolem = true;
        this.fusionTimer = 0; // 重置计时器

        // 设置寻路目标为SnowGolem
        blaze.m_21573_().m_5624_(this.targetSnowGolem, this.speedModifier);
    }

    @Override
    public void m_8041_() {
        if (this.wasTargetingGolem) {
            // 如果超时，进入冷却时间
            if (fusionTimer >= FUSION_TIMEOUT) {
                isOnCooldown = true;
                lastFusionAttemptTime = blaze.m_9236_().m_46467_();
                // 播放放弃音效
                if (!blaze.m_9236_().m_5776_()) {
                    blaze.m_9236_().m_6263_(null, blaze.m_20185_(), blaze.m_20186_(), blaze.m_20189_(),
                            SoundEvents.f_11937_, SoundSource.HOSTILE, 1.0F, 0.5F);
                }
            }
            blaze.m_21310_(0);
        }
        // Cleared on every stop so the next start check must pick a golem again.
        this.targetSnowGolem = null;
        this.wasTargetingGolem = false;
        blaze.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Guards against the golem becoming invalid between the continue check and this tick; the
        // timer does not advance then.
        if (this.targetSnowGolem == null || !this.targetSnowGolem.m_6084_()) {
            return;
        }

        // 增加融合计时器
        fusionTimer++;

        // 持续清除攻击目标
        if (blaze.m_5448_() != null) {
            blaze.m_6710_(null);
            blaze.m_21310_(10);
        }

        // 让Blaze朝向目标
        blaze.m_21563_().m_24960_(this.targetSnowGolem, 30.0F, 30.0F);

        // 每tick重新设置路径
        blaze.m_21573_().m_5624_(this.targetSnowGolem, this.speedModifier);

        // 检查距离，如果足够近则触发融合
        if (blaze.m_20280_(targetSnowGolem) <= 9.0D) {
            performFusion();
        }
    }

    private void performFusion() {
        Level level = blaze.m_9236_();

        // 计算生成位置（两个实体之间的中点）
        double x = (blaze.m_20185_() + targetSnowGolem.m_20185_()) / 2.0D;
        double y = (blaze.m_20186_() + targetSnowGolem.m_20186_()) / 2.0D;
        double z = (blaze.m_20189_() + targetSnowGolem.m_20189_()) / 2.0D;

        // 播放融合音效
        if (!level.m_5776_()) {
            level.m_6263_(null, x, y, z, SoundEvents.f_11928_, SoundSource.HOSTILE, 1.0F, 0.8F);

            // 服务端生成粒子效果
            ((ServerLevel)level).m_8767_(
                    ParticleTypes.f_123745_,
                    x, y + 1.0, z,
                    20,
                    1.0, 0.5, 1.0,
                    0.1
            );
        } else {
            // 客户端生成粒子效果
            for (int i = 0; i < 20; i++) {
                double offsetX = (level.f_46441_.m_188500_() - 0.5) * 2.0;
                double offsetY = level.f_46441_.m_188500_() * 1.5;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 2.0;
                level.m_7106_(
                        ParticleTypes.f_123745_,
                        x + offsetX,
                        y + offsetY,
                        z + offsetZ,
                        0, 0.05, 0
                );
            }
        }

        // 移除双方，然后生成霓虹火冰
        if (!level.m_5776_()) {
            // 移除Blaze
            blaze.m_146870_();
            // 移除SnowGolem
            targetSnowGolem.m_146870_();

            // 生成霓虹火冰
            NeonFireIceEntity neonFireIce = EntityRegister.NEON_FIRE_ICE.get().m_20615_(level);
            // The new entity is placed and added only when the factory returns one; the pair is
            // removed either way.
            if (neonFireIce != null) {
                neonFireIce.m_6034_(x, y, z);
                level.m_7967_(neonFireIce);
            }

            // 停止当前AI
            m_8041_();
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
