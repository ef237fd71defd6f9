/*
 * Implements a stationary GeckoLib-animated monster whose behaviour is driven by three server-side
 * timers rather than AI goals: an appearance phase, a grab attack and a periodic skill that spawns
 * a tagged entity two blocks ahead of it. Five synced values carry the phase flags and a locked
 * yaw to the client. There, the tick, the data-change hook and the animation controller reapply
 * that yaw and pick one clip by priority. The appearance phase blocks everything else and ends by
 * adding look goals and starting the skill cooldown. Attack and skill exclude each other through
 * checks in their start methods and in the tick branches.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 霓虹基因组装体实体类
 * 
 * 功能：
 * 1. 技能施放：每2分钟在视线方向2格处释放技能（召唤交互体或融合体）
 * 2. 攻击：冷却结束后抓取范围内的目标3秒，期间每3 tick造成2点伤害并施加随机药水效果
 * 3. 出生动画：8.25秒的装配过程，期间无敌且锁定视角
 */
public class NeonGeneAssemblyEntity extends Monster implements GeoEntity {
    
    // GeckoLib 动画系统
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * IDLE and SKILL loop while their state lasts, while ATTACK and APPEAR play through once; the
     * controller below re-selects one of these four every frame from the synced flags.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().then("idle", Animation.LoopType.LOOP);
    private static final RawAnimation SKILL_ANIMATION = RawAnimation.begin().then("skill_1", Animation.LoopType.LOOP);
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().then("attack_1", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation APPEAR_ANIMATION = RawAnimation.begin().then("appear", Animation.LoopType.PLAY_ONCE);
    
    // 数据同步器
    private static final EntityDataAccessor<Boolean> IS_CASTING_SKILL = SynchedEntityData.m_135353_(
            NeonGeneAssemblyEntity.class, EntityDataSerializers.f_135035_);
    
    /**
     * Yaw fixed by the server when a skill, appearance or attack starts (and refreshed every
     * attack tick); the client copies it onto body and head while any of the three flags is set.
     */
    private static final EntityDataAccessor<Float> LOCKED_Y_ROT = SynchedEntityData.m_135353_(
            NeonGeneAssemblyEntity.class, EntityDataSerializers.f_135029_);
    
    /**
     * Pitch captured at the same moments as LOCKED_Y_ROT.
     */
    private static final EntityDataAccessor<Float> LOCKED_X_ROT = SynchedEntityData.m_135353_(
            NeonGeneAssemblyEntity.class, EntityDataSerializers.f_135029_);
    
    /**
     * True from startAttack until finishAttack or finishAttackEarly; synced so the client plays
     * the attack clip and keeps the locked yaw.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(
            NeonGeneAssemblyEntity.class, EntityDataSerializers.f_135035_);
    
    /**
     * True for the 165-tick appearance phase; while set, the damage handler refuses all damage and
     * the server tick skips attack and skill logic.
     */
    private static final EntityDataAccessor<Boolean> IS_APPEARING = SynchedEntityData.m_135353_(
            NeonGeneAssemblyEntity.class, EntityDataSerializers.f_135035_);
    
    // 技能相关变量
    private int skillTickCount = 0; // 技能进行计时
    /**
     * Skill cycle without interruptions: the cooldown counts 2400 down to 0 while not casting, the
     * skill starts on the tick it reaches 0, then runs 200 ticks, so one cast begins roughly every
     * 2600 ticks.
     */
    private static final int SKILL_DURATION = 200; // 技能持续时间：10秒 = 200 ticks
    private static final int SKILL_COOLDOWN = 2400; // 技能冷却：2分钟 = 2400 ticks
    /**
     * Starting at 2400 means a fresh entity cannot cast at once, and finishAppear sets the same
     * value again, so the first cast comes 2400 ticks after the appearance ends.
     */
    private int skillCooldown = SKILL_COOLDOWN; // 技能冷却计时（初始不能放技能）
    /**
     * Guards spawnSkillEffect so the spawn happens once per cast; cleared again by startSkill and
     * finishSkill.
     */
    private boolean effectTriggered = false; // 技能效果是否已经触发
    
    // 攻击相关变量
    private int attackTickCount = 0;
    /**
     * Attack timeline: grab check at tick 10, hits on ticks 12, 15 … 48 (13 hits of 2.0, 26 damage
     * at most), release at tick 50, end at tick 60.
     */
    private static final int ATTACK_DURATION = 60; // 攻击持续时间：3秒 = 60 ticks
    private static final int ATTACK_COOLDOWN = 10; // 攻击冷却：0.5秒 = 10 ticks
    /**
     * Counts down only while not attacking; when it is 0 and no skill is running, the tick tries
     * to start an attack on the current target.
     */
    private int attackCooldown = 0; // 攻击冷却计时
    private boolean attackGrabbed = false;
    /**
     * Set by startAttack and cleared by both finish methods; tickAttack and the grab logic read
     * only this field, not the mob's current target.
     */
    private LivingEntity attackTarget = null;
    private static final double GRAB_RANGE = 9.0; // 抓取距离：3格 = 9.0 格距离的平方
    
    // 出生动画相关变量
    private int appearTickCount = 0;
    /**
     * Also the base for getAppearRemainingSeconds, e.g. after 65 ticks it reports (165 − 65) / 20
     * = 5.0 seconds.
     */
    private static final int APPEAR_DURATION = 165; // 出生动画时长：8.25秒 = 165 ticks
    
    // 召唤者相关变量（用于生物头的召唤物）
    private UUID summonerUUID = null; // 召唤者UUID（用于NBT保存和查找）
    /**
     * Reused only while m_6084_ still returns true for it; otherwise getSummoner looks the entity
     * up again by summonerUUID.
     */
    private transient NeonHeadEntity summonerCache = null; // 召唤者缓存（仅服务端使用）
    /**
     * Saved under NBT_HAS_APPEARED; once true, loading and onAddedToWorld no longer start the
     * appearance phase.
     */
    private boolean hasAppeared = false; // 是否已经出现动画完成（用于确保只执行一次）
    
    // NBT 标签
    private static final String NBT_HAS_APPEARED = "HasAppeared";
    /**
     * Only the two cooldowns are saved; the skill, attack and appearance tick counters are not, so
     * an interrupted phase does not resume from its saved point.
     */
    private static final String NBT_SKILL_COOLDOWN = "SkillCooldown";
    private static final String NBT_ATTACK_COOLDOWN = "AttackCooldown";
    /**
     * Written only when summonerUUID is non-null; on reading, an absent key leaves the UUID null.
     */
    private static final String NBT_SUMMONER_UUID = "SummonerUUID";
    
    public NeonGeneAssemblyEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false;
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        // Values are set in order on one builder, so the later f_22277_ entry replaces the earlier
        // one and 32.0 is what remains.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 355.0D)
                .m_22268_(Attributes.f_22279_, 0.0D) // 移动速度为0
                .m_22268_(Attributes.f_22277_, 0.0D)
                .m_22268_(Attributes.f_22284_, 3.0D)
                .m_22268_(Attributes.f_22285_, 1.0D)
                .m_22268_(Attributes.f_22277_, 32.0D) // 覆盖上面的追踪范围
                .m_22268_(Attributes.f_22278_, 1.0D);
    }
    
