/*
 * A stationary boss monster runs one life cycle from its tick method. After a 60-tick appearance
 * it waits for a living target, then casts a 40-tick skill that summons either two snow golems or
 * two iron golems beside that target. About 100 ticks after the cast ends it starts a 30-tick
 * disappearance, ignores damage during it, then raises neon affinity on nearby non-player mobs and
 * removes itself. Private timers and flags hold the state, and two synced booleans mirror casting
 * and disappearing so the GeckoLib controller can choose the skill and disappear clips.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 霓虹之光 Boss 实体
 */
public class NeonLightEntity extends Monster implements GeoEntity {

    /**
     * Animation state for this instance; getAnimatableInstanceCache hands the same object back
     * every time.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** 生成动画只播放一次，不循环；播完后再进入 idle 循环 */
    private boolean hasAppeared = false;
    /**
     * Counted down once per tick in m_8119_; at 20 ticks per second the appear phase lasts 3
     * seconds, after which skill casting may begin.
     */
    private int appearanceTimer = 60;

    /** 是否正在释放召唤技能 */
    private boolean isCastingSkill = false;
    /**
     * Ticks since startSkillCast; the summons fire at 10 and 30 and the cast ends at
     * SKILL_CAST_DURATION.
     */
    private int skillCastTimer = 0;
    /**
     * Nothing shown sets this back to false, so the skill runs at most once per entity.
     */
    private boolean hasSummonedGolems = false; // 召唤完成后设为true，停止技能逻辑
    private int summonTimer = 0; // 召唤后的计时器，用于消失
    /**
     * Fixed for the whole cast so both summon waves aim at the same entity even if the current
     * target changes; endSkillCast clears it.
     */
    private LivingEntity skillTarget; // 保存技能开始时的目标
    private static final int SKILL_CAST_DURATION = 40; // 2秒 * 20 ticks
    private static final int SUMMON_TO_DISAPPEAR_DELAY = 100; // 召唤后5秒消失
    private boolean isDisappearing = false; // 是否正在消失
    private int disappearanceTimer = 0; // 消失计时器
    private static final int DISAPPEARANCE_DURATION = 30; // disappear 动画持续时间（1.5秒 = 30 ticks）

