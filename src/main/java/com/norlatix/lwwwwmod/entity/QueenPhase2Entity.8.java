package com.norlatix.lwwwwmod.entity;
import com.norlatix.lwwwwmod.api.IGlowColor;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

public class QueenPhase2Entity extends Monster implements GeoEntity, IGlowColor {
    
    // 影子状态同步
    public static final EntityDataAccessor<Boolean> HAS_ACTIVE_SHADOW = 
        SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    
    // 攻击动画状态同步
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = 
        SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_STATE = 
        SynchedEntityData.m_135353_(QueenPhase2Entity.class, EntityDataSerializers.f_135028_);
    
    // 基础属性
    private int shadowCooldown = 0;
    private List<QueenShadowEntity> activeShadows = new ArrayList<>();
    private boolean isTripleShadowActive = false;
    private int tripleShadowTimer = 0;
    
    // 随机攻击系统
    private int lastAttackType = -1; // 上一次的攻击类型，避免连续相同
    private int attackTimer = 0; // 攻击动画计时器
    private int currentAttackType = -1; // 当前攻击类型
    private boolean isAttackComplete = true; // 攻击是否完成
    
    // 特殊攻击状态（攻击4的延迟投掷）
    private LivingEntity attack4Target = null; // 攻击4的目标
    private Vec3 attack4Position = null; // 攻击4的投掷位置
    private int attack4DelayTimer = 0; // 攻击4的延迟计时器
    private boolean isUsingSkill = false;
    
    private boolean disengagedEffect = false;
    private int disengagedEffectTimer = 0;
    private boolean waitingForNextShadow = false;
    
    /**
     * 随机攻击：70%概率从6-13中随机，30%概率从0-5中随机
     */
    private void tryRandomAttack() {
        int attackType;
        
        // 70%概率从6-13中随机
        if (f_19796_.m_188501_() < 0.7f) {
            // nextInt(8) yields 0-7, so this covers the combined attacks 6-13.
            attackType = 6 + f_19796_.m_188503_(8); // 6-13
        } else {
            // 30%概率从0-5中随机，与上次相同时有70%概率重新随机
            do {
                attackType = f_19796_.m_188503_(6); // 0-5
            } while (attackType == lastAttackType && f_19796_.m_188501_() > 0.3f);
        }
        
        // Recorded even when triggerAttack rejects the attack because one is still running or this
        // is the client.
        lastAttackType = attackType;
        triggerAttack(attackType);
    }
    /**
     * 触发攻击动画（仅服务器）
     */
    private void triggerAttack(int attackIndex) {
        // A new attack starts only on the server and only after the previous one is complete;
        // otherwise the call does nothing.
        if (!m_9236_().f_46443_ && isAttackComplete) {
            currentAttackType = attackIndex;
            attackTimer = 15; // 设置攻击动画计时器
            isAttackComplete = false;
            
            // 同步攻击状态到客户端
            f_19804_.m_135381_(ATTACK_STATE, attackIndex);
            f_19804_.m_135381_(IS_ATTACKING, true);
            
            // 根据攻击类型播放不同动画
            switch (attackIndex) {
                case 0: triggerAnim("attackController", "attack_3_1"); break;
                case 1: triggerAnim("attackController", "attack_3_2"); break;
                case 2: triggerAnim("attackController", "attack_3_3"); break;
                case 3: triggerAnim("attackController", "attack_3_4"); break;
                case 4: triggerAnim("attackController", "attack_3_5"); break;
                case 5: triggerAnim("attackController", "attack_3_6"); break;
                case 6: triggerAnim("attackController", "attack_3_16"); break;
                case 7: triggerAnim("attackController", "attack_3_24"); break;
                case 8: triggerAnim("attackController", "attack_3_35"); break;
                case 9: triggerAnim("attackController", "attack_3_123"); break;
                case 10: triggerAnim("attackController", "attack_3_456"); break;
                case 11: triggerAnim("attackController", "attack_3_154"); break;
                case 12: triggerAnim("attackController", "attack_3_234"); break;
                case 13: triggerAnim("attackController", "attack_3_all"); break;
            }
        }
    }
    
