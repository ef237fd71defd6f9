package com.norlatix.lwwwwmod.entity;
import com.norlatix.lwwwwmod.api.IGlowColor;
import com.norlatix.lwwwwmod.api.IUndyingEntity;
import com.norlatix.lwwwwmod.init.SoundInit;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Phase-two boss whose incoming damage can go elsewhere: to a trapped target, to the first shadow,
 * or split among entities in the field, before the queen's own health is touched.
 */
public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {
    // 同步数据
    private static final EntityDataAccessor<Boolean> IS_ATTACKING =
            SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_STATE =
            SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_USING_SKILL =
            SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);

    // 颜色常量
    private static final Vector3f GOLD_COLOR = new Vector3f(1.0f, 0.84f, 0.0f);
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(GOLD_COLOR, 1.0f);

    // 状态标志
    private boolean isLowHealthState = false;
    private boolean isTargetTrappedInField = false; // 是否被领域困住

    // 技能计数
    private int shadowCooldown = 0;
    private List<QueenShadowEntity> activeShadows = new ArrayList<>();

    // 受伤与攻击状态
    private float lastHurtAmount = 0.0F;
    private int attackTimer = 0;
    private int currentAttackType = -1;
    private boolean isAttackComplete = true;
    private int hurtCooldown = 0;

    // 技能1（领域）
    private boolean isUsingSkill = false;
    private int skillDuration = 0;
    private int skillCooldown = 0;
    private List<LivingEntity> entitiesInCylinder = new ArrayList<>();
    private boolean disengagedEffect = false;
    private int disengagedEffectTimer = 0;
    private boolean waitingForNextShadow = false;

    // 技能2
    private boolean isUsingSkill2 = false;
    private int skill2Duration = 0;
    private int skill2Cooldown = 0;

    // 伤害共享相关变量
    private int damageShareCooldown = 0;
    private float lastSharedDamage = 0;
    private int lastSharedTick = 0;
    private boolean isProcessingDamage = false;
    private int currentDamageDepth = 0;

    // 技能共享伤害处理
    private boolean handleSkillDamageShare(DamageSource source, float amount) {
        // 防止递归处理
        if (isProcessingDamage) {
            // Reached when this method's own damage calls re-enter it. Returning true lets the
            // nested hit through without sharing it a second time.
            return true; // 直接允许伤害，避免递归
        }

        // 如果冷却中，直接处理伤害
        if (damageShareCooldown > 0) {
            if (isTargetTrappedInField && m_5448_() != null && m_5448_().m_6084_()) {
                // 检查是否是同一轮的伤害
                if ((this.f_19797_ == lastSharedTick) && amount <= lastSharedDamage) {
                    return true;
                }

                // 标记为正在处理伤害
                isProcessingDamage = true;
                // The flag is cleared in finally so that an exception from the transfer cannot
                // leave later hits stuck at the recursion check above.
                try {
                    return transferDamageToTrappedTarget(source, amount);
                } finally {
                    isProcessingDamage = false;
                }
            }
            // During the cooldown with no live trapped target, the hit is reported as taken but
            // nothing loses health.
            return true;
        }

        // 1. 优先处理：如果被领域困住的目标存在，伤害转移到具体目标
        if (isTargetTrappedInField && m_5448_() != null && m_5448_().m_6084_()) {
            // 设置冷却，防止快速转移
            damageShareCooldown = 5;
            // The 5-tick cooldown, amount and tick stored here feed the repeat check in the
            // cooldown branch.
            lastSharedDamage = amount;
            lastSharedTick = this.f_19797_;

            // 标记为正在处理伤害
            isProcessingDamage = true;
            try {
                return transferDamageToTrappedTarget(source, amount);
            } finally {
                isProcessingDamage = false;
            }
        }

        // 2. 次级优先：如果有分身，伤害转移到第一个分身
        if (!activeShadows.isEmpty()) {
            // 取第一个分身
            QueenShadowEntity firstShadow = activeShadows.get(0);
            if (firstShadow.m_6084_()) {
                // 设置冷却，防止快速转移
                damageShareCooldown = 5;
                lastSharedDamage = amount;
                lastSharedTick = this.f_19797_;

                // 通知分身承受伤害
                firstShadow.absorbDamage(amount, source);
                // false means the queen took nothing; absorbDamage on the shadow decides what the
                // shadow loses.
                return false;
            }
        }

        // 3. 最后处理：领域内所有实体平均分担伤害
        updateEntitiesInCylinder();

        // 过滤可以分担伤害的实体（排除创造/旁观模式玩家）
        List<LivingEntity> validEntities = entitiesInCylinder.stream()
                .filter(entity -> {
                    if (entity instanceof Player player) {
                        return !player.m_7500_() && !player.m_5833_();
                    }
                    return true; // 允许所有生物类型，包括普通玩家
                })
                .collect(Collectors.toList());

        // If no entity qualifies, the queen takes the full hit herself.
        if (validEntities.isEmpty()) {
            // 没有可用目标，BOSS直接承受伤害
            return super.m_6469_(source, amount);
        }

        // 设置冷却
        damageShareCooldown = 5;
        lastSharedDamage = amount;
        lastSharedTick = this.f_19797_;

        // 计算每个实体分担的伤害
        int entityCount = validEntities.size();
        // 9 damage over 3 entities gives 3 each. 2 damage over 4 gives 0.5, which is raised to the
        // floor of 1, so the total dealt can exceed the original amount.
        float sharedDamage = Math.max(1.0f, amount / entityCount);

        // 标记为正在处理伤害
        boolean hurtResult = false;
        isProcessingDamage = true;
        try {
            // 对每个实体造成伤害
            for (LivingEntity entity : validEntities) {
                // 跳过皇后本体和分身，防止递归
                if (entity instanceof QueenPhase2Entity || entity instanceof QueenShadowEntity) {
                    continue;
                }

                if (entity.m_6084_() && !entity.m_213877_() && !entity.equals(this)) {
                    // |= keeps the result true if any single entity was hurt.
                    hurtResult |= entity.m_6469_(source, sharedDamage);
                }
            }
        } finally {
            isProcessingDamage = false;
        }

        // 播放共享伤害音效
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12323_, SoundSource.HOSTILE, 0.5f, 1.2f);
        }

        // Returns false when every share was refused, even though the sound below still plays.
        return hurtResult;
    }

    // 转移伤害给被困的目标
    private boolean transferDamageToTrappedTarget(DamageSource source, float amount) {
        LivingEntity trappedTarget = m_5448_();
        if (trappedTarget != null && trappedTarget.m_6084_()) {
            // 创建皇后攻击伤害类型（模拟皇后攻击）
            DamageSource queenAttackDamage;

            // 如果目标是玩家，检查是否是创造/旁观模式
            if (trappedTarget instanceof Player player) {
                // Creative or spectator targets are left alone, and the queen takes the original
                // damage instead.
                if (player.m_7500_() || player.m_5833_()) {
                    // 创造/旁观模式玩家不受影响
                    return super.m_6469_(source, amount);
                }
            }

            // 使用皇后攻击伤害类型
            queenAttackDamage = this.m_269291_().m_269333_(this); // 使用皇后作为伤害来源

            // 标记为正在处理伤害
            boolean wasProcessing = isProcessingDamage;
            // The previous flag is saved and restored rather than cleared, because callers set the
            // flag and clear it in their own finally.
            isProcessingDamage = true;
            // The target is hurt by a new source built from this entity, not the original source,
            // and for the full unsplit amount.
            try {
                // 对目标造成伤害
                boolean hurtResult = trappedTarget.m_6469_(queenAttackDamage, amount);

                // 仅在服务端执行
                if (!this.m_9236_().f_46443_) {
                    // 播放伤害转移音效
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12323_, SoundSource.HOSTILE, 0.7f, 1.0f);

                    if (hurtResult) {
                        spawnDamageTransferParticles(trappedTarget);
                    }
                }

                return hurtResult;
            } finally {
                // 恢复之前的状态
                isProcessingDamage = wasProcessing;
            }
        }
        // If the target is gone or dead, the damage lands on the queen.
        return super.m_6469_(source, amount);
    }

    // 生成伤害转移粒子效果
    private void spawnDamageTransferParticles(LivingEntity target) {
        if (this.m_9236_().f_46443_) {
            Vec3 start = this.m_20182_().m_82520_(0, this.m_20192_(), 0);
            Vec3 end = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0);
            Vec3 direction = end.m_82546_(start);
            double distance = direction.m_82553_();
            direction = direction.m_82541_();

            // 沿路径生成粒子
            int particles = (int) (distance * 8);
            // About 8 particles per block of distance; 5 blocks gives 40. A gap under one-eighth
            // of a block gives none.
            for (int i = 0; i < particles; i++) {
                // progress runs from 0 to just below 1, so no particle sits exactly at the target
                // end.
                double progress = (double) i / particles;
                Vec3 particlePos = start.m_82549_(direction.m_82490_(distance * progress));
                // Each particle is offset by up to ±0.15 on every axis.
                particlePos = particlePos.m_82520_(
                        (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        (this.f_19796_.m_188500_() - 0.5) * 0.3
                );

                this.m_9236_().m_7106_(GOLD_DUST,
                        particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                        0, 0.1, 0);
            }
        }
    }

    // 触发技能脱离
    private void triggerSkillDisengage() {
        // 结束技能1（领域）
        isUsingSkill = false;
        // The local field and the synced value are both cleared so they stay in agreement.
        setUsingSkill(false);
        skillDuration = 0;
        setSkillDuration(0);

        // 开始脱离效果
        disengagedEffect = true;
        // From here on, disengagedEffect alone keeps m_6469_ routing damage through sharing, even
        // though the field skill has ended.
        setDisengagedEffect(true);

        // 设置等待下一个分身的标志
        waitingForNextShadow = true;
        disengagedEffectTimer = 0;

        // 重置脱离效果计时器
        disengagedEffectTimer = 0;

        // 停止攻击动画
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        // -1 is the same idle value that currentAttackType uses.
        this.f_19804_.m_135381_(ATTACK_STATE, -1);

        // 播放脱离音效
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    // 技能状态相关方法
    public boolean isUsingSkill() {
        return this.f_19804_.m_135370_(DATA_IS_USING_SKILL);
    }

    private void setUsingSkill(boolean using) {
        this.f_19804_.m_135381_(DATA_IS_USING_SKILL, using);
    }

    // 空实现，不执行父类逻辑
    @Override
    protected void m_6135_() {
    }

    // 防止被点燃
    @Override
    public void m_20254_(int seconds) {
        // Any ignite request becomes a zero burn time, so this entity never catches fire.
        m_7311_(0);
    }

    // 燃烧时间始终设为0
    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    }

    // 永远不处于燃烧状态
    @Override
    public boolean m_6060_() {
        return false;
    }

    // 不显示燃烧效果
    public boolean m_6051_() {
        return false;
    }

    // 熄灭后确保燃烧时间为0
    @Override
    public void m_20095_() {
        super.m_20095_();
        // Burn time is zeroed again after the super call so it ends at 0 whatever the parent left.
        m_7311_(0);
    }

    // 剩余燃烧时间始终为0
    @Override
    public int m_20094_() {
        return 0;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        // No hurt sound is played here; m_6469_ plays its own sound after a hit lands.
        return null;
    }

    public boolean m_7341_(Entity entity) {
        return false;
    }

    protected float m_6431_(Pose pose, EntityDimensions size) {
        // The value is fixed at 1.74 for every pose and size.
        return 1.74F;
    }

    // 不造成攻击伤害
    @Override
    public boolean m_7327_(Entity entity) {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 增加伤害深度计数器
        currentDamageDepth++;
        // The counter limits nesting. Up to three nested calls are processed and a fourth returns
        // false. The finally block decrements it, so every early return keeps the count balanced.
        try {
            // 防止无限递归
            if (currentDamageDepth > 3) {
                return false;
            }

            // 检查是否需要进入低血状态
            float actualAmount = amount;
            boolean shouldTriggerLowHealthState = false;

            // Health floor at 10. The first hit that would take health from above 10 to 10 or
            // below is cut to leave exactly 10; for example, 25 health and 30 damage becomes 15.
            // Once isLowHealthState is set, later hits are not cut.
            if (!isLowHealthState) {
                float currentHealth = this.m_21223_();
                if (currentHealth > 10.0f) {
                    float newHealth = currentHealth - amount;
                    if (newHealth <= 10.0f) {
                        shouldTriggerLowHealthState = true;
                        actualAmount = currentHealth - 10.0f;
                        if (actualAmount <= 0) {
                            return false;
                        }
                    }
                }
            }

            // 处理仇恨
            boolean isCreativePlayer = false;
            // Creative and spectator attackers are never recorded. Other attackers are recorded
            // and become the target only if none is set.
            if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity) {
                LivingEntity attacker = (LivingEntity) source.m_7639_();

                if (attacker instanceof Player) {
                    Player player = (Player) attacker;
                    if (player.m_7500_() || player.m_5833_()) {
                        isCreativePlayer = true;
                    } else {
                        this.m_6703_(attacker);
                        if (this.m_5448_() == null) {
                            this.m_6710_(attacker);
                        }
                    }
                } else {
                    this.m_6703_(attacker);
                    if (this.m_5448_() == null) {
                        this.m_6710_(attacker);
                    }
                }
            }

            // 检查技能使用期间的伤害共享
            if ((isUsingSkill && skillDuration > 0) || disengagedEffect) {
                return handleSkillDamageShare(source, amount);
            }

            // 检查是否有分身在场，优先通知第一个分身承受伤害
            if (!activeShadows.isEmpty() && hurtCooldown <= 0) {
                // 取第一个分身
                QueenShadowEntity firstShadow = activeShadows.get(0);
                if (firstShadow.m_6084_()) {
                    // 通知分身承受伤害
                    firstShadow.absorbDamage(amount, source);
                    // While hurtCooldown is positive, shadows are not asked again, and only a hit
                    // larger than the last one gets through.
                    hurtCooldown = 10;

                    return false; // 皇后本体不受伤害
                }
            }

            // 检查是否在无敌时间内
            if (hurtCooldown > 0) {
                // A stronger hit inside the window is passed on at its full amount, not the
                // difference.
                if (amount > lastHurtAmount) {
                    lastHurtAmount = amount;
                } else {
                    return false;
                }
            } else {
                lastHurtAmount = amount;
            }

            // 调用父类方法处理伤害
            boolean result = super.m_6469_(source, actualAmount);

            if (result) {
                hurtCooldown = 10;

                // 如果刚进入低血状态，设置状态并给予保护
                if (shouldTriggerLowHealthState && !isLowHealthState) {
                    isLowHealthState = true;
                    // Health is forced to exactly 10 after the hit, whatever value the parent
                    // left.
                    if (this.m_21223_() != 10.0f) {
                        this.m_21153_(10.0f);
                    }
                    if (!((IUndyingEntity) this).lwmod$isUndying()) {
                        ((IUndyingEntity) this).lwmod$setUndying(true, true);
                        ((IUndyingEntity) this).lwmod$setMinHealth(-this.m_21233_());
                    }
                }

                // 如果血量回升到12以上，退出低血状态
                if (isLowHealthState && this.m_21223_() >= 12.0f) {
                    isLowHealthState = false;
                    if (((IUndyingEntity) this).lwmod$isUndying()) {
                        ((IUndyingEntity) this).lwmod$setUndying(false);
                        ((IUndyingEntity) this).lwmod$setMinHealth(-Float.MAX_VALUE);
                    }

                    // 缩短技能冷却
                    if (skillCooldown > 400) {
                        skillCooldown = 400;
                    }
                    if (skill2Cooldown > 400) {
                        skill2Cooldown = 400;
                    }
                    if (shadowCooldown > 2000) {
                        shadowCooldown = 1200;
                    }

                    // 停止当前的脱离效果
                    if (disengagedEffect) {
                        // The field is ended outright instead of waiting for the next shadow.
                        disengagedEffect = false;
                        setDisengagedEffect(false);
                        disengagedEffectTimer = 0;
                        waitingForNextShadow = false;
                        // 确保领域完全结束
                        endFieldCompletely();
                    }

                    // 强制停止所有攻击动画
                    this.f_19804_.m_135381_(IS_ATTACKING, false);
                    // Synced animation data is reset together with the local attack and skill
                    // fields so both sides return to idle.
                    this.f_19804_.m_135381_(ATTACK_STATE, -1);

                    // 重置攻击状态
                    isAttackComplete = true;
                    currentAttackType = -1;
                    attackTimer = 0;
                    isUsingSkill = false;
                    isUsingSkill2 = false;
                    setUsingSkill(false);
                    skillDuration = 0;
                    skill2Duration = 0;
                    setSkillDuration(0);
                }

                // 播放受伤音效
                if (!this.m_9236_().f_46443_) {
                    float pitch = 0.8f + this.f_19796_.m_188501_() * 0.4f;
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(),
                            this.m_20189_(), SoundInit.QUEEN_HURT.get(),
                            SoundSource.HOSTILE, 0.8F, pitch);
                }
            }

            return result;
        } finally {
            currentDamageDepth--;
        }
    }

    // 设置实体发光
    private void setQueenGlowing(boolean glowing) {
        // Glow changes only where f_46443_ is false.
        if (!this.m_9236_().f_46443_) {
            if (glowing) {
                // 使用IGlowColor接口设置金色发光
                this.lwmod$setGlowColor(GOLD_COLOR);
                // 同时设置原版发光效果
                this.m_146915_(true);
            } else {
                // 清除自定义发光颜色
                this.lwmod$clearGlowColor();
                // 检查是否还有自定义发光颜色
                if (!this.lwmod$hasCustomGlowColor()) {
                    // The plain glow flag is dropped only if no custom color remains after
                    // clearing.
                    this.m_146915_(false);
                }
            }
        }
    }
}