    // 同步数据
    private static final EntityDataAccessor<Boolean> DATA_IS_CASTING = SynchedEntityData.m_135353_(NeonLightEntity.class,
            EntityDataSerializers.f_135035_);
    /**
     * The animation controller reads these synced values rather than only the private fields, so
     * it can show cast and disappear state.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_DISAPPEARING = SynchedEntityData.m_135353_(
            NeonLightEntity.class, EntityDataSerializers.f_135035_);

    public NeonLightEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Both synced flags start false, which puts the controller on its appear or idle branch.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_CASTING, false);
        this.f_19804_.m_135372_(DATA_IS_DISAPPEARING, false);
    }

    /**
     * Starts from the mob defaults and overrides five attributes with 50, 0, 0, 46 and 1.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22277_, 46.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Goal priorities compare low-first, so any player is chosen as target ahead of the
     * retaliation goal.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 16.0F));

        // 优先攻击任何玩家
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // 反击攻击者
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    @Override
    public void m_8119_() {
        // Order matters: disappearance returns early and blocks everything else, then come
        // appearance, head tracking, the skill, the post-summon countdown and finally dropping a
        // stale target.
        super.m_8119_();

        // 如果正在消失，处理消失逻辑并返回
        if (isDisappearing) {
            handleDisappearance();
            return;
        }

        // Example: the timer starts at 60 and falls by 1 per tick, so hasAppeared turns true on
        // the 60th tick and stays true.
        if (!hasAppeared && appearanceTimer > 0) {
            --appearanceTimer;
            if (appearanceTimer <= 0) hasAppeared = true;
        }

        // 头部更新
        updateHeadRotation();

        // 技能逻辑
        if (!hasSummonedGolems) {
            updateSkillLogic();
        }

        // 召唤完成后，5秒后消失
        if (hasSummonedGolems) {
            // The cast's final tick sets hasSummonedGolems and this also runs on that tick, so
            // summonTimer is 1 there and reaches 100 ninety-nine ticks later.
            summonTimer++;
            if (summonTimer >= SUMMON_TO_DISAPPEAR_DELAY) {
                startDisappearance();
                return; // 开始消失后直接返回，不再执行后续逻辑
            }
        }

        LivingEntity target = this.m_5448_();
        // Clearing a dead or removed target stops head tracking and skill start from using it.
        if (target != null && (!target.m_6084_() || target.m_213877_())) {
            this.m_6710_(null);
        }
    }

    /**
     * 处理消失逻辑
     */
    private void handleDisappearance() {
        // Runs every tick while disappearing; the affinity boost happens on the same tick as
        // removal, once the timer reaches 30.
        disappearanceTimer++;
        if (disappearanceTimer >= DISAPPEARANCE_DURATION) {
            // disappear 动画播放完毕，增加周围生物的霓虹亲和力，然后移除实体
            this.increaseNeonAffinityAround();
            this.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * 增加周围生物的霓虹亲和力（每个给1点）
     * 只有自身霓虹亲和力大于0才会生效，只对亲和力在 [1, 3) 区间内的生物生效
     */
    private void increaseNeonAffinityAround() {
        // 检查自身是否有霓虹亲和力属性，且大于0
        double selfAffinity = 0.0;
        // A null instance means the entity lacks the attribute, in which case selfAffinity stays 0
        // and nothing is boosted.
        if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            selfAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22115_();
        }

        // 如果自身霓虹亲和力不大于0，则不增加周围生物的亲和力
        if (selfAffinity <= 0.0) {
            return;
        }

        // 获取周围10格范围内的所有生物
        AABB searchArea = this.m_20191_().m_82400_(10.0);
        List<LivingEntity> nearbyEntities = this.m_9236_().m_45976_(LivingEntity.class, searchArea);

        for (LivingEntity entity : nearbyEntities) {
            // 跳过玩家
            if (entity instanceof Player) {
                continue;
            }

            // 检查是否有霓虹亲和力属性
            if (entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                double currentAffinity = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22115_();
                // 只有当当前亲和力在 [1, 3) 区间时才加1
                // 如果初始值为0，则不增加
                if (currentAffinity >= 1.0 && currentAffinity < 3.0) {
                    // Examples: 1.0 becomes 2.0, 2.5 becomes 3.5, while 0.0, 0.5 and 3.0 are left
                    // as they are.
                    entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(currentAffinity + 1.0);
                }
            }
        }
    }

    /**
     * 开始消失
     */
    private void startDisappearance() {
        // The timer reset makes the 30-tick count start fresh, and the synced flag switches the
        // animation to disappear.
        this.isDisappearing = true;
        this.disappearanceTimer = 0;
        this.f_19804_.m_135381_(DATA_IS_DISAPPEARING, true);
        // 设置无敌状态
        this.m_20331_(true);
    }

    /**
     * The skill target wins over the current target while casting; both paths use the same 30/30
     * rotation limits.
     */
    private void updateHeadRotation() {
        // 如果正在消失，不更新头部旋转
        if (isDisappearing) {
            return;
        }

        if (this.isCastingSkill && this.skillTarget != null && this.skillTarget.m_6084_()) {
            this.m_21563_().m_24960_(this.skillTarget, 30.0F, 30.0F);
            return;
        }
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }
    }

    /**
     * Runs only until golems have been summoned; m_8119_ stops calling it after that.
     */
    private void updateSkillLogic() {
        // 如果正在消失，不执行技能逻辑
        if (isDisappearing) {
            return;
        }

        LivingEntity target = this.m_5448_();
        // 出场动画播完且目标存活时开始施法
        if (target != null && target.m_6084_() && !this.isCastingSkill && this.hasAppeared) {
            // Guarded by !isCastingSkill, so a cast already in progress is not restarted and its
            // timer is not reset.
            this.startSkillCast(target);
        }

        // Example: the random float is below 0.7, so snow golems spawn at tick 10 and the tick-30
        // iron golem is skipped; at 0.7 or above, one iron golem spawns at +X on tick 10 and
        // another at -X on tick 30.
        if (this.isCastingSkill) {
            ++this.skillCastTimer;
            // 开始召唤
            if (this.skillCastTimer == 10) {
                // 随机选择召唤雪人或铁傀儡（都是2个）
                if (this.f_19796_.m_188501_() < 0.7F) {
                    // 70%概率召唤2个雪人
                    summonSnowGolems();
                } else {
                    // 30%概率先召唤1个铁傀儡
                    summonIronGolem(true);
                }
            }
            // 如果没有召唤雪人，再召唤第二个铁傀儡
            if (this.skillCastTimer == 30 && !this.hasSummonedSnowGolems) {
                // The flag checked just above is reset per cast in startSkillCast, so each cast
                // decides its second wave afresh.
                summonIronGolem(false);
            }
            // 技能释放完成，进入消失倒计时
            if (this.skillCastTimer >= SKILL_CAST_DURATION) {
                // endSkillCast clears skillTarget before the flags are set, and the post-summon
                // countdown starts on this same tick.
                this.endSkillCast();
                this.hasSummonedGolems = true;
                this.summonTimer = 0; // 重置计时器，开始5秒倒计时
            }
        }
    }