    /**
     * 播放攻击音效
     */
    private void playAttackSound(int attackIndex) {
        if (attackIndex == 2) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12601_, SoundSource.HOSTILE, 0.5f, 0.8f);
        } else {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12228_, SoundSource.HOSTILE, 0.5f, 0.6f);
        }
    }
    
    /**
     * 应用攻击特殊效果
     */
    private void applyAttackEffects(LivingEntity target, int attackIndex) {
        List<LivingEntity> entitiesInRange = getEntitiesInDamageRange();
        
        for (LivingEntity entity : entitiesInRange) {
            boolean hit = entity.m_6469_(m_269291_().m_269333_(this), getAttackDamage(attackIndex));
            // Side effects apply only when the hurt call reports that damage landed; target is
            // used only to pick who may be thrown.
            if (hit) {
                applyAttackEffectsByType(entity, target, attackIndex);
            }
        }
    }
    
    // 14个不同的攻击效果
    private void applyAttackEffectsByType(LivingEntity entity, LivingEntity target, int attackIndex) {
        switch (attackIndex) {
            case 0: // attack_3_1 - 轻微凋零
                if (f_19796_.m_188501_() < 0.2f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 20, 0));
                }
                break;
                
            case 1: // attack_3_2 - 点燃
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_20254_(5);
                }
                break;
                
            case 2: // attack_3_3 - 击飞
                entity.m_5997_(0.0D, 0.5D, 0.0D);
                break;
                
            case 3: // attack_3_4 - 投掷效果（只对目标）
                if (entity == target) {
                    // The delayed throw keeps a single target, position and timer, so a later
                    // throwing hit overwrites any pending one.
                    attack4Target = entity;
                    attack4Position = entity.m_20182_();
                    attack4DelayTimer = 60;
                }
                break;
                
            case 4: // attack_3_5 - 黑暗
                if (f_19796_.m_188501_() < 0.5f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                }
                break;
                
            case 5: // attack_3_6 - 缓慢
                if (f_19796_.m_188501_() < 0.2f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
                }
                break;
                
            case 6: // attack_3_16 - 凋零+缓慢
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 15, 0));
                }
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0));
                }
                break;
                
            case 7: // attack_3_24 - 点燃+投掷
                if (f_19796_.m_188501_() < 0.12f) {
                    entity.m_20254_(4);
                }
                if (entity == target && f_19796_.m_188501_() < 0.3f) {
                    attack4Target = entity;
                    // Each random term is (r - 0.5) * 3.0 with r in [0, 1), so the throw point
                    // shifts up to 1.5 blocks on X and Z.
                    attack4Position = entity.m_20182_().m_82520_(
                        (f_19796_.m_188500_() - 0.5) * 3.0,
                        0.0,
                        (f_19796_.m_188500_() - 0.5) * 3.0
                    );
                    attack4DelayTimer = 50;
                }
                break;
                
            case 8: // attack_3_35 - 击飞+黑暗
                entity.m_5997_(0.0D, 0.3D, 0.0D);
                if (f_19796_.m_188501_() < 0.4f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 50, 0));
                }
                break;
                
            case 9: // attack_3_123 - 凋零+点燃+击飞
                if (f_19796_.m_188501_() < 0.1f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 25, 0));
                }
                if (f_19796_.m_188501_() < 0.1f) {
                    entity.m_20254_(6);
                }
                entity.m_5997_(0.0D, 0.4D, 0.0D);
                break;
                
            case 10: // attack_3_456 - 黑暗+缓慢+投掷倾向
                if (entity == target && f_19796_.m_188501_() < 0.2f) {
                    attack4Target = entity;
                    attack4Position = entity.m_20182_();
                    attack4DelayTimer = 40;
                }
                if (f_19796_.m_188501_() < 0.3f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0));
                }
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 0));
                }
                break;
                
            case 11: // attack_3_154 - 凋零+黑暗+投掷
                if (f_19796_.m_188501_() < 0.15f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 20, 0));
                }
                if (f_19796_.m_188501_() < 0.25f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0));
                }
                if (entity == target && f_19796_.m_188501_() < 0.2f) {
                    attack4Target = entity;
                    // The scale of 2.0 gives an offset of up to 1 block per axis.
                    attack4Position = entity.m_20182_().m_82520_(
                        (f_19796_.m_188500_() - 0.5) * 2.0,
                        0.0,
                        (f_19796_.m_188500_() - 0.5) * 2.0
                    );
                    attack4DelayTimer = 45;
                }
                break;
                
            case 12: // attack_3_234 - 点燃+击飞+投掷
                if (f_19796_.m_188501_() < 0.1f) {
                    entity.m_20254_(5);
                }
                entity.m_5997_(0.0D, 0.35D, 0.0D);
                if (entity == target && f_19796_.m_188501_() < 0.25f) {
                    attack4Target = entity;
                    attack4Position = entity.m_20182_();
                    attack4DelayTimer = 55;
                }
                break;
                
            case 13: // attack_3_all - 终极组合，所有效果
                if (f_19796_.m_188501_() < 0.08f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 30, 0));
                }
                if (f_19796_.m_188501_() < 0.08f) {
                    entity.m_20254_(7);
                }
                entity.m_5997_(0.0D, 0.45D, 0.0D);
                if (entity == target && f_19796_.m_188501_() < 0.15f) {
                    attack4Target = entity;
                    // The scale of 4.0 gives an offset of up to 2 blocks per axis.
                    attack4Position = entity.m_20182_().m_82520_(
                        (f_19796_.m_188500_() - 0.5) * 4.0,
                        0.0,
                        (f_19796_.m_188500_() - 0.5) * 4.0
                    );
                    attack4DelayTimer = 60;
                }
                // 随机增加额外效果
                if (f_19796_.m_188501_() < 0.25f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 55, 0));
                }
                if (f_19796_.m_188501_() < 0.12f) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 0));
                }
                break;
        }
    }
    
    /**
     * 获取攻击伤害范围内的实体
     */
    private List<LivingEntity> getEntitiesInDamageRange() {
        Vec3 look = this.m_20154_();
        // The centre sits one look vector ahead with its vertical part dropped, then is raised by
        // eye height. Facing +X from (0, y, 0), the 3x3x3 box spans X from -0.5 to 2.5.
        Vec3 center = this.m_20182_().m_82520_(look.f_82479_, 0, look.f_82481_)
                .m_82520_(0, this.m_20192_(), 0);
        AABB damageArea = new AABB(
                center.f_82479_ - 1.5, center.f_82480_ - 1.5, center.f_82481_ - 1.5,
                center.f_82479_ + 1.5, center.f_82480_ + 1.5, center.f_82481_ + 1.5
        );
        return m_9236_().m_6443_(LivingEntity.class, damageArea, 
            entity -> entity != this && !(entity instanceof QueenShadowEntity));
    }
    
    /**
     * 获取每个攻击的伤害值
     */
    private float getAttackDamage(int attackIndex) {
        switch (attackIndex) {
            case 0: return 8.0f;
            case 1: return 7.0f;
            case 2: return 9.0f;
            case 3: return 6.0f;
            case 4: return 4.0f;
            case 5: return 3.0f;
            case 6: return 5.5f;
            case 7: return 6.5f;
            case 8: return 6.5f;
            case 9: return 8.0f;
            case 10: return 4.3f;
            case 11: return 6.0f;
            case 12: return 7.3f;
            case 13: return 6.2f;
            // Indices outside 0-13 deal 5.0.
            default: return 5.0f;
        }
    }
    
    /**
     * 生成符文粒子效果 
     */
    private void generateRuneParticles() {
        // Particles are drawn only while the synced shadow flag is set, so the client sees them
        // too.
        if (!(Boolean) this.f_19804_.m_135370_(HAS_ACTIVE_SHADOW)) return;
        
        // 立体符文圈效果
        float progress = (float) (this.f_19797_ % 60) / 60.0f;
        
        for (int i = 0; i < 12; i++) {
            double angle = 2 * Math.PI * i / 12;
            double startRadius = 3.0;
            double endRadius = 0.5;
            double currentRadius = startRadius + (endRadius - startRadius) * progress;
            
            // 随机高度
            double height = 0.5 + this.f_19796_.m_188500_() * 1.5;
            
            double x = this.m_20185_() + currentRadius * Math.cos(angle);
            double y = this.m_20186_() + height;
            double z = this.m_20189_() + currentRadius * Math.sin(angle);
            
            // 添加随机抖动
            x += (this.f_19796_.m_188500_() - 0.5) * 0.3;
            z += (this.f_19796_.m_188500_() - 0.5) * 0.3;
            
            // 向中心移动的速度
            double velocityX = (this.m_20185_() - x) * 0.05;
            double velocityZ = (this.m_20189_() - z) * 0.05;
            
            this.m_9236_().m_7106_(ParticleTypes.f_123809_,
                x, y, z,
                velocityX, 0.1, velocityZ);
        }
        
        // 添加向下飘落的符文粒子
        for (int i = 0; i < 5; i++) {
            // The falling particles start 1-2 blocks out and 2-3 blocks up, moving down at 0.1-0.2
            // per tick.
            double radius = 1.0 + this.f_19796_.m_188500_();
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            
            double x = this.m_20185_() + radius * Math.cos(angle);
            double y = this.m_20186_() + 2.0 + this.f_19796_.m_188500_();
            double z = this.m_20189_() + radius * Math.sin(angle);
            
            double velocityY = -0.1 - this.f_19796_.m_188500_() * 0.1;
            
            this.m_9236_().m_7106_(ParticleTypes.f_123809_,
                x, y, z,
                0, velocityY, 0);
        }
    }
    
    /**
     * 生成普通影子
     */
    private void spawnShadow() {
        QueenShadowEntity shadow = QueenShadowEntity.create(this.m_9236_(), this, false);
        this.m_9236_().m_7967_(shadow);
        this.activeShadows.add(shadow);
        // The flag is set on both sides, while the buff and sound below are limited to the server.
        this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, true);
        
        if (!this.m_9236_().f_46443_) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
        }
        
        // The disengage timer is reset to 100 only when it was waiting for the next shadow, and
        // the wait is consumed.
        if (this.disengagedEffect && this.waitingForNextShadow) {
            this.disengagedEffectTimer = 100;
            this.waitingForNextShadow = false;
        }
        
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11878_, SoundSource.HOSTILE, 1.0f, 1.2f);
        }
    }
    
    /**
     * 生成三影子
     */
    private void spawnTripleShadow() {
        this.isTripleShadowActive = true;
        // The triple phase lasts 1400 ticks.
        this.tripleShadowTimer = 1400;
        
        float randomValue = this.f_19796_.m_188501_();
        int positionPattern;
        
        // Pattern split: pattern 3 (case 2) 50%, pattern 1 25%, pattern 2 25%.
        if (randomValue < 0.5F) {
            positionPattern = 2;
        } else if (randomValue < 0.75F) {
            positionPattern = 0;
        } else {
            positionPattern = 1;
        }
        
        switch (positionPattern) {
            case 0:
                this.spawnTripleShadowPattern1();
                break;
            case 1:
                this.spawnTripleShadowPattern2();
                break;
            case 2:
                this.spawnTripleShadowPattern3();
                break;
        }
        
        this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, true);
        
        if (!this.m_9236_().f_46443_) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false));
        }
        
        if (this.disengagedEffect && this.waitingForNextShadow) {
            this.disengagedEffectTimer = 100;
            this.waitingForNextShadow = false;
        }
        
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11878_, SoundSource.HOSTILE, 1.2f, 1.5f);
        }
    }
    
    /**
     * 三重影子位置模式1
     */
    private void spawnTripleShadowPattern1() {
        // Jitter of (r - 0.5) * 0.5 keeps each offset within 0.25 of -6 or -3 on a diagonal toward
        // -X and -Z.
        double farLeftOffsetX = -6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double farLeftOffsetZ = -6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow1 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow1.setRelativePosition(farLeftOffsetX, 0.0, farLeftOffsetZ);
        this.m_9236_().m_7967_(shadow1);
        this.activeShadows.add(shadow1);
        
        double leftOffsetX = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double leftOffsetZ = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow2 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow2.setRelativePosition(leftOffsetX, 0.0, leftOffsetZ);
        this.m_9236_().m_7967_(shadow2);
        this.activeShadows.add(shadow2);
        
        QueenShadowEntity shadow3 = QueenShadowEntity.create(this.m_9236_(), this, true);
        // The third shadow of every pattern sits at zero relative offset.
        shadow3.setRelativePosition(0.0, 0.0, 0.0);
        this.m_9236_().m_7967_(shadow3);
        this.activeShadows.add(shadow3);
    }
    
    /**
     * 三重影子位置模式2
     */
    private void spawnTripleShadowPattern2() {
        // Mirror of pattern 1 toward +X and +Z, with the same 0.25 jitter.
        double farRightOffsetX = 6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double farRightOffsetZ = 6.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow1 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow1.setRelativePosition(farRightOffsetX, 0.0, farRightOffsetZ);
        this.m_9236_().m_7967_(shadow1);
        this.activeShadows.add(shadow1);
        
        double rightOffsetX = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        double rightOffsetZ = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 0.5;
        QueenShadowEntity shadow2 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow2.setRelativePosition(rightOffsetX, 0.0, rightOffsetZ);
        this.m_9236_().m_7967_(shadow2);
        this.activeShadows.add(shadow2);
        
        QueenShadowEntity shadow3 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow3.setRelativePosition(0.0, 0.0, 0.0);
        this.m_9236_().m_7967_(shadow3);
        this.activeShadows.add(shadow3);
    }
    
    /**
     * 三重影子位置模式3
     */
    private void spawnTripleShadowPattern3() {
        // Pattern 3 straddles the queen at about -3 and +3, with jitter of up to 0.5 per axis.
        double leftOffsetX = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        double leftOffsetZ = -3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        QueenShadowEntity shadow1 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow1.setRelativePosition(leftOffsetX, 0.0, leftOffsetZ);
        this.m_9236_().m_7967_(shadow1);
        this.activeShadows.add(shadow1);
        
        double rightOffsetX = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        double rightOffsetZ = 3.0 + (this.f_19796_.m_188500_() - 0.5) * 1.0;
        QueenShadowEntity shadow2 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow2.setRelativePosition(rightOffsetX, 0.0, rightOffsetZ);
        this.m_9236_().m_7967_(shadow2);
        this.activeShadows.add(shadow2);
        
        QueenShadowEntity shadow3 = QueenShadowEntity.create(this.m_9236_(), this, true);
        shadow3.setRelativePosition(0.0, 0.0, 0.0);
        this.m_9236_().m_7967_(shadow3);
        this.activeShadows.add(shadow3);
    }
    
    /**
     * 影子死亡回调方法
     */
    public void onShadowDied(QueenShadowEntity shadow, boolean killedByDamage) {
        // Removal runs before the emptiness check below, so the dying shadow never counts as still
        // active.
        this.activeShadows.remove(shadow);
        
        // Any shadow death during the skill triggers the disengage, but only once while
        // disengagedEffect stays set.
        if (this.isUsingSkill && !this.disengagedEffect) {
            this.triggerSkillDisengage();
        }
        
        // Shadows spawned by the triple patterns pass true to create, so the shared flag and the
        // buff are cleared only once the last of the group is gone; a single shadow clears them at
        // once.
        if (shadow.isDoubleShadow()) {
            if (this.activeShadows.isEmpty()) {
                this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, false);
                this.m_21195_(MobEffects.f_19609_);
            }
        } else {
            if (killedByDamage) {
                // A shadow killed by damage cuts the remaining cooldown by 600 ticks, floored at
                // zero: 1000 becomes 400, and 450 becomes 0.
                this.shadowCooldown = Math.max(0, this.shadowCooldown - 600);
            }
            this.f_19804_.m_135381_(HAS_ACTIVE_SHADOW, false);
            this.m_21195_(MobEffects.f_19609_);
        }
    }
}
