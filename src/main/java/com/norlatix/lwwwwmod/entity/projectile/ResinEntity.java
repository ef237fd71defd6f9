/*
 * Implements a GeckoLib-animated throwable resin projectile whose gravity depends on a local flag.
 * While age is 1 to 39 it steers toward an assigned target, unless that target is a
 * FlyFruitEntity. Where f_46443_ is false, each m_8119_ call also looks for overlapping
 * GrassEntity instances and vanishes when one transforms. In m_6532_ a FlyFruitEntity absorbs the
 * hit and a GrassEntity gets onResinHit. A LivingEntity is damaged and slowed unless
 * shouldDamageTarget spares it through the thrower TreeEntity's summoner, and a block hit spawns a
 * SlimeEntity at the hit point. The projectile also removes itself once age passes MAX_AGE.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.entity.FlyFruitEntity;
import com.norlatix.lwwwwmod.entity.GrassEntity;
import com.norlatix.lwwwwmod.entity.SlimeEntity;
import com.norlatix.lwwwwmod.entity.TreeEntity;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 丘丘人树脂抛射物实体
 * 根据目标类型执行不同的物理运动
 */
public class ResinEntity extends ThrowableProjectile implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set only through setTarget. While null, no steering happens.
     */
    private LivingEntity target;
    private int age = 0;
    private static final int MAX_AGE = 200;
    /**
     * Read by m_7139_ to return 0 or 0.05; the overridden m_20242_ writes only this field.
     */
    private boolean noGravity = false; // 默认受重力影响

    // 动画
    public static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("rotate");

    public ResinEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "Main", 5, state -> {
            return state.setAndContinue(FLY_ANIM);
        }));
    }

    /**
     * 获取重力加速度
     * 如果不受重力影响则返回0，否则返回默认值
     */
    @Override
    protected float m_7139_() {
        return noGravity ? 0.0F : 0.05F;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void m_8097_() {
        // 不需要定义额外的同步数据
    }

    @Override
    public void m_8119_() {
        // 在调用super.m_8119_()之前更新重力设置
        this.m_20242_(noGravity);
        super.m_8119_();
        // Incremented after super.m_8119_, so steering applies while age is 1 through 39 and the
        // MAX_AGE removal happens when age reaches 201.
        age++;

        // 前40 tick内向存活的目标追踪
        if (target != null && target.m_6084_() && age < 40 && !(target instanceof FlyFruitEntity)) {
            // 获取当前速度向量
            Vec3 currentMotion = this.m_20184_();

            // 计算指向目标的方向向量
            Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() / 2, 0).m_82546_(this.m_20182_());

            // 平滑调整方向
            Vec3 idealDirection = toTarget.m_82541_().m_82490_(currentMotion.m_82553_());
            // Aims at a point half of m_20206_ above the target's m_20182_ and blends 90 percent
            // current motion with 10 percent ideal motion at the same speed. Example: motion
            // (1,0,0) toward a target along +z gives idealDirection (0,0,1) and newMotion
            // (0.9,0,0.1). The result is not renormalised, so its length drops to about 0.906.
            Vec3 newMotion = currentMotion.m_82490_(0.9).m_82549_(idealDirection.m_82490_(0.1));

            this.m_20256_(newMotion);
        }

        // 检查附近是否有草实体
        if (!this.m_9236_().f_46443_) {
            // The box grown by 0.5 only widens the candidate list; the intersection test below
            // still requires real overlap with the projectile's box.
            List<GrassEntity> nearbyGrass = this.m_9236_().m_45976_(GrassEntity.class,
                this.m_20191_().m_82400_(0.5));

            for (GrassEntity grass : nearbyGrass) {
                if (grass.m_20191_().m_82381_(this.m_20191_())) {
                    boolean transformed = grass.onResinHit();
                    // Only a grass that reports a transformation ends the projectile here. A false
                    // result lets the loop try the next grass and the projectile keeps flying.
                    if (transformed) {
                        // 播放浆果粒子效果
                        this.m_9236_().m_7605_(this, (byte)3); // 浆果粒子效果
                        this.m_146870_();
                        // Returning skips the age check for this call, which no longer matters
                        // once the entity is removed.
                        return;
                    }
                }
            }
        }

        // This check has no f_46443_ condition, so it runs on both sides.
        if (age > MAX_AGE) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Hits on non-living entities, and results other than entity or block, fall through to the
        // shared event byte 3 and removal at the end.
        if (!this.m_9236_().f_46443_) {
            if (result.m_6662_() == HitResult.Type.ENTITY) {
                EntityHitResult entityResult = (EntityHitResult) result;
                Entity entity = entityResult.m_82443_();

                // 检查是否击中了精灵果实
                if (entity instanceof FlyFruitEntity) {
                    // 精灵果实提供保护，飞弹效果消失但不造成任何伤害和debuff
                    this.m_146870_();
                    return;
                }

                // 检查是否击中了草实体
                if (entity instanceof GrassEntity grassEntity) {
                    boolean transformed = grassEntity.onResinHit();
                    // Both branches send event byte 3 and remove the projectile, so grass never
                    // takes damage or slowness, whatever onResinHit returns.
                    if (transformed) {
                        // 播放浆果粒子效果
                        this.m_9236_().m_7605_(this, (byte)3); // 浆果粒子效果

                        // 碰到草以后消失
                        this.m_146870_();
                        return;
                    } else {
                        // 草没有变化，反弹（这里简单处理为消失）
                        this.m_9236_().m_7605_(this, (byte)3); // 浆果粒子效果

                        this.m_146870_();
                        return;
                    }
                }

                // 检查是否应该伤害目标
                if (entity instanceof LivingEntity livingEntity) {
                    // 检查目标是否是树召唤者或其召唤物，如果是则不应该被伤害
                    if (!shouldDamageTarget(livingEntity)) {
                        // 播放浆果粒子效果并消失
                        this.m_9236_().m_7605_(this, (byte)3); // 浆果粒子效果

                        // A spared target still sees event byte 3 and the removal, but gets
                        // neither the 4.0 damage nor the f_19597_ effect with duration 60 and
                        // amplifier 1.
                        this.m_146870_();
                        return;
                    }

                    // 对目标造成伤害
                    livingEntity.m_6469_(this.m_269291_().m_269425_(), 4.0F);

                    // 施加缓慢效果
                    livingEntity.m_7292_(
                        new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true)
                    );
                }
            } else if (result.m_6662_() == HitResult.Type.BLOCK) {
                // 击中方块后刷新史莱姆，转移到击中的位置
                createSlimeEntityAtHitPosition(result.m_82450_());
            }

            // 播放浆果粒子效果
            this.m_9236_().m_7605_(this, (byte)3); // 浆果粒子效果

            // 所有其他击中情况都消失
            this.m_146870_();
        }
    }

    /**
     * 在击中方块的位置刷新史莱姆
     * @param hitLocation 击中的世界坐标
     */
    private void createSlimeEntityAtHitPosition(Vec3 hitLocation) {
        // 在击中位置创建史莱姆，直接传递世界坐标让create方法处理
        SlimeEntity slime = SlimeEntity.create(this.m_9236_(), hitLocation.f_82479_, hitLocation.f_82480_, hitLocation.f_82481_);
        // The hit coordinates are passed unchanged, so any adjustment of the spawn point is left
        // to SlimeEntity.create before m_7967_ adds the slime to the level.
        this.m_9236_().m_7967_(slime);
    }

    /**
     * 设置是否受到重力影响
     */
    @Override
    public void m_20242_(boolean noGravity) {
        // Overrides the inherited setter so that the call only stores the local flag, which
        // decides the value m_7139_ returns.
        this.noGravity = noGravity;
    }

    /**
     * 判断目标是否应该受到伤害
     * @param target 目标实体
     * @return 如果应该受到伤害返回true，否则返回false
     */
    private boolean shouldDamageTarget(LivingEntity target) {
        // 如果目标是精灵果实，不应该被伤害
        if (target instanceof FlyFruitEntity) {
            return false;
        }

        // 获取投掷者
        Entity owner = this.m_19749_();
        // Any owner that is not a TreeEntity, including a null owner, means every living target
        // other than FlyFruitEntity is hit.
        if (!(owner instanceof TreeEntity)) {
            // 如果不是树实体投掷的，默认伤害所有目标
            return true;
        }

        TreeEntity treeOwner = (TreeEntity) owner;
        LivingEntity summoner = treeOwner.getSummoner();

        // 如果没有召唤者信息，默认伤害所有目标
        if (summoner == null) {
            // A tree without a summoner hits every non-FlyFruitEntity target.
            return true;
        }

        // 直接检查目标是否是召唤者
        if (target == summoner) {
            // Past this point the summoner itself is always spared. Further allies are spared only
            // when isNonPlayerSummoner is set, through isSameMaster; otherwise everyone else is
            // damaged.
            return false;
        }

        // 如果召唤者是非玩家实体（如怪物），则检查：这些实体不应该伤害召唤者
        if (treeOwner.isNonPlayerSummoner) {
            // 检查目标是否是召唤者或其召唤的实体
            return !this.isSameMaster(target, summoner, treeOwner);
        }

        // 如果召唤者是玩家，所有非友军实体都应该被伤害
        // 由于我们已经检查了直接召唤关系，这里不需要额外检查
        return true;
    }

    /**
     * 检查目标是否与召唤者属于同一主人
     */
    private boolean isSameMaster(LivingEntity target, LivingEntity summoner, TreeEntity treeEntity) {
        // 如果目标就是召唤者，认为是同一主人
        if (target == summoner) {
            return true;
        }

        // 检查目标是否是可驯服的实体且由召唤者拥有
        if (target instanceof TamableAnimal tamable &&
            tamable.m_269323_() != null &&
            tamable.m_269323_().equals(summoner)) {
            // A tamable counts as allied when its m_269323_ equals the summoner. A null m_269323_
            // never matches.
            return true;
        }

        // 检查目标是否由同一召唤者召唤（树召唤的树或草）
        // 只有当目标也是树或草实体且召唤者相同时才认为是同一主人
        if (target instanceof TreeEntity) {
            TreeEntity otherTree = (TreeEntity) target;
            LivingEntity otherSummoner = otherTree.getSummoner();
            // Another tree counts as allied only if its own getSummoner equals this summoner, so a
            // tree with a null summoner is a valid target.
            return otherSummoner != null && otherSummoner.equals(summoner);
        }

        if (target instanceof GrassEntity) {
            GrassEntity grass = (GrassEntity) target;
            LivingEntity grassSummoner = grass.getSummoner();
            if (grassSummoner != null && grassSummoner.equals(summoner)) {
                return true;
            }
            // 也检查草实体的owner
            if (grass.m_269323_() != null && grass.m_269323_().equals(summoner)) {
                // Grass is allied if either getSummoner or m_269323_ equals the summoner; if
                // neither matches, control reaches the final false.
                return true;
            }
        }

        // Any other target, including players other than the summoner, counts as not allied and is
        // damaged.
        return false;
    }
}