    /**
     * Set at the top of summonSnowGolems before any spawn check, so the snow branch never gets a
     * second iron golem even when no snow golem spawned.
     */
    private boolean hasSummonedSnowGolems = false;

    /**
     * 召唤雪人（2个）在目标两侧
     */
    private void summonSnowGolems() {
        this.hasSummonedSnowGolems = true;
        // Falls back to the current target if the cast target is gone.
        LivingEntity target = this.skillTarget != null ? this.skillTarget : this.m_5448_();
        if (target == null) return;

        // 检查NeonLight自身是否有霓虹亲和力属性
        double selfAffinity = 0.0;
        if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            selfAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22115_();
        }
        // The boss's own affinity acts as a switch: any value above 0 gives both summons affinity
        // and the effect.
        boolean shouldAddEffects = selfAffinity > 0.0;

        // 在目标两侧召唤2个雪人
        for (int i = 0; i < 2; i++) {
            // i = 0 places a golem 2 blocks toward +X and i = 1 toward -X. Example: a target at x
            // 10.3, y 64, z -5.7 gives the block (12, 66, -6).
            double offsetX = (i == 0) ? 2.0 : -2.0;
            double summonY = target.m_20186_() + 2.0; // 从头顶上方2格开始，如果不是空气会自动调整

            // 计算理想位置
            BlockPos summonPos = new BlockPos(
                    (int) Math.floor(target.m_20185_() + offsetX),
                    (int) Math.floor(summonY),
                    (int) Math.floor(target.m_20189_())
            );

            // 如果该位置不是空气，在周围 3x3 范围内查找空气位置
            if (!this.m_9236_().m_46859_(summonPos)) {
                // Scans x then z from -1 to 1 at the same height and takes the first block passing
                // the check; only a fully blocked 3x3 skips this golem.
                boolean foundPosition = false;
                for (int x = -1; x <= 1; x++) {
                    for (int z = -1; z <= 1; z++) {
                        BlockPos testPos = new BlockPos(
                                (int) Math.floor(target.m_20185_() + offsetX + x),
                                (int) Math.floor(summonY),
                                (int) Math.floor(target.m_20189_() + z)
                        );
                        if (this.m_9236_().m_46859_(testPos)) {
                            summonPos = testPos;
                            foundPosition = true;
                            break;
                        }
                    }
                    if (foundPosition) break;
                }
                // 如果还是找不到空气位置，就跳过这次召唤
                if (!foundPosition) continue;
            }

            // A null result skips this golem without touching the other.
            SnowGolem snowGolem = EntityType.f_20528_.m_20615_(this.m_9236_());
            if (snowGolem != null) {
                // Adding 0.5 centers the golem on the block horizontally; Y stays at the block's
                // bottom.
                snowGolem.m_6034_(
                        summonPos.m_123341_() + 0.5,
                        summonPos.m_123342_(),
                        summonPos.m_123343_() + 0.5
                );

                // 如果霓虹之光的霓虹亲和力大于0，则给召唤物设置亲和力并添加霓虹清洁效果
                if (shouldAddEffects) {
                    // 检查召唤物是否有霓虹亲和力属性
                    if (snowGolem.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                        // 1.0 is the low end of the [1, 3) range used by
                        // increaseNeonAffinityAround, so a summon still within its box when the
                        // boss vanishes goes to 2.0.
                        snowGolem.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.0);
                    }
                    // Duration -1 and amplifier 0, with the three boolean flags off.
                    snowGolem.m_7292_(new MobEffectInstance(EffectInit.NEON_CLEANSE.get(), -1, 0, false, false, false));
                }

                // 设置攻击目标
                if (target.m_6084_()) {
                    // A dead target is not handed on, so the golem picks its own.
                    snowGolem.m_6710_(target);
                }

                // 无声生成
                this.m_9236_().m_7967_(snowGolem);

                // 播放粒子效果（瞬间爆发，类似 Boss 怪生成的效果）
                playSummonParticles(summonPos);
            }
        }
    }

    /**
     * 召唤铁傀儡（使用mojang:iron_golem生物）
     *
     * @param atStart 是否在技能开始时召唤（在目标 +X 一侧，否则在 -X 一侧）
     */
    private void summonIronGolem(boolean atStart) {
        // Matches summonSnowGolems except that it spawns one golem 4 blocks above the target and
        // returns if no spot is found.
        LivingEntity target = this.skillTarget != null ? this.skillTarget : this.m_5448_();
        if (target == null) return;

        // 检查NeonLight自身是否有霓虹亲和力属性
        double selfAffinity = 0.0;
        if (this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
            selfAffinity = this.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22115_();
        }
        boolean shouldAddEffects = selfAffinity > 0.0;

        // 在目标一侧召唤铁傀儡
        double offsetX = (atStart) ? 2.0 : -2.0;
        // Example: a target at y 64 gives the starting block row 68.
        double summonY = target.m_20186_() + 4.0; // 从头顶上方4格开始

        // 计算理想位置
        BlockPos summonPos = new BlockPos(
                (int) Math.floor(target.m_20185_() + offsetX),
                (int) Math.floor(summonY),
                (int) Math.floor(target.m_20189_())
        );

        // 如果该位置不是空气，在周围 3x3 范围内查找空气位置
        if (!this.m_9236_().m_46859_(summonPos)) {
            boolean foundPosition = false;
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos testPos = new BlockPos(
                            (int) Math.floor(target.m_20185_() + offsetX + x),
                            (int) Math.floor(summonY),
                            (int) Math.floor(target.m_20189_() + z)
                    );
                    if (this.m_9236_().m_46859_(testPos)) {
                        summonPos = testPos;
                        foundPosition = true;
                        break;
                    }
                }
                if (foundPosition) break;
            }
            // 如果还是找不到空气位置，就跳过这次召唤
            if (!foundPosition) return;
        }

        // 使用mojang:iron_golem实体
        IronGolem golem = EntityType.f_20460_.m_20615_(this.m_9236_());
        // A null result means no golem, no sound and no particles.
        if (golem != null) {
            golem.m_6034_(
                    summonPos.m_123341_() + 0.5,
                    summonPos.m_123342_(),
                    summonPos.m_123343_() + 0.5
            );

            // 如果霓虹之光的霓虹亲和力大于0，则给召唤物设置亲和力并添加霓虹清洁效果
            if (shouldAddEffects) {
                // 检查召唤物是否有霓虹亲和力属性
                if (golem.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()) != null) {
                    golem.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get()).m_22100_(1.0);
                }
                golem.m_7292_(new MobEffectInstance(EffectInit.NEON_CLEANSE.get(), -1, 0, false, false, false));
            }

            // 设置攻击目标
            if (target.m_6084_()) {
                golem.m_6710_(target);
            }

            // 生成铁傀儡，并在服务端播放召唤音效
            this.m_9236_().m_7967_(golem);
            // The sound plays only on the non-client side, at the final summon block.
            if (!this.m_9236_().m_5776_()) {
                this.m_9236_().m_5594_(null, summonPos, SoundEvents.f_12009_, SoundSource.HOSTILE, 1.0F, 1.0F);
            }

            // 播放粒子效果（瞬间爆发，类似 Boss 怪生成的效果）
            playSummonParticles(summonPos);
        }
    }

    /**
     * 播放召唤物生成时的粒子效果（瞬间爆发，类似 Boss 怪生成的效果）
     * 使用红色粒子，发生在 NeonLightEntity 头上3格处
     */
    private void playSummonParticles(BlockPos summonPos) {
        // 在客户端：在 NeonLightEntity 头上3格处生成红色粒子效果
        if (this.m_9236_().m_5776_()) {
            // On the client, 10 dust particles appear around the block three above the boss
            // itself, whatever summonPos is.
            BlockPos particlePos = this.m_20183_().m_6630_(3); // 头上3格

            // 红色粒子（使用 DUST 粒子类型，RGB: 0.8, 0.1, 0.1）
            DustParticleOptions redParticle = new DustParticleOptions(
                    new Vec3(0.8, 0.1, 0.1).m_252839_(),
                    1.0F
            );

            // 生成红色粒子
            for (int i = 0; i < 10; ++i) {
                // Each offset falls in [-1, 1); e.g. a random 0.75 gives (0.75 - 0.5) * 2 = 0.5.
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetY = (this.f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 2.0;

                this.m_9236_().m_6493_(redParticle, true,
                        particlePos.m_123341_() + 0.5 + offsetX,
                        particlePos.m_123342_() + 0.5 + offsetY,
                        particlePos.m_123343_() + 0.5 + offsetZ,
                        0.0, 0.0, 0.0);
            }
        }
        // 在服务端也发送粒子效果（确保所有客户端都能看到）
        if (!this.m_9236_().m_5776_()) {
            // On the server, one call sends 10 particles spread 1.0 on each axis with speed 0 from
            // the same spot above the boss.
            BlockPos particlePos = this.m_20183_().m_6630_(3); // 头上3格
            DustParticleOptions redParticle = new DustParticleOptions(
                    new Vec3(0.8, 0.1, 0.1).m_252839_(),
                    1.0F
            );
            ((ServerLevel) this.m_9236_()).m_8767_(redParticle,
                    particlePos.m_123341_() + 0.5,
                    particlePos.m_123342_() + 0.5,
                    particlePos.m_123343_() + 0.5,
                    10, 1.0, 1.0, 1.0, 0.0);
        }
    }

    /**
     * Resets the snow flag so this cast's tick-30 check is not affected by an earlier one.
     */
    private void startSkillCast(LivingEntity target) {
        this.isCastingSkill = true;
        this.skillCastTimer = 0;
        this.skillTarget = target;
        this.hasSummonedSnowGolems = false; // 重置召唤标志
        this.f_19804_.m_135381_(DATA_IS_CASTING, true);
    }

    /**
     * The synced flag going false moves the controller off the skill clip.
     */
    private void endSkillCast() {
        this.isCastingSkill = false;
        this.skillCastTimer = 0;
        this.skillTarget = null;
        this.f_19804_.m_135381_(DATA_IS_CASTING, false);
    }

    // --- GeckoLib 动画逻辑 ---

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Branches are checked in order, with a 5-tick transition. The appear check uses only the
        // local field, disappear accepts either the local or the synced flag, and skill uses only
        // the synced flag.
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            // 逻辑：
            // 1. 如果没出现过 -> Play appear
            // 2. 如果正在消失 -> disappear 动画（播放完毕后移除实体）
            // 3. 如果正在读条 -> Play skill
            // 4. 否则 -> Loop idle

            if (!this.hasAppeared) {
                // 生成动画只播放一次
                return state.setAndContinue(RawAnimation.begin().thenPlay("appear"));
            }

            if (this.isDisappearing || this.f_19804_.m_135370_(DATA_IS_DISAPPEARING)) {
                // 正在消失时播放 disappear 动画
                return state.setAndContinue(RawAnimation.begin().thenPlay("disappear"));
            }

            if (this.f_19804_.m_135370_(DATA_IS_CASTING)) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("skill"));
            }

            // 默认循环 idle
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // --- 物理与属性控制 ---

    @Override
    public void m_7023_(Vec3 travelVector) {
        // When the condition holds, horizontal input is dropped and only the Y component is passed
        // on, so the boss can fall but does not walk.
        if (this.m_21515_()) {
            super.m_7023_(new Vec3(0.0, travelVector.f_82480_, 0.0));
        } else {
            super.m_7023_(travelVector);
        }
    }

    /**
     * These overrides return fixed values and ignore their arguments.
     */
    public boolean m_7341_(Entity entity) { return false; }

    @Override
    public boolean m_6094_() { return false; }

    public boolean m_5829_() { return true; }

    public boolean m_6063_() { return false; }

    @Override
    public boolean m_20068_() { return false; }

    /**
     * Refusing damage while disappearing keeps the final animation and the affinity boost from
     * being cut short.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 如果正在消失，不接受伤害
        if (isDisappearing) {
            return false;
        }
        if (super.m_6469_(source, amount)) {
            // Only non-player living attackers are retargeted this way; players are already picked
            // by the priority-1 target goal.
            if (source.m_7639_() instanceof LivingEntity attacker && !(attacker instanceof Player)) {
                this.m_6710_(attacker);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Only forwards to the parent; m_6469_ and m_8119_ call it to set or clear the target.
     */
    @Override
    public void m_6710_(LivingEntity target) {
        super.m_6710_(target);
    }

    /**
     * Only forwards to the parent.
     */
    @Override
    public void m_6667_(DamageSource damageSource) {
        super.m_6667_(damageSource);
    }

    /**
     * Only forwards to the parent.
     */
    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
    }
    
    /**
     * These four return constants and take no state into account; m_6785_ ignores its distance
     * argument.
     */
    public boolean m_142391_() { return true; } 
    public boolean m_21532_() { return true; }

    public boolean m_6785_(double distanceToClosestPlayer) { return false; }
    public boolean m_8023_() { return true; }
}
