/*
 * Runs a summoned spine mob through a fixed sequence of states, driven by m_8119_ whenever the
 * level's f_46443_ flag is false. It appears and hits everything within 8 blocks, then waits for a
 * nearby target. Next comes a round area hit, then a wait for a target in a forward box, and
 * finally a forward hit with an explosion effect, after which it removes itself. In the idle
 * states it turns toward the nearest valid entity or looks around at random, and it is removed
 * after 700 idle counts. The state and owner UUID live in synched entity data, so the GeckoLib
 * predicate picks its clip from the same state, while timers, flags and yaw round-trip through
 * NBT. Damage adds 20% of the owner player's f_22281_ value, and every hit that lands calls
 * DistortedMemoryMagicEffects.healOwnerOnHit.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.magic.DistortedMemoryMagicEffects;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DistortedMemorySpineEntity extends Mob implements GeoEntity {

    // 实体状态枚举
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(DistortedMemorySpineEntity.class, EntityDataSerializers.f_135028_);

    // 状态值
    private static final int STATE_APPEARING = 0;      // 出生状态
    /**
     * The handlers only move forward through these values: 0 to 1 to 2 to 3 to 4, and then the
     * entity is removed, so each attack happens at most once per entity.
     */
    private static final int STATE_IDLE_1 = 1;         // 待机状态1 - 碰撞攻击
    private static final int STATE_ATTACK_1 = 2;       // 攻击状态1
    private static final int STATE_IDLE_2 = 3;         // 待机状态2 - 前方攻击
    private static final int STATE_ATTACK_2 = 4;       // 攻击状态2

    // 哪个玩家召唤了它
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(DistortedMemorySpineEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Returned by getAnimatableInstanceCache, which GeckoLib uses to hold this entity's animation
     * state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * A private java.util.Random that supplies the spawn yaw, the random look directions and the
     * explosion sound pitch.
     */
    private final Random random = new Random();

    // 计时器
    private int appearTimer = 0;
    /**
     * Both attack states share this counter; each transition into an attack sets it to 0, and it
     * is saved and loaded with the NBT.
     */
    private int attackTimer = 0;
    /**
     * Only shouldDespawn advances this, and only while the state is IDLE_1 or IDLE_2; the attack
     * states set it back to 0.
     */
    private int idleTimer = 0;  // 统一的闲置计时器

    // 状态持续时间
    private static final int APPEAR_DURATION = 70;   // 出生动画：3.5秒
    /**
     * Attack 1 lands on count 25 of 60, so the hit comes before the animation finishes and the
     * state then moves on at 60.
     */
    private static final int ATTACK_1_DURATION = 60;  // 攻击1动画：3秒
    private static final int ATTACK_1_DAMAGE_TICK = 25; // 攻击1伤害时机
    /**
     * Attack 2 lands on count 70 of 110; at 110 the entity removes itself instead of returning to
     * an idle state.
     */
    private static final int ATTACK_2_DURATION = 110; // 攻击2动画：5.5秒
    private static final int ATTACK_2_DAMAGE_TICK = 70; // 攻击2伤害时机

    // 统一的闲置死亡时间
    private static final int MAX_IDLE_TICKS = 700;  // 35秒闲置时间

    // 伤害加成比例（20%的玩家攻击力）
    private static final double INHERIT_DAMAGE_RATIO = 0.2;

    // 防止重复伤害
    private boolean hasDealtDamage1 = false;
    /**
     * The damage checks use >= rather than ==, so these flags are what keep each attack to a
     * single hit; they are also saved so a reload after the hit does not repeat it.
     */
    private boolean hasDealtDamage2 = false;

    // 攻击区域（仅针对idle_2攻击）
    private static final double ATTACK_2_AREA_X = 7.0;
    /**
     * AREA_X is the forward reach of attack 2, and AREA_Z is the total sideways width (1.5 to each
     * side) in hasTargetInFrontArea; AREA_Y is a 3-block height that starts 1.5 below the entity's
     * Y.
     */
    private static final double ATTACK_2_AREA_Z = 3.0;
    private static final double ATTACK_2_AREA_Y = 3.0;

    // ==================== 看向系统 ====================
    private static final double LOOK_RANGE = 16.0;  // 看向范围
    /**
     * Set on each look update to the nearest accepted entity, or to null when none is found.
     */
    @Nullable
    private LivingEntity lookTarget;  // 当前看向的目标
    /**
     * Cleared when the cached entity fails m_6084_, then re-resolved from OWNER_UUID through
     * ServerLevel.m_8791_ by getOwner and updateCachedOwner.
     */
    @Nullable
    private LivingEntity cachedOwner;  // 缓存的所有者实体
    /**
     * Passed to every healOwnerOnHit call; setAbyssWhisper sets it and the NBT keeps it.
     */
    private boolean abyssWhisper = false;

    public DistortedMemorySpineEntity(EntityType<? extends DistortedMemorySpineEntity> type, Level level) {
        super(type, level);
        // After the super constructor, a yaw in the range 0 to 360 is drawn and copied into every
        // related rotation field, so they all start from the same angle.
        this.f_19811_ = true;

        // 随机初始朝向
        float randomYaw = this.random.nextFloat() * 360.0F;
        this.m_146922_(randomYaw);
        this.f_19859_ = this.m_146908_();
        this.m_5616_(this.m_146908_());
        this.f_20886_ = this.m_6080_();
        this.f_20883_ = this.m_146908_();
        this.f_20884_ = this.m_146908_();
    }

    /**
     * Starts from the Mob.m_21552_ builder and sets five attribute defaults; f_22281_ is 10 here,
     * but the damage code below uses fixed base values rather than this attribute.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    /**
     * 计算继承的伤害加成
     */
    private float getInheritedDamageBonus() {
        // Stays 0 when there is no owner or the owner is not a Player. Example: an owner whose
        // f_22281_ is 10 gives 10 × 0.2 = 2.0, so the appear hit deals 5 + 2 = 7.
        double inheritedDamage = 0;

        LivingEntity owner = getOwner();
        if (owner instanceof Player player) {
            double playerAttackDamage = player.m_21133_(Attributes.f_22281_);
            inheritedDamage = playerAttackDamage * INHERIT_DAMAGE_RATIO;
        }

        return (float) inheritedDamage;
    }

    /**
     * Registers the defaults for both synched keys (APPEARING and no owner), which getCurrentState
     * and getOwnerUUID read before anything else sets them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(STATE, STATE_APPEARING);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // All state logic, facing, owner caching and despawning run only on this branch; the other
        // side just sees the synced STATE value through the animation predicate.
        if (!this.m_9236_().f_46443_) {
            // 根据状态执行不同逻辑
            int currentState = getCurrentState();
            // This is read before the switch, so it reflects the state at the start of the call.
            // On the call that goes from IDLE_1 to ATTACK_1 the entity still turns once more, and
            // on the call that leaves APPEARING it does not turn yet.
            boolean isAttacking = (currentState == STATE_ATTACK_1 || currentState == STATE_ATTACK_2);

            switch (currentState) {
                case STATE_APPEARING:
                    handleAppearingState();
                    break;
                case STATE_IDLE_1:
                    handleIdle1State();
                    break;
                case STATE_ATTACK_1:
                    handleAttack1State();
                    break;
                case STATE_IDLE_2:
                    handleIdle2State();
                    break;
                case STATE_ATTACK_2:
                    handleAttack2State();
                    break;
            }

            // 寻找并看向目标（非攻击状态或出生状态）
            if (!isAttacking && currentState != STATE_APPEARING) {
                // During idle states it turns toward a target; during appearing and attacks the
                // rotation is left unchanged.
                updateLookTargetAndFace();
            }

            // 更新缓存的所有者
            updateCachedOwner();

            // 统一闲置死亡检查
            if (shouldDespawn()) {
                // This is the same removal call that ends attack 2; shouldDespawn has already
                // advanced idleTimer by the time it returns true.
                this.m_146870_();
            }
        }
    }

    /**
     * 更新看向目标并朝向目标实体
     */
    private void updateLookTargetAndFace() {
        // 在范围内寻找实体
        AABB lookArea = new AABB(
                m_20185_() - LOOK_RANGE,
                m_20186_() - 4,
                m_20189_() - LOOK_RANGE,
                m_20185_() + LOOK_RANGE,
                m_20186_() + 4,
                m_20189_() + LOOK_RANGE
        );

        // The search box reaches 16 blocks on x and z and 4 blocks up and down. The filter applies
        // the same rules as shouldDamageEntity, so the spine only faces things it could also hit.
        List<LivingEntity> candidates = m_9236_().m_6443_(LivingEntity.class, lookArea,
                this::shouldLookAtEntity);

        // 找距离最近的实体
        LivingEntity nearestEntity = null;
        double nearestDistance = Double.MAX_VALUE;

        // Picks the smallest m_20280_ value; on a tie the first candidate found is kept.
        for (LivingEntity entity : candidates) {
            double distance = this.m_20280_(entity);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestEntity = entity;
            }
        }

        // When nothing qualifies, lookTarget is cleared and randomLookAround takes over until a
        // candidate appears.
        if (nearestEntity != null && nearestEntity.m_6084_()) {
            this.lookTarget = nearestEntity;
            // 朝向目标
            faceEntity(nearestEntity);
        } else {
            // 无目标时随机看向周围
            this.lookTarget = null;
            randomLookAround();
        }
    }

    /**
     * 判断是否应该看向某个实体
     */
    private boolean shouldLookAtEntity(LivingEntity entity) {
        // 不是自己
        if (entity == this) return false;

        // 不是另一个脊椎
        if (entity instanceof DistortedMemorySpineEntity) return false;

        // 不是记忆碎片
        if (entity instanceof DistortedMemoryFragmentEntity) return false;

        LivingEntity owner = getOwner();

        // 不是所有者本身
        if (owner != null && entity == owner) return false;

        if (owner instanceof Player player) {
            // 不是所有者的召唤物
            if (entity instanceof TamableAnimal tamable) {
                // A tamable is skipped only if m_21824_ is true and m_269323_ is exactly the owner
                // player; tamables of other players stay valid.
                if (tamable.m_21824_() && tamable.m_269323_() == player) return false;
            }

            // 不是骑乘在玩家身上的实体
            if (entity.m_20202_() instanceof Player) return false;
        }

        // 不是创造/旁观模式的玩家
        if (entity instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return false;
        }

        return true;
    }

    /**
     * 朝向指定实体
     */
    private void faceEntity(LivingEntity target) {
        // A null target leaves the rotation untouched.
        if (target == null) return;

        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // atan2 measures the angle from +X, and subtracting 90 gives the yaw convention used here.
        // Example: a target straight along +Z (dx 0, dz 1) gives 90 − 90 = 0, and one along +X
        // gives −90.
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;

        // 每tick最大转向角度
        float maxRotationPerTick = 10.0F;
        float yawDiff = targetYaw - this.m_146908_();
        // Wrapping into the range −180 to 180 makes the turn go the short way. Example: current
        // yaw 170 and target −170 give −340, which wraps to +20, is clamped to 10, and the yaw
        // ends at 180.
        while (yawDiff < -180.0F) {
            yawDiff += 360.0F;
        }
        while (yawDiff > 180.0F) {
            yawDiff -= 360.0F;
        }

        // The turn is capped at 10 degrees per call, so a 90-degree turn takes 9 calls.
        yawDiff = Math.max(-maxRotationPerTick, Math.min(maxRotationPerTick, yawDiff));

        float newYaw = this.m_146908_() + yawDiff;
        this.m_146922_(newYaw);
        // The same value goes into every rotation field, so the body and head end on one angle.
        this.f_19859_ = newYaw;
        this.m_5616_(newYaw);
        this.f_20886_ = newYaw;
        this.f_20883_ = newYaw;
        this.f_20884_ = newYaw;
    }

    // 随机看向相关
    private int randomLookTimer = 0;
    /**
     * Random look state: the target yaw and pitch, the countdown until a new pick, and whether the
     * entity is still turning toward the pick.
     */
    private float randomLookYaw = 0;
    private float randomLookPitch = 0;
    private boolean isRandomLooking = false;

    /**
     * 随机看向周围
     */
    private void randomLookAround() {
        // A new pick is drawn within ±60 degrees of the current yaw and ±30 degrees of pitch, and
        // it holds for 40 to 79 calls.
        if (randomLookTimer <= 0) {
            // 随机选择看向的方向
            randomLookYaw = this.m_146908_() + (random.nextFloat() - 0.5F) * 120.0F;
            randomLookPitch = (random.nextFloat() - 0.5F) * 60.0F;
            randomLookTimer = 40 + random.nextInt(40);  // 2-4秒后改变看向
            isRandomLooking = true;
        }

        // Once within 1 degree on both axes, turning stops, but the timer keeps counting down
        // until the next pick.
        if (isRandomLooking) {
            // 平滑转向随机方向
            float yawDiff = randomLookYaw - this.m_146908_();
            float pitchDiff = randomLookPitch - this.m_146909_();

            // 限制角度到-180到180度之间
            while (yawDiff < -180.0F) {
                yawDiff += 360.0F;
            }
            while (yawDiff > 180.0F) {
                yawDiff -= 360.0F;
            }

            // 平滑转向
            float maxYawChange = 5.0F;   // 最大水平转向速度
            float maxPitchChange = 3.0F; // 最大垂直转向速度

            // The yaw changes by at most 5 and the pitch by at most 3 per call. Example: a
            // 50-degree yaw gap closes in 10 calls, so a pick can expire before it is reached.
            float newYaw = this.m_146908_() + Math.max(-maxYawChange, Math.min(maxYawChange, yawDiff));
            float newPitch = this.m_146909_() + Math.max(-maxPitchChange, Math.min(maxPitchChange, pitchDiff));

            this.m_146922_(newYaw);
            // Unlike faceEntity, only the yaw, m_5616_ and f_20883_ are updated here, along with
            // the pitch.
            this.m_5616_(newYaw);
            this.f_20883_ = newYaw;
            this.m_146926_(newPitch);

            // 检查是否到达随机方向
            if (Math.abs(yawDiff) < 1.0F && Math.abs(pitchDiff) < 1.0F) {
                isRandomLooking = false;
            }
        }

        // The timer decrements on every call, including while no turn is in progress, and a new
        // pick happens at the first call where it is 0 or less.
        randomLookTimer--;
    }

    private void handleAppearingState() {
        // appearTimer counts from 1. The hit fires only when it equals exactly 5, and the value is
        // saved, so the hit happens once even across a reload.
        appearTimer++;

        // 在出生动画开始时就触发伤害判定（第5tick）
        if (appearTimer == 5) {
            dealAppearDamage();
        }

        // 出生动画结束后进入待机状态1
        if (appearTimer >= APPEAR_DURATION) {
            // After 70 counts the state moves to IDLE_1 with a fresh idle count; the animation
            // predicate can also make this switch once the appear clip has finished.
            this.setCurrentState(STATE_IDLE_1);
            resetIdleTimer();  // 重置闲置计时器
            appearTimer = 0;
        }
    }

    /**
     * Attack 1 starts as soon as any entity accepted by shouldDamageEntity is inside a 6×3×6 box
     * centred on the entity.
     */
    private void handleIdle1State() {
        // 待机状态1：检查周围是否有目标，有就触发碰撞攻击
        if (hasTargetInRange(3.0, 3.0)) {  // 3格x/z范围（实际x=6 z=6），3格高度（实际y=3）
            this.setCurrentState(STATE_ATTACK_1);
            attackTimer = 0;
            hasDealtDamage1 = false;  // 重置伤害标记
            resetIdleTimer();  // 攻击时重置闲置计时器
        }
    }

    /**
     * The timer and the flag together decide the single hit and the exit from the state.
     */
    private void handleAttack1State() {
        attackTimer++;

        // 攻击1：在第25tick时对周围4.5格内生效，伤害为7
        if (!hasDealtDamage1 && attackTimer >= ATTACK_1_DAMAGE_TICK) {
            dealAttack1Damage();
            hasDealtDamage1 = true;
        }

        // 攻击1结束后回到待机状态2
        if (attackTimer >= ATTACK_1_DURATION) {
            this.setCurrentState(STATE_IDLE_2);
            resetIdleTimer();  // 重置闲置计时器
            attackTimer = 0;
            hasDealtDamage1 = false;  // 重置伤害标记
        }
    }

    /**
     * Attack 2 starts only for a target inside the forward box from hasTargetInFrontArea, so what
     * triggers it depends on the current yaw.
     */
    private void handleIdle2State() {
        // 待机状态2：检查前方攻击区域内是否有目标，有就触发前方攻击
        if (hasTargetInFrontArea()) {
            this.setCurrentState(STATE_ATTACK_2);
            attackTimer = 0;
            hasDealtDamage2 = false;  // 重置伤害标记
            resetIdleTimer();  // 攻击时重置闲置计时器
        }
    }

    private void handleAttack2State() {
        attackTimer++;

        // 攻击2：在第70tick时对前方区域造成伤害并播放爆炸效果，伤害为20
        if (!hasDealtDamage2 && attackTimer >= ATTACK_2_DAMAGE_TICK) {
            dealAttack2Damage();
            hasDealtDamage2 = true;
        }

        // 攻击2结束后直接死亡（不进入待机状态）
        if (attackTimer >= ATTACK_2_DURATION) {
            this.m_146870_();
        }
    }

    /**
     * 出生时的伤害判定 - 8格半径内生效，不受冷却影响
     * 伤害为5 + 玩家20%攻击力
     */
    private void dealAppearDamage() {
        // The box reaches 8 blocks on x and z, 1.5 blocks below and 3 blocks above the entity's Y.
        AABB damageArea = new AABB(
                this.m_20185_() - 8, this.m_20186_() - 1.5, this.m_20189_() - 8,  // ± 8格
                this.m_20185_() + 8, this.m_20186_() + 3, this.m_20189_() + 8        // Y轴向上3格
        );

        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, damageArea,
                entity -> shouldDamageEntity(entity));

        DamageSource damageSource = getDamageSource();
        // With no Player owner the bonus is 0, so the hit is exactly 5.
        float inheritedDamage = getInheritedDamageBonus();
        float totalDamage = 5.0F + inheritedDamage;

        for (LivingEntity target : targets) {
            // 不受冷却影响，直接重置无敌时间
            target.f_19802_ = 0;
            // The owner is healed only when m_6469_ returns true, once per target hit; particles
            // appear on every target either way.
            if (target.m_6469_(damageSource, totalDamage)) {
                DistortedMemoryMagicEffects.healOwnerOnHit(getOwner(), abyssWhisper);
            }
            addPurpleDamageParticles(target);
        }
    }

    /**
     * 攻击1的伤害判定 - 周围4.5格内
     * 伤害为7 + 玩家20%攻击力
     */
    private void dealAttack1Damage() {
        // This box is a 9×3×9 block centred on the entity, smaller than the 6-block-wide trigger
        // area's sideways reach only in the corners.
        AABB damageArea = new AABB(
                this.m_20185_() - 4.5, this.m_20186_() - 1.5, this.m_20189_() - 4.5,  // ± 4.5格
                this.m_20185_() + 4.5, this.m_20186_() + 1.5, this.m_20189_() + 4.5   // Y轴向上1.5格
        );

        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, damageArea,
                entity -> shouldDamageEntity(entity));

        DamageSource damageSource = getDamageSource();
        float inheritedDamage = getInheritedDamageBonus();
        float totalDamage = 7.0F + inheritedDamage;

        for (LivingEntity target : targets) {
            // 重置无敌时间以确保伤害生效
            target.f_19802_ = 0;
            if (target.m_6469_(damageSource, totalDamage)) {
                DistortedMemoryMagicEffects.healOwnerOnHit(getOwner(), abyssWhisper);
            }
            addPurpleDamageParticles(target);
        }
    }

    /**
     * 攻击2的伤害判定 - 前方7格×3格×3格
     * 伤害为20 + 玩家20%攻击力
     */
    private void dealAttack2Damage() {
        // The direction vector is (−sin yaw, cos yaw): yaw 0 points to +Z and yaw 90 to −X, the
        // same convention that faceEntity produces.
        float yaw = this.m_146908_();
        double radians = Math.toRadians(yaw);

        double directionX = -Math.sin(radians);
        double directionZ = Math.cos(radians);

        // 两侧各偏移1.5格
        double sideOffset = 1.5;

        // 计算左右两侧点和前方端点
        double startLeftX = this.m_20185_() - directionZ * sideOffset;
        double startLeftZ = this.m_20189_() + directionX * sideOffset;
        double startRightX = this.m_20185_() + directionZ * sideOffset;
        double startRightZ = this.m_20189_() - directionX * sideOffset;

        double forwardX = this.m_20185_() + directionX * ATTACK_2_AREA_X;
        double forwardZ = this.m_20189_() + directionZ * ATTACK_2_AREA_X;

        // 计算包围盒
        double minX = Math.min(Math.min(startLeftX, startRightX), Math.min(this.m_20185_(), forwardX));
        double maxX = Math.max(Math.max(startLeftX, startRightX), Math.max(this.m_20185_(), forwardX));
        double minZ = Math.min(Math.min(startLeftZ, startRightZ), Math.min(this.m_20189_(), forwardZ));
        double maxZ = Math.max(Math.max(startLeftZ, startRightZ), Math.max(this.m_20189_(), forwardZ));

        // The height runs from 1.5 below the entity's Y to 1.5 above it.
        AABB damageArea = new AABB(
                minX, this.m_20186_() - 1.5, minZ,
                maxX, this.m_20186_() + ATTACK_2_AREA_Y - 1.5, maxZ               // 高度为3格
        );

        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, damageArea,
                entity -> shouldDamageEntity(entity));

        DamageSource damageSource = getDamageSource();
        float inheritedDamage = getInheritedDamageBonus();
        // The base value is 20, plus the same owner bonus used by the other two hits.
        float totalDamage = 20.0F + inheritedDamage;

        for (LivingEntity target : targets) {
            // 重置无敌时间以确保伤害生效
            target.f_19802_ = 0;
            if (target.m_6469_(damageSource, totalDamage)) {
                DistortedMemoryMagicEffects.healOwnerOnHit(getOwner(), abyssWhisper);
            }
            addPurpleDamageParticles(target);
        }

        // 播放爆炸效果，不破坏方块
        playExplosionEffect(this.m_20185_(), this.m_20189_());
    }

    /**
     * 播放爆炸效果，不破坏方块
     */
    private void playExplosionEffect(double posX, double posZ) {
        // This does nothing unless the level is a ServerLevel; it sends one f_123812_ particle 1
        // block up and a sound at volume 3 with pitch 0.8 to 1.2.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            double posY = this.m_20186_() + 1.0;

            serverLevel.m_8767_(ParticleTypes.f_123812_, posX, posY, posZ, 1, 0.0, 0.0, 0.0, 0.0);
            // 播放爆炸音效
            serverLevel.m_6263_(null, posX, posY, posZ,
                    SoundEvents.f_11913_, SoundSource.NEUTRAL,
                    3.0F, 0.8F + random.nextFloat() * 0.4F);
        }
    }

    /**
     * 检查指定范围内是否有目标
     */
    private boolean hasTargetInRange(double rangeX, double rangeY) {
        // rangeX is the half-width on both x and z; rangeY is the height, measured from 1.5 below
        // the entity's Y.
        AABB checkArea = new AABB(
                this.m_20185_() - rangeX, this.m_20186_() - 1.5, this.m_20189_() - rangeX,
                this.m_20185_() + rangeX, this.m_20186_() + rangeY - 1.5, this.m_20189_() + rangeX
        );

        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, checkArea,
                entity -> shouldDamageEntity(entity));

        return !targets.isEmpty();
    }

    /**
     * 检查前方攻击区域内是否有目标
     */
    private boolean hasTargetInFrontArea() {
        // This box runs from 1.5 behind to 8.5 in front. Example at yaw 0: x from −1.5 to +1.5 and
        // z from −1.5 to +8.5. At yaw 45 the x range becomes about −7.07 to +2.12 because of the
        // |direction| padding.
        float yaw = this.m_146908_();
        double radians = Math.toRadians(yaw);

        double directionX = -Math.sin(radians);
        double directionZ = Math.cos(radians);

        // 沿朝向从身后1.5格延伸到前方7+1.5格
        double startX = this.m_20185_() - directionX * ATTACK_2_AREA_Z / 2.0;
        double startZ = this.m_20189_() - directionZ * ATTACK_2_AREA_Z / 2.0;
        double endX = this.m_20185_() + directionX * ATTACK_2_AREA_X + directionX * ATTACK_2_AREA_Z / 2.0;
        double endZ = this.m_20189_() + directionZ * ATTACK_2_AREA_X + directionZ * ATTACK_2_AREA_Z / 2.0;

        // 计算包围盒
        AABB checkArea = new AABB(
                Math.min(startX, endX) - Math.abs(directionZ) * ATTACK_2_AREA_Z / 2.0, this.m_20186_() - 1.5,
                Math.min(startZ, endZ) - Math.abs(directionX) * ATTACK_2_AREA_Z / 2.0,
                Math.max(startX, endX) + Math.abs(directionZ) * ATTACK_2_AREA_Z / 2.0, this.m_20186_() + ATTACK_2_AREA_Y - 1.5,
                Math.max(startZ, endZ) + Math.abs(directionX) * ATTACK_2_AREA_Z / 2.0
        );

        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, checkArea,
                entity -> shouldDamageEntity(entity));

        return !targets.isEmpty();
    }

    /**
     * 判断是否应该对某个实体造成伤害
     */
    private boolean shouldDamageEntity(LivingEntity entity) {
        // 不是自己
        if (entity == this) return false;

        // 不是另一个脊椎
        if (entity instanceof DistortedMemorySpineEntity) return false;

        // 不是记忆碎片
        if (entity instanceof DistortedMemoryFragmentEntity) return false;

        LivingEntity owner = getOwner();

        // 不是所有者本身
        if (owner != null && entity == owner) return false;

        if (owner instanceof Player player) {
            // 不是所有者的召唤物
            if (entity instanceof TamableAnimal tamable) {
                if (tamable.m_21824_() && tamable.m_269323_() == player) return false;
            }

            // 不是骑乘在玩家身上的实体
            if (entity.m_20202_() instanceof Player) return false;
        }

        // 不是创造/旁观模式的玩家
        if (entity instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return false;
        }

        return true;
    }

    /**
     * 获取伤害来源 - 使用所有者作为伤害源（如果存在）
     */
    private DamageSource getDamageSource() {
        LivingEntity owner = getOwner();

        if (owner instanceof Player player) {
            // 使用玩家作为伤害源
            return player.m_269291_().m_269075_(player);
        }

        // 默认伤害源
        return this.m_269291_().m_269425_();
    }

    /**
     * 添加紫色伤害粒子
     */
    private void addPurpleDamageParticles(LivingEntity target) {
        // Both particle bursts are placed at the target's mid-height (Y plus half of m_20206_),
        // one with 3 particles and one with 8.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123799_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
                    3, 0.3, 0.3, 0.3, 0.0
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123789_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
                    8, 0.4, 0.4, 0.4, 0.0
            );
        }
    }

    /**
     * 重置闲置计时器
     */
    private void resetIdleTimer() {
        idleTimer = 0;
    }

    /**
     * 检查是否应该消失
     */
    private boolean shouldDespawn() {
        // 出生状态下不消失
        if (getCurrentState() == STATE_APPEARING) {
            return false;
        }

        // 攻击状态下不消失
        if (getCurrentState() == STATE_ATTACK_1 || getCurrentState() == STATE_ATTACK_2) {
            resetIdleTimer();
            return false;
        }

        // 在待机状态下增加计时器
        idleTimer++;

        // 达到最大闲置时间，触发消失
        return idleTimer >= MAX_IDLE_TICKS;
    }

    /**
     * 更新缓存的所有者
     */
    private void updateCachedOwner() {
        // 如果缓存的所有者已死亡，清除缓存
        if (cachedOwner != null && !cachedOwner.m_6084_()) {
            cachedOwner = null;
        }

        // 如果缓存为空，尝试根据UUID获取所有者
        if (cachedOwner == null && getOwnerUUID() != null) {
            // The UUID lookup happens only on a ServerLevel; elsewhere the cache stays empty
            // unless setOwner filled it.
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                Entity owner = serverLevel.m_8791_(getOwnerUUID());
                if (owner instanceof LivingEntity) {
                    cachedOwner = (LivingEntity) owner;
                }
            }
        }
    }

    /**
     * 设置所有者 - 只记录召唤它的玩家
     */
    public void setOwner(@Nullable LivingEntity owner) {
        if (owner != null) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
            this.cachedOwner = owner;
        } else {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.empty());
            this.cachedOwner = null;
        }
    }

    /**
     * This only stores the flag; it takes effect on the next successful hit.
     */
    public void setAbyssWhisper(boolean abyssWhisper) {
        this.abyssWhisper = abyssWhisper;
    }

    /**
     * 获取所有者 - 只记录召唤它的玩家
     */
    @Nullable
    public LivingEntity getOwner() {
        // 如果缓存的所有者无效，重新获取
        if (cachedOwner != null && !cachedOwner.m_6084_()) {
            cachedOwner = null;
        }

        // 如果缓存为空，尝试根据UUID获取
        if (cachedOwner == null && getOwnerUUID() != null) {
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                Entity owner = serverLevel.m_8791_(getOwnerUUID());
                if (owner instanceof LivingEntity) {
                    cachedOwner = (LivingEntity) owner;
                }
            }
        }

        return cachedOwner;
    }

    /**
     * 获取所有者的UUID
     */
    @Nullable
    public UUID getOwnerUUID() {
        // An empty Optional becomes null, which the callers test for.
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    /**
     * 判断实体是否属于某个玩家
     */
    public boolean isOwnedBy(LivingEntity entity) {
        // With no stored owner, equals(null) is false, so an unowned spine belongs to nobody.
        if (entity == null) return false;
        return entity.m_20148_().equals(getOwnerUUID());
    }

    /**
     * STATE is a synched value, so writes on one side reach the other and drive the animation
     * predicate there.
     */
    private int getCurrentState() {
        return this.f_19804_.m_135370_(STATE);
    }

    private void setCurrentState(int state) {
        this.f_19804_.m_135381_(STATE, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller, with a 5-tick transition length in GeckoLib's constructor, handles every
        // clip; animationPredicate picks the clip each time it is evaluated.
        controllers.add(new AnimationController<>(this, "mainController", 5, this::animationPredicate));
    }

    /**
     * The clip depends only on the synced state, so both sides pick the same clip for the same
     * stage.
     */
    private <T extends GeoAnimatable> PlayState animationPredicate(AnimationState<T> state) {
        AnimationController<T> controller = state.getController();
        int currentState = getCurrentState();

        switch (currentState) {
            case STATE_APPEARING:
                // 播放出生动画，只播放一次
                if (!controller.hasAnimationFinished()) {
                    controller.setAnimation(RawAnimation.begin().then("appear",
                            Animation.LoopType.PLAY_ONCE));
                } else {
                    // 出生动画播放完成后，状态会在handleAppearingState中自动切换
                    // 这里播放IDLE_1动画，避免卡在出生状态
                    if (!this.m_9236_().f_46443_ && currentState == STATE_APPEARING) {
                        setCurrentState(STATE_IDLE_1);
                    }
                    controller.setAnimation(RawAnimation.begin().then("idle_1",
                            Animation.LoopType.LOOP));
                }
                break;
            case STATE_IDLE_1:
                // 播放待机1动画，循环
                controller.setAnimation(RawAnimation.begin().then("idle_1",
                        Animation.LoopType.LOOP));
                break;
            case STATE_ATTACK_1:
                // 播放攻击1动画，只播放一次
                controller.setAnimation(RawAnimation.begin().then("attack_1",
                        Animation.LoopType.PLAY_ONCE));
                break;
            case STATE_IDLE_2:
                // 播放待机2动画，循环
                controller.setAnimation(RawAnimation.begin().then("idle_2",
                        Animation.LoopType.LOOP));
                break;
            case STATE_ATTACK_2:
                // 播放攻击2动画，只播放一次
                controller.setAnimation(RawAnimation.begin().then("attack_2",
                        Animation.LoopType.PLAY_ONCE));
                break;
            // A state value outside 0 to 4, for example one read from NBT, shows idle_1. m_8119_
            // runs no handler for such a value but still looks around and counts toward despawn.
            default:
                // 默认播放待机1动画
                controller.setAnimation(RawAnimation.begin().then("idle_1",
                        Animation.LoopType.LOOP));
                break;
        }

        // CONTINUE is returned in every branch, so the controller never stops.
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_7378_(CompoundTag compoundTag) {
        super.m_7378_(compoundTag);
        appearTimer = compoundTag.m_128451_("AppearTimer");
        attackTimer = compoundTag.m_128451_("AttackTimer");
        idleTimer = compoundTag.m_128451_("IdleTimer");
        hasDealtDamage1 = compoundTag.m_128471_("HasDealtDamage1");
        hasDealtDamage2 = compoundTag.m_128471_("HasDealtDamage2");
        abyssWhisper = compoundTag.m_128471_("AbyssWhisper");
        // The state is restored through setCurrentState so that the synched value, not just a
        // field, matches the saved stage.
        setCurrentState(compoundTag.m_128451_("EntityState"));

        // 恢复随机朝向
        if (compoundTag.m_128441_("RandomYaw")) {
            float randomYaw = compoundTag.m_128457_("RandomYaw");
            this.m_146922_(randomYaw);
            this.f_19859_ = this.m_146908_();
            this.m_5616_(this.m_146908_());
            this.f_20886_ = this.m_6080_();
            this.f_20883_ = this.m_146908_();
            this.f_20884_ = this.m_146908_();
        }

        // 恢复所有者信息
        if (compoundTag.m_128403_("OwnerUUID")) {
            UUID ownerUUID = compoundTag.m_128342_("OwnerUUID");
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(ownerUUID));
        } else {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.empty());
        }
    }

    @Override
    public void m_7380_(CompoundTag compoundTag) {
        super.m_7380_(compoundTag);
        compoundTag.m_128405_("AppearTimer", appearTimer);
        compoundTag.m_128405_("AttackTimer", attackTimer);
        compoundTag.m_128405_("IdleTimer", idleTimer);
        compoundTag.m_128379_("HasDealtDamage1", hasDealtDamage1);
        compoundTag.m_128379_("HasDealtDamage2", hasDealtDamage2);
        compoundTag.m_128379_("AbyssWhisper", abyssWhisper);
        compoundTag.m_128405_("EntityState", getCurrentState());
        compoundTag.m_128350_("RandomYaw", this.m_146908_());

        // OwnerUUID is written only when an owner exists, and m_7378_ treats its absence as no
        // owner.
        if (getOwnerUUID() != null) {
            compoundTag.m_128362_("OwnerUUID", getOwnerUUID());
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The spawn packet comes from Forge's NetworkHooks.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source == m_269291_().m_269063_()) {
            return false;
        }

        // 攻击状态下无敌
        if (isAttackState()) {
            return false;
        }

        return super.m_6469_(source, amount);
    }

    private boolean isAttackState() {
        int currentState = getCurrentState();
        return currentState == STATE_ATTACK_1 || currentState == STATE_ATTACK_2;
    }

    public boolean m_7341_(Entity entity) {
        return false;
    }

    // 不会被点燃
    @Override
    public void m_20254_(int seconds) {
        this.m_7311_(0);
    }

    // 燃烧时间始终为0
    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_20095_() {
        super.m_20095_();
        this.m_7311_(0);
    }

    public int m_20094_() {
        return 0;
    }

    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    // 不接受任何药水效果
    @Override
    public boolean m_147207_(MobEffectInstance effectInstance, @Nullable Entity entity) {
        return false;
    }
}