    @Override
    protected void m_8097_() {
        // Gives every synced accessor its default after the parent's own entries are defined;
        // IS_APPEARING starts false so the appearance begins only through startAppear or through
        // loading an entity that has not appeared yet.
        super.m_8097_();
        this.f_19804_.m_135372_(IS_CASTING_SKILL, false);
        this.f_19804_.m_135372_(LOCKED_Y_ROT, 0.0F);
        this.f_19804_.m_135372_(LOCKED_X_ROT, 0.0F);
        this.f_19804_.m_135372_(IS_ATTACKING, false);
        this.f_19804_.m_135372_(IS_APPEARING, false); // 初始为false，只有在真正生成时才设为true
    }
    
    /**
     * Left empty so nothing acts during the appearance phase; registerGoalsAfterAppear adds the
     * goals from finishAppear or when a saved entity that already appeared is read.
     */
    @Override
    protected void m_8099_() {
        // 不注册任何AI，完全由技能和攻击计时器控制
        // 出生动画期间不会执行任何目标，只有在动画结束后才会通过registerGoalsAfterAppear()注册逻辑
    }
    
    /**
     * 在出生动画完成后注册逻辑
     */
    private void registerGoalsAfterAppear() {
        // 注册一些基础目标：浮动、看向玩家等
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Priorities run 0 to 2; none of the three goals chooses or attacks a target, so the
        // attack still comes only from the grab timer in the tick.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
        
        // 注意：不添加任何基于目标的攻击目标，攻击只由抓取计时逻辑触发
    }
    
    /**
     * 设置召唤者（供外部调用）
     */
    public void setSummoner(NeonHeadEntity summoner) {
        // Keeps cache and UUID consistent: a non-null summoner sets both, null clears both.
        this.summonerCache = summoner;
        if (summoner != null) {
            this.summonerUUID = summoner.m_20148_();
        } else {
            this.summonerUUID = null;
        }
    }
    
    /**
     * 通过UUID设置召唤者
     */
    public void setSummonerUUID(UUID uuid) {
        this.summonerUUID = uuid;
        // Dropping the cache forces the next getSummoner call to resolve the new UUID instead of
        // returning a stale entity.
        this.summonerCache = null; // 清除缓存，下次getSummoner时重新查找
    }
    
    /**
     * 获取召唤者UUID
     */
    public UUID getSummonerUUID() {
        return summonerUUID;
    }
    
    /**
     * 获取召唤者实体（如果存在，仅服务端可用）
     * 客户端需要通过UUID查找
     */
    public NeonHeadEntity getSummoner() {
        // Resolution order: no UUID gives null, a live cached entity is returned directly, the
        // client side gives null, otherwise the server level is searched by UUID.
        if (this.summonerUUID == null) {
            return null;
        }
        
        // 优先使用缓存（服务端）
        if (this.summonerCache != null && this.summonerCache.m_6084_()) {
            return this.summonerCache;
        }
        
        // 服务端：通过UUID查找
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            // 客户端无法直接访问ServerLevel，返回null
            return null;
        }
        
        // An entity found under the UUID that is not a NeonHeadEntity yields null and leaves the
        // cache untouched.
        Entity entity = serverLevel.m_8791_(this.summonerUUID);
        if (entity instanceof NeonHeadEntity head) {
            this.summonerCache = head;
            return head;
        }
        
        return null;
    }
    
    /**
     * 检查召唤者是否存在且仍然存活
     */
    public boolean hasSummoner() {
        // Rechecks m_6084_ because the server lookup can return an entity without testing it,
        // unlike the cache path.
        NeonHeadEntity summoner = this.getSummoner();
        return summoner != null && summoner.m_6084_();
    }
    
    /**
     * 保存附加数据到NBT
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        // Parent data is written first, then the appeared flag and both cooldowns.
        super.m_7380_(compound);
        compound.m_128379_(NBT_HAS_APPEARED, hasAppeared);
        compound.m_128405_(NBT_SKILL_COOLDOWN, skillCooldown);
        compound.m_128405_(NBT_ATTACK_COOLDOWN, attackCooldown);
        // 保存召唤者UUID
        if (summonerUUID != null) {
            compound.m_128365_(NBT_SUMMONER_UUID, NbtUtils.m_129226_(summonerUUID));
        }
    }
    
    @Override
    public void m_7378_(CompoundTag compound) {
        // Parent data is read before the fields, and the synced flags are set here so the state is
        // correct before the first tick.
        super.m_7378_(compound);
        this.hasAppeared = compound.m_128471_(NBT_HAS_APPEARED);
        this.skillCooldown = compound.m_128451_(NBT_SKILL_COOLDOWN);
        this.attackCooldown = compound.m_128451_(NBT_ATTACK_COOLDOWN);
        
        // 读取召唤者UUID
        if (compound.m_128425_(NBT_SUMMONER_UUID, 11)) {
            this.summonerUUID = NbtUtils.m_129233_(compound.m_128423_(NBT_SUMMONER_UUID));
        } else {
            this.summonerUUID = null;
        }
        this.summonerCache = null; // 清除缓存，下次getSummoner时重新查找
        
        // 根据是否已经出现过，设置正确的动画状态
        if (this.hasAppeared) {
            // 如果已经出现过动画完成，阻止播放出现动画并注册目标
            this.f_19804_.m_135381_(IS_APPEARING, false);
            // A saved entity starts with no goals, because m_8099_ registers none, so they are
            // added here for entities that already finished appearing.
            this.registerGoalsAfterAppear();
        } else {
            // 如果还没出现动画完成，设置播放出现动画状态
            this.f_19804_.m_135381_(IS_APPEARING, true);
            // The appearance restarts from tick 0, since the counter is not saved; an entity saved
            // halfway through plays the full 165 ticks again.
            this.appearTickCount = 0;
            // 确保表现期间锁住方向，避免读取时不同步
            float currentYRot = this.f_20883_;
            this.f_19804_.m_135381_(LOCKED_Y_ROT, currentYRot);
            this.f_19804_.m_135381_(LOCKED_X_ROT, this.m_146909_());
        }
    }
    
    /**
     * 注册动画控制器
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The argument 5 is the transition time in ticks that GeckoLib uses when switching between
        // clips.
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            // 优先级：出现动画 > 攻击动画 > 技能动画 > 待机动画
            if (this.f_19804_.m_135370_(IS_APPEARING)) {
                state.setAnimation(APPEAR_ANIMATION);
            } else if (this.f_19804_.m_135370_(IS_ATTACKING)) {
                state.setAnimation(ATTACK_ANIMATION);
            } else if (this.f_19804_.m_135370_(IS_CASTING_SKILL)) {
                state.setAnimation(SKILL_ANIMATION);
            } else {
                state.setAnimation(IDLE_ANIMATION);
            }
            return PlayState.CONTINUE;
        }));
    }
    
    /**
     * 获取动画实例缓存
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Client side only re-applies the synced locked yaw; all timers and counters advance on
        // the server, so the rest of the method never runs here.
        if (this.m_9236_().f_46443_) {
            // 客户端：处理所有锁定状态（技能/出生/攻击）
            if (this.f_19804_.m_135370_(IS_CASTING_SKILL) || this.f_19804_.m_135370_(IS_APPEARING) || this.f_19804_.m_135370_(IS_ATTACKING)) {
                float lockedYRot = this.f_19804_.m_135370_(LOCKED_Y_ROT);
                // Setting rotation, body yaw and head yaw together keeps the rendered body and
                // head from drifting apart while a phase is locked.
                this.m_146922_(lockedYRot);
                this.f_20883_ = lockedYRot;
                this.f_20885_ = lockedYRot;
            }
            return;
        }
        
        // 以下代码只在服务端执行
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        
        // 如果召唤者已经不存在，清除召唤者状态
        if (this.summonerUUID != null) {
            // A failed lookup keeps the link, since the summoner may not be loaded yet. Only a
            // summoner that is found and no longer alive clears it.
            NeonHeadEntity summoner = this.getSummoner();
            if (summoner != null && !summoner.m_6084_()) {
                // 召唤者已被移除，清理状态
                this.summonerUUID = null;
                this.summonerCache = null;
            }
        }
        
        // 如果在表现期间，锁住方向并跳过所有逻辑
        if (this.f_19804_.m_135370_(IS_APPEARING)) {
            // Returning early below means both cooldowns are frozen during the appearance, e.g.
            // attackCooldown stays where it was until finishAppear sets it to 0.
            appearTickCount++;
            // 锁住方向
            float lockedYRot = this.f_19804_.m_135370_(LOCKED_Y_ROT);
            this.f_20883_ = lockedYRot;
            this.f_20885_ = lockedYRot;
            
            // 检查表现是否完成
            if (appearTickCount >= APPEAR_DURATION) {
                // On tick 165 finishAppear clears the flag, so from the next tick attack and skill
                // logic run.
                finishAppear();
            }
            return; // 表现期间不执行任何其他逻辑
        }
        
        // 更新攻击计时器
        if (this.f_19804_.m_135370_(IS_ATTACKING)) {
            // The attack branch runs before the skill branch, so if both cooldowns reach 0 on the
            // same tick the attack starts first and the skill check then sees IS_ATTACKING and
            // waits.
            tickAttack();
        } else {
            // 攻击冷却倒计时（非攻击状态时）
            if (attackCooldown > 0) {
                // The decrement and the zero check happen in the same tick, so after finishAttack
                // sets 10 the next attempt comes exactly 10 non-attacking ticks later.
                attackCooldown--;
            }
            // 攻击冷却归零时，主动尝试攻击当前目标
            if (attackCooldown == 0 && !this.f_19804_.m_135370_(IS_CASTING_SKILL)) {
                // 检查当前目标是否在抓取范围内
                LivingEntity target = this.m_5448_();
                // The target comes from m_5448_; within this class it is set only by the damage
                // handler, so an attack follows being hit by something within grab range.
                if (target != null && target.m_6084_() && this.m_20280_(target) <= GRAB_RANGE) {
                    startAttack(target);
                }
            }
        }
        
        // 更新技能计时器
        if (this.f_19804_.m_135370_(IS_CASTING_SKILL)) {
            // Yaw is forced again on every casting tick, not only at the start, so other code that
            // turns the body during the cast is overridden.
            skillTickCount++;
            // 更新RotState（确保yBodyRot和yHeadRot保持同步）
            // 这确保了即使有其他系统尝试修改方向，我们也能保持锁定状态
            float lockedYRot = this.f_19804_.m_135370_(LOCKED_Y_ROT);
            this.f_20885_ = lockedYRot;
            this.f_20883_ = lockedYRot;
            
            // 技能结束时触发效果（只触发一次）
            if (skillTickCount >= SKILL_DURATION && !effectTriggered) {
                // The effect and finishSkill both fire on tick 200, so the spawn happens in the
                // last tick of the cast.
                spawnSkillEffect(serverLevel);
                effectTriggered = true;
            }
            
            // 检查技能是否结束
            if (skillTickCount >= SKILL_DURATION) {
                finishSkill();
            }
        } else {
            // 冷却倒计时（非技能状态时）
            if (skillCooldown > 0) {
                // When the cooldown is 0 but an attack is running, it stays 0 and startSkill is
                // retried each tick until the attack ends.
                skillCooldown--;
            }
            
            // 冷却结束后自动释放技能
            // 只有在不攻击时才施放技能（攻击和技能互斥）
            if (skillCooldown == 0 && !this.f_19804_.m_135370_(IS_ATTACKING)) {
                startSkill();
            }
        }
    }
    
    /**
     * 开始出现动画
     */
    private void startAppear() {
        // Runs only on the server; the client learns of the phase through the synced IS_APPEARING
        // flag.
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 如果已经出现过动画完成，不再播放
        if (hasAppeared) {
            return;
        }
        
        // Sets the same state that m_7378_ sets for an entity that has not appeared, so loaded and
        // freshly spawned entities enter the phase identically.
        this.f_19804_.m_135381_(IS_APPEARING, true);
        this.appearTickCount = 0;
        
        // 锁住当前方向
        float currentYRot = this.f_20883_;
        this.f_19804_.m_135381_(LOCKED_Y_ROT, currentYRot);
        this.f_19804_.m_135381_(LOCKED_X_ROT, this.m_146909_());
        
        // 清除所有目标和攻击
        this.f_21345_.m_148105_().clear();
        this.f_21346_.m_148105_().clear();
        
        // 无敌状态（在hurt中处理）
        this.f_19802_ = 20; // 短暂无敌时间
    }
    
    /**
     * 完成出现动画
     */
    private void finishAppear() {
        // Order matters: hasAppeared must be true before the next save so a reloaded entity skips
        // the phase, and goals are registered only once the flag is cleared.
        this.f_19804_.m_135381_(IS_APPEARING, false);
        this.appearTickCount = 0;
        this.hasAppeared = true; // 标记已经出现过
        registerGoalsAfterAppear();
        this.f_19802_ = 0;
        
        // 出现动画结束后，开始技能和攻击的计时
        this.skillCooldown = SKILL_COOLDOWN; // 技能冷却开始计时（2分钟后首次施放）
        // A zero attack cooldown means the very next tick can grab a target already within range.
        this.attackCooldown = 0; // 攻击冷却已完成，下次直接攻击（由tick中的逻辑触发）
    }
    
    @Override
    public void onAddedToWorld() {
        // When a saved entity is read before being added, m_7378_ has already set IS_APPEARING or
        // hasAppeared, so this check stops startAppear from running a second time and clearing the
        // goals just registered.
        super.onAddedToWorld();
        // 仅在真正生成实体时播放出现动画（不是加载数据时）
        // hasAppeared为false表示从未完成过出现动画，需要播放
        if (!hasAppeared && !this.f_19804_.m_135370_(IS_APPEARING)) {
            // 触发出现动画（在onAddedToWorld中，说明是真正生成的实体）
            startAppear();
        }
    }
    
    /**
     * 检查是否正在出现
     */
    public boolean isAppearing() {
        return this.f_19804_.m_135370_(IS_APPEARING);
    }
    
    /**
     * 获取出现动画剩余时间（秒）
     */
    public float getAppearRemainingSeconds() {
        if (!isAppearing()) {
            return 0.0f;
        }
        // Uses the server-side counter; on the client appearTickCount stays 0, so the value there
        // is always the full 165 / 20 = 8.25 seconds while the flag is set.
        return (APPEAR_DURATION - appearTickCount) / 20.0f;
    }
    
    /**
     * 检查是否已经出现过（动画完成过）
     */
    public boolean hasAppeared() {
        return hasAppeared;
    }
    
    /**
     * 更新攻击计时器
     */
    private void tickAttack() {
        // The tick counter is advanced first, so the first call sees 1 and the grab check lands on
        // the tenth call.
        attackTickCount++;
        
        // 每次攻击tick都更新目标视角：实时跟随并转向目标
        if (attackTarget != null && attackTarget.m_6084_()) {
            double dx = attackTarget.m_20185_() - this.m_20185_();
            double dz = attackTarget.m_20189_() - this.m_20189_();
            // Yaw from the horizontal offset: a target straight along +z (dx 0, dz 5) gives atan2
            // = 90°, so yaw 0; a target along +x gives 0° − 90 = −90.
            float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            this.m_146922_(targetYaw);
            this.f_20885_ = targetYaw;
            this.f_20883_ = targetYaw;
            // Writing the synced lock every tick lets the client follow the turning body through
            // the data-change hook.
            this.f_19804_.m_135381_(LOCKED_Y_ROT, targetYaw);
        }
        
        // The grab is tested once; if it fails, finishAttackEarly ends the attack, so reaching
        // later ticks implies the grab succeeded.
        if (attackTickCount == 10 && !attackGrabbed) {
            // 攻击第10 tick时检查目标，尝试抓取
            tryGrabTarget();
        }
        
        if (attackGrabbed && attackTarget != null && attackTarget.m_6084_()) {
            // 如果距离过远立即终止攻击（避免持续拖曳）
            if (this.m_20280_(attackTarget) > GRAB_RANGE) {
                finishAttackEarly();
                return;
            }
            // 维持抓取：将目标牵引到自身前方2格（视线方向）
            // 锚点为身体中部下移1格处，再沿视线前推2格
            Vec3 centerPos = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5 - 1.0, 0.0);
            Vec3 forward = Vec3.m_82498_(0.0F, this.f_20883_);
            Vec3 targetPos = centerPos.m_82549_(forward.m_82490_(2.0));
            
            // 传送目标到指定位置
            // 如果是玩家，通过网络连接传送以确保客户端同步
            if (attackTarget instanceof ServerPlayer serverPlayer) {
                // Players are moved through their connection with their own yaw and pitch kept,
                // while other entities just get a new position.
                serverPlayer.f_8906_.m_9774_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, 
                        attackTarget.m_146908_(), attackTarget.m_146909_());
            } else {
                // 非玩家实体直接设置位置
                attackTarget.m_6034_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
            }
            attackTarget.m_20256_(Vec3.f_82478_);
            
            // 每3 ticks造成一次伤害（2点伤害 = 1颗心）
            if (attackTickCount >= 10 && attackTickCount <= 50 && attackTickCount % 3 == 0) {
                // 重置伤害无敌时间，确保不会阻挡伤害
                attackTarget.f_19802_ = 0;
                // 造成伤害
                attackTarget.m_6469_(this.m_269291_().m_269333_(this), 2.0F);
                // 检查目标是否死亡
                if (!attackTarget.m_6084_()) {
                    // 目标死亡，终止攻击
                    finishAttackEarly();
                    // Returning here skips applyRandomEffect and the release, since
                    // finishAttackEarly has already cleared attackTarget.
                    return;
                }
                // 施加随机药水效果
                applyRandomEffect(attackTarget);
            }
            
            // 在攻击持续时间结束前10 tick释放目标
            if (attackTickCount == ATTACK_DURATION - 10) {
                // Release at tick 50; with attackGrabbed false the hold block is skipped for ticks
                // 51–59, and the attack still ends at 60.
                releaseGrabbedTarget();
            }
        }
        
        // 检查攻击是否结束
        if (attackTickCount >= ATTACK_DURATION) {
            // Sets the 10-tick attack cooldown; skill cooldown is not touched.
            finishAttack();
        }
    }
    
    /**
     * 施加随机药水效果
     */
    private static final MobEffect[] EFFECTS = {
            MobEffects.f_19597_,
            MobEffects.f_19614_,
            MobEffects.f_19613_,
            MobEffects.f_19599_,
            MobEffects.f_19610_,
            MobEffects.f_19604_,
            MobEffects.f_19615_,
            MobEffects.f_19612_,
            MobEffects.f_216964_
    };
    
    /**
     * Each call picks one effect; e.g. an existing effect with 40 ticks and amplifier 1 becomes
     * either 100 ticks at amplifier 1 or 40 ticks at amplifier 2, and an absent effect is added at
     * 100 ticks, amplifier 0.
     */
    private void applyRandomEffect(LivingEntity target) {
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 获取随机效果
        MobEffect randomEffect = EFFECTS[this.f_19796_.m_188503_(EFFECTS.length)];
        
        // 检查目标是否身上已有这个效果
        MobEffectInstance existingEffect = target.m_21124_(randomEffect);
        
        if (existingEffect != null) {
            // 概率判断：延长持续时间还是提高等级（附加状态）
            // 50% 概率延长持续时间，50% 概率提高等级
            if (this.f_19796_.m_188501_() < 0.5f) {
                // 延长持续时间：在原有基础上 +60 ticks（3秒）
                int newDuration = existingEffect.m_19557_() + 60;
                target.m_7292_(new MobEffectInstance(
                        randomEffect,
                        newDuration,
                        existingEffect.m_19564_(),
                        existingEffect.m_19571_(),
                        existingEffect.m_19572_()
                ));
            } else {
                // 提高药水等级：等级+1
                int newAmplifier = existingEffect.m_19564_() + 1;
                target.m_7292_(new MobEffectInstance(
                        randomEffect,
                        existingEffect.m_19557_(),
                        newAmplifier,
                        existingEffect.m_19571_(),
                        existingEffect.m_19572_()
                ));
            }
        } else {
            // 没有该效果：随机添加这个效果
            // 持续时间100 tick = 5秒，肉眼可见（不设置ambient，保持visible）
            target.m_7292_(new MobEffectInstance(
                    randomEffect,
                    100, // 5秒 = 100 tick
                    0    // 等级0
            ));
        }
    }
    
    /**
     * 释放被抓取的目标（攻击结束前调用）
     */
    private void releaseGrabbedTarget() {
        // Called once per attack at tick 50 from tickAttack.
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        if (attackTarget != null && attackTarget.m_6084_()) {
            // 给被抓取的目标一个轻微的推力，避免突兀地终止移动
            Vec3 knockback = Vec3.m_82498_(0.0F, this.f_20883_).m_82490_(0.5);
            attackTarget.m_20334_(knockback.f_82479_, 0.2, knockback.f_82481_);
            attackGrabbed = false;
        }
    }
    
    /**
     * 开始攻击
     */
    private void startAttack(LivingEntity target) {
        // Called from the tick only when attackCooldown is 0 and no skill runs; the flag checks
        // below repeat that guard for any other caller.
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 检查是否已经在攻击或技能中
        if (this.f_19804_.m_135370_(IS_ATTACKING) || this.f_19804_.m_135370_(IS_CASTING_SKILL)) {
            return;
        }
        
        this.f_19804_.m_135381_(IS_ATTACKING, true);
        this.attackTickCount = 0;
        this.attackGrabbed = false;
        // attackGrabbed starts false so tickAttack holds and damages nothing until tryGrabTarget
        // succeeds at tick 10.
        this.attackTarget = target;
        
        // 立即转向目标
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Same yaw formula as tickAttack, so the body faces the target on the first tick before
        // the lock is written.
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        this.m_146922_(targetYaw);
        this.f_20883_ = targetYaw;
        this.f_20885_ = targetYaw;
        
        // 锁住方向（防止攻击过程中改变）
        this.f_19804_.m_135381_(LOCKED_Y_ROT, targetYaw);
        this.f_19804_.m_135381_(LOCKED_X_ROT, this.m_146909_());
    }
    
    /**
     * 尝试抓取目标（攻击第10 tick时调用）
     * 检查目标是否在3格内，如果在则开始抓取
     */
    private void tryGrabTarget() {
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 如果目标已丢失或距离过远，终止攻击
        if (attackTarget != null && attackTarget.m_6084_() && this.m_20280_(attackTarget) <= GRAB_RANGE) {
            // 目标在3格内，开始抓取
            attackGrabbed = true;
            // attackTarget 已经在 startAttack 中设置
        } else {
            // 目标不存在或超出范围，立即终止攻击
            finishAttackEarly();
        }
    }
    
    /**
     * 完成攻击（正常结束）
     */
    private void finishAttack() {
        // Resets everything startAttack set and starts the 10-tick cooldown that the tick counts
        // down while not attacking.
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        this.attackTickCount = 0;
        this.attackGrabbed = false;
        this.attackTarget = null;
        this.attackCooldown = ATTACK_COOLDOWN; // 重置冷却
    }
    
    /**
     * 提前完成攻击（立即终止攻击，不设置超长冷却）
     */
    private void finishAttackEarly() {
        if (attackTarget != null && attackTarget.m_6084_()) {
        }
        
        // Clears the same fields as finishAttack, so an aborted grab also waits ATTACK_COOLDOWN
        // ticks before the next try.
        this.f_19804_.m_135381_(IS_ATTACKING, false);
        this.attackTickCount = 0;
        this.attackGrabbed = false;
        this.attackTarget = null;
        this.attackCooldown = ATTACK_COOLDOWN; // 重置冷却，10 tick后再次尝试
    }
    
    /**
     * 开始技能
     */
    private void startSkill() {
        // Called from the tick once skillCooldown is 0 and no attack is active.
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // 检查是否已经在攻击或技能中
        if (this.f_19804_.m_135370_(IS_CASTING_SKILL) || this.f_19804_.m_135370_(IS_ATTACKING)) {
            return;
        }
        
        // 记录技能释放时的方向
        float currentYRot = this.f_20883_;
        float currentXRot = this.m_146909_();
        
        this.f_19804_.m_135381_(IS_CASTING_SKILL, true);
        this.f_19804_.m_135381_(LOCKED_Y_ROT, currentYRot);
        this.f_19804_.m_135381_(LOCKED_X_ROT, currentXRot);
        this.skillTickCount = 0;
        this.effectTriggered = false;
        
        // 更新实体朝向
        this.f_20885_ = currentYRot;
        this.f_20883_ = currentYRot;
    }
    
    /**
     * 完成技能
     */
    private void finishSkill() {
        // Resets the cooldown to 2400, which starts counting on the next tick.
        this.f_19804_.m_135381_(IS_CASTING_SKILL, false);
        this.skillTickCount = 0;
        this.effectTriggered = false;
        this.skillCooldown = SKILL_COOLDOWN; // 重置技能冷却计时
    }
    
    /**
     * 生成技能效果（两种情况随机选择）
     */
    private void spawnSkillEffect(ServerLevel serverLevel) {
        // 获取锁定的方向
        float lockedYRot = this.f_19804_.m_135370_(LOCKED_Y_ROT);
        
        // 计算视线前方2格的位置（根据锁定方向计算）
        Vec3 forward = Vec3.m_82498_(0.0F, lockedYRot);
        Vec3 spawnPos = this.m_20182_().m_82549_(forward.m_82490_(2.0));
        // Only horizontal offset is kept; the Y coordinate is replaced by the entity's own.
        spawnPos = new Vec3(spawnPos.f_82479_, this.m_20186_(), spawnPos.f_82481_); // 保持高度
        
        // 生成粒子效果
        for (int i = 0; i < 50; i++) {
            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 2.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;
            serverLevel.m_8767_(ParticleTypes.f_123813_,
                    spawnPos.f_82479_ + offsetX, spawnPos.f_82480_ + offsetY, spawnPos.f_82481_ + offsetZ,
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        
        // 随机选择生成情况（70% 生成交互体，30% 生成融合体）
        if (this.f_19796_.m_188501_() < 0.7f) {
            // 情况1：生成交互体（70%概率）
            spawnNeonWorldCallEntity(serverLevel, spawnPos);
        } else {
            // 情况2：生成融合体（30%概率）
            spawnNeonCombineEntity(serverLevel, spawnPos);
        }
    }
    
    /**
     * 生成随机交互体（从 neon_world_call 标签中随机选择）
     */
    private void spawnNeonWorldCallEntity(ServerLevel serverLevel, Vec3 spawnPos) {
        // 从标签中随机选择实体类型
        TagKey<EntityType<?>> tagKey = TagKey.m_203882_(
                ForgeRegistries.ENTITY_TYPES.getRegistryKey(),
                new ResourceLocation("lwwwwmod", "neon_world_call")
        );
        
        ITag<EntityType<?>> tag = 
                ForgeRegistries.ENTITY_TYPES.tags().getTag(tagKey);
        
        if (tag == null || tag.isEmpty()) {
            return;
        }
        
        // 将标签转换为列表并随机选择
        List<EntityType<?>> entityTypes = tag.stream()
                .filter(entityType -> entityType != null)
                .collect(Collectors.toList());
        
        if (entityTypes.isEmpty()) {
            return;
        }
        
        // Uniform pick over the non-null entries of the tag, e.g. with 4 types each is chosen with
        // chance 1/4.
        EntityType<?> selectedType = entityTypes.get(this.f_19796_.m_188503_(entityTypes.size()));
        
        // 生成实体
        Entity spawnedEntity = selectedType.m_20615_(serverLevel);
        if (spawnedEntity != null) {
            spawnedEntity.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            // 添加标签
            spawnedEntity.m_20049_("neon_world_call");
            serverLevel.m_7967_(spawnedEntity);
            
            // 如果实体是 LivingEntity，增加霓虹亲和度并施加霓虹净化药水
            if (spawnedEntity instanceof LivingEntity livingEntity) {
                // 增加 +1 霓虹亲和度（基础值）
                Attribute affinityAttribute = NeonAffinityAttribute.NEON_AFFINITY.get();
                // Only the base value changes, and only when the spawned entity has the attribute;
                // e.g. a base of 0.0 becomes 1.0.
                if (livingEntity.m_21204_().m_22171_(affinityAttribute)) {
                    AttributeInstance affinityInstance = livingEntity.m_21051_(affinityAttribute);
                    if (affinityInstance != null) {
                        double currentAffinity = affinityInstance.m_22115_();
                        affinityInstance.m_22100_(currentAffinity + 1.0D);
                    }
                }
                
                // 施加霓虹净化药水（持续时间为无限）
                livingEntity.m_7292_(new MobEffectInstance(
                        EffectInit.NEON_CLEANSE.get(),
                        -1,    // 无限持续
                        0,     // 等级0
                        false, // ambient - 不是环境效果
                        true   // visible - 可见
                ));
            }
        }
    }
    
    /**
     * 生成随机融合体（从 neon_combine 标签中随机选择）
     */
    private void spawnNeonCombineEntity(ServerLevel serverLevel, Vec3 spawnPos) {
        // 从标签中随机选择实体类型
        TagKey<EntityType<?>> tagKey = TagKey.m_203882_(
                ForgeRegistries.ENTITY_TYPES.getRegistryKey(),
                new ResourceLocation("lwwwwmod", "neon_combine")
        );
        
        ITag<EntityType<?>> tag = 
                ForgeRegistries.ENTITY_TYPES.tags().getTag(tagKey);
        
        if (tag == null || tag.isEmpty()) {
            return;
        }
        
        // 将标签转换为列表并随机选择
        List<EntityType<?>> entityTypes = tag.stream()
                .filter(entityType -> entityType != null)
                .collect(Collectors.toList());
        
        if (entityTypes.isEmpty()) {
            return;
        }
        
        EntityType<?> selectedType = entityTypes.get(this.f_19796_.m_188503_(entityTypes.size()));
        
        // 生成实体
        Entity spawnedEntity = selectedType.m_20615_(serverLevel);
        if (spawnedEntity != null) {
            spawnedEntity.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            
            // 通过标签标记实体属于融合体
            spawnedEntity.m_20049_("neon_combine");
            
            serverLevel.m_7967_(spawnedEntity);
        }
    }
    
    @Override
    public void m_8107_() {
        // The yaw is applied after the parent's own update so that anything the parent turned
        // during the cast is overwritten again.
        super.m_8107_();
        
        // 如果正在施放技能，强制保持锁定的朝向（防止任何其他逻辑修改方向）
        if (this.f_19804_.m_135370_(IS_CASTING_SKILL)) {
            float lockedYRot = this.f_19804_.m_135370_(LOCKED_Y_ROT);
            this.f_20885_ = lockedYRot;
            this.f_20883_ = lockedYRot;
        }
    }
    
    /**
     * Returning false here and leaving m_6138_ empty keeps the entity in place through collisions,
     * matching its zero movement speed.
     */
    @Override
    public boolean m_6094_() {
        // 不可被推动
        return false;
    }
    
    @Override
    protected void m_6138_() {
        // 不推动其他实体
    }
    
    @Override
    public boolean shouldRiderSit() {
        return false;
    }
    
    /**
     * Left empty so any passenger gets no position update from this entity.
     */
    @Override
    public void m_19956_(Entity passenger, Entity.MoveFunction callback) {
        // 不允许乘客
    }
    
    /**
     * 检查是否正在施法
     */
    public boolean isCastingSkill() {
        return this.f_19804_.m_135370_(IS_CASTING_SKILL);
    }
    
    /**
     * 获取技能剩余时间（秒）
     */
    public float getSkillRemainingSeconds() {
        // Example: after 50 casting ticks, (200 − 50) / 20 = 7.5 seconds; skillTickCount advances
        // only on the server.
        if (!isCastingSkill()) {
            return 0.0f;
        }
        return (SKILL_DURATION - skillTickCount) / 20.0f;
    }
    
    /**
     * 获取技能冷却剩余时间（秒）
     */
    public float getCooldownRemainingSeconds() {
        // Full cooldown reads 2400 / 20 = 120 seconds; like the other counters it changes only in
        // the server branch of the tick.
        return skillCooldown / 20.0f;
    }
    
    /**
     * 获取技能是否在冷却中
     */
    public boolean isOnCooldown() {
        return skillCooldown > 0;
    }
    
    /**
     * 获取是否正在攻击
     */
    public boolean isAttacking() {
        return this.f_19804_.m_135370_(IS_ATTACKING);
    }
    
    /**
     * Returning false for any player distance keeps the entity in the world regardless of how far
     * players are.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // 出现后不消失
        return false;
    }
    
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Whenever LOCKED_Y_ROT is reported changed, the new yaw is copied at once rather than
        // waiting for the next tick.
        super.m_7350_(key);
        
        // 客户端：同步方向数据时，客户端也需要应用锁定的方向
        if (LOCKED_Y_ROT.equals(key)) {
            float lockedYRot = this.f_19804_.m_135370_(LOCKED_Y_ROT);
            this.m_146922_(lockedYRot);
            this.f_20883_ = lockedYRot;
            this.f_20885_ = lockedYRot;
        }
    }
    
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 出现动画期间完全无敌
        if (this.f_19804_.m_135370_(IS_APPEARING)) {
            return false;
        }
        
        // 记录受击前是否处于攻击或技能施放状态
        boolean isAttacking = this.f_19804_.m_135370_(IS_ATTACKING);
        boolean isCasting = this.f_19804_.m_135370_(IS_CASTING_SKILL);
        
        // 先执行伤害逻辑（扣除生命值），保存结果
        boolean result = super.m_6469_(source, amount);
        
        // 如果受到伤害且不在攻击或技能期间，则更新仇恨目标
        if (result && !isAttacking && !isCasting) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity livingAttacker) {
                // 如果攻击者已死亡，不设定仇恨
                if (!livingAttacker.m_6084_()) {
                    return result;
                }
                // 如果攻击者是自己，不设定仇恨
                if (livingAttacker == this) {
                    return result;
                }
                
                // 检查攻击者是否比当前目标更近
                LivingEntity currentTarget = this.m_5448_();
                // Closer attacker wins: e.g. current target at squared distance 25 and attacker at
                // 16 switches the target, while an attacker at 36 leaves it unchanged.
                if (currentTarget != null && currentTarget.m_6084_()) {
                    double currentDistance = this.m_20280_(currentTarget);
                    double newDistance = this.m_20280_(livingAttacker);
                    if (newDistance < currentDistance) {
                        // 攻击者更近，切换目标
                        this.m_6710_(livingAttacker);
                    }
                } else {
                    // 没有目标，设置攻击者为目标
                    this.m_6710_(livingAttacker);
                }
            }
            // This branch is reached only when result is true, so returning true gives the same
            // value as result.
            return true;
        }
        
        // 如果正在攻击或施放技能，直接返回父类的伤害结果（不造成仇恨）
        return result;
    }
}
