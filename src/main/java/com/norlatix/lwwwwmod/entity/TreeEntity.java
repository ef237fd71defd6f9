/*
 * A GeckoLib-animated TamableAnimal that stays bound to a master: the summoner given to
 * setSummoner, or else the m_269323_ owner. When the level's f_46443_ flag is false, each m_8119_
 * call ends the entity if that master is gone, follows or teleports to it, and copies the master's
 * target. It then runs a 20-step attack cycle kept in synced data: the cycle may spawn and command
 * fly fruits, throws up to two resin projectiles at step 15, and is followed by a 60-call
 * cooldown. m_6469_ refuses listed damage types and hits from the master's side, and answers other
 * living attackers with defensive fly fruits. handleAnimations reads the synced DATA_ATTACKING
 * flag, which ties the server-side cycle to the attack or idle animation.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.entity.projectile.ResinEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TreeEntity extends TamableAnimal implements GeoEntity {

    /**
     * One cache per instance, built around this entity and handed back by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * handleAnimations switches between this looping "wait" animation and the one-shot "attack"
     * animation below.
     */
    public static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("wait");
    public static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");

    /**
     * Set true when a cycle starts and false by resetAttackState; handleAnimations reads it, so
     * the attack animation follows the state the server sets.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING = SynchedEntityData.m_135353_(TreeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts calls since the cycle began: the start call already raises it to 1, step 15 throws
     * resin and step 20 ends the cycle.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TIMER = SynchedEntityData.m_135353_(TreeEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Keeps the summoner's UUID so getSummoner can look the entity up again whenever the summoner
     * field is null.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_SUMMONER_UUID =
            SynchedEntityData.m_135353_(TreeEntity.class, EntityDataSerializers.f_135041_);

    /**
     * The distances are stored squared so they compare directly with m_20280_ results: beyond 25
     * (625 squared), handleFollowLogic calls teleportToMaster.
     */
    private static final double TELEPORT_DISTANCE_SQR = 25 * 25;
    /**
     * Only a tree with a non-player summoner and no target paths toward its master beyond 8 (64
     * squared), and stops its path within it.
     */
    private static final double FOLLOW_DISTANCE_SQR = 8 * 8;
    /**
     * Beyond 32 (1024 squared), handlePlayerSummonerLogic drops the target, both for the tree's
     * distance to the player and for the target's distance to the player.
     */
    private static final double MAX_TARGET_DISTANCE_SQR = 32 * 32;
    /**
     * Half-width added on each side of the bounding box when findNearbyGrassEntities searches for
     * grass.
     */
    private static final double GRASS_ENTITY_SEARCH_RADIUS = 16.0;

    /**
     * Set to 60 after a full cycle and lowered by one per call; while above zero no cycle can
     * start. Adopting a new target resets it to 0.
     */
    private int attackCooldown = 0;
    /**
     * Filled by setSummoner, or lazily by getSummoner from DATA_SUMMONER_UUID; m_6667_ and
     * handleNonPlayerSummonerLogic read this field directly.
     */
    private LivingEntity summoner;
    /**
     * -1 means no resin has been thrown yet in this cycle; it becomes 0 after the throw, and
     * resetAttackState sets it back to -1.
     */
    private int resinThrowTimer = -1;
    /**
     * Set to 100 when defensive fruits are spawned and lowered once per call; while it is above
     * zero, a hit only commands fruits that already exist.
     */
    private int lastHurtTimer = 0;
    private static final int RESIN_ABILITY_COOLDOWN = 100;

    /**
     * Set by setSummoner; it picks the target logic, enables the path-following branch, and widens
     * m_6469_ immunity to the summoner's allies.
     */
    public boolean isNonPlayerSummoner = false;

    /**
     * Chance that a cycle start commands fruits. Each failed roll adds 0.2, capped at 1.0, and a
     * success resets it to 0.1: 0.1, 0.3, 0.5, 0.7, 0.9, then 1.0.
     */
    private float commandFruitChance = 0.1f;
    /**
     * Records whether the latest command roll failed; it is saved and loaded together with the
     * chance.
     */
    private boolean lastCommandFailed = false;

    public TreeEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        m_21557_(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starting values: not attacking, timer 0, and no summoner UUID.
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(DATA_SUMMONER_UUID, Optional.empty());
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller starts at speed 0.3, but handleAnimations overwrites the speed on every
        // evaluation: 1.0 while attacking and 0.3 otherwise.
        controllers.add(new AnimationController<>(this, "Main", 3, this::handleAnimations).setAnimationSpeed(0.3D));
    }

    /**
     * Chooses the animation only from the synced flag and always returns CONTINUE, so the
     * controller never stops and only switches between the two animations.
     */
    private <E extends GeoEntity> PlayState handleAnimations(AnimationState<E> event) {
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
            event.getController().setAnimationSpeed(1.0D);
            event.getController().setAnimation(ATTACK_ANIM);
            return PlayState.CONTINUE;
        }
        event.getController().setAnimationSpeed(0.3D);
        event.getController().setAnimation(IDLE_ANIM);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Lazy lookup: the UUID is resolved only when the level is a ServerLevel. A lookup that finds
     * no LivingEntity leaves the field null, so the next call tries again; once found, the entity
     * stays cached.
     */
    public LivingEntity getSummoner() {
        if (summoner == null) {
            Optional<UUID> summonerUUID = f_19804_.m_135370_(DATA_SUMMONER_UUID);
            if (summonerUUID.isPresent() && m_9236_() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel) m_9236_();
                Entity entity = serverLevel.m_8791_(summonerUUID.get());
                if (entity instanceof LivingEntity) {
                    summoner = (LivingEntity) entity;
                }
            }
        }
        return summoner;
    }

    /**
     * 设置召唤者
     */
    public void setSummoner(LivingEntity summoner) {
        // summoner must be non-null because m_20148_ is called on it. A Player goes through
        // m_21828_ and clears isNonPlayerSummoner; any other entity triggers m_7105_(false) and
        // sets the flag.
        this.summoner = summoner;
        this.f_19804_.m_135381_(DATA_SUMMONER_UUID, Optional.of(summoner.m_20148_()));

        if (summoner instanceof Player) {
            m_21828_((Player) summoner);
            this.isNonPlayerSummoner = false;
        } else {
            m_7105_(false);
            this.isNonPlayerSummoner = true;
        }
    }

    /**
     * The summoner wins over the m_269323_ owner; null comes back only when neither exists.
     */
    private LivingEntity getEffectiveMaster() {
        LivingEntity summoner = getSummoner();
        if (summoner != null) {
            return summoner;
        }
        return m_269323_();
    }

    @Override
    public void m_8119_() {
        // super runs first. Then, when f_46443_ is false, a missing master or one whose m_6084_ is
        // false triggers m_146870_, and the rest of this call is skipped.
        super.m_8119_();

        if (!m_9236_().f_46443_) {
            LivingEntity master = getEffectiveMaster();
            if (master == null || !master.m_6084_()) {
                m_146870_();
                return;
            }
        }

        // Order matters: handleTargetLogic may replace or clear the target, and the attack
        // decision below reads the updated m_5448_.
        if (!m_9236_().f_46443_) {
            handleFollowLogic();
            handleTargetLogic();

            if (lastHurtTimer > 0) {
                lastHurtTimer--;
            }

            // 攻击逻辑
            LivingEntity currentTarget = m_5448_();
            boolean shouldAttack = false;

            // During a cycle attackCooldown is 0, so the cycle keeps going only while the target
            // stays valid and within 24 (576 squared). A target at 20 gives 400 and qualifies; one
            // at 30 gives 900 and aborts the cycle.
            if (currentTarget != null && currentTarget.m_6084_() && m_142582_(currentTarget)) {
                if (attackCooldown <= 0) {
                    // 检查距离
                    double distanceToTargetSqr = m_20280_(currentTarget);
                    double attackRangeSqr = 24.0 * 24.0;

                    if (distanceToTargetSqr <= attackRangeSqr) {
                        shouldAttack = true;
                    }
                }
            }

            if (shouldAttack) {
                // Work happens only on the false-to-true edge, so fruit handling runs once per
                // cycle and not on every call.
                if (!f_19804_.m_135370_(DATA_ATTACKING)) {
                    f_19804_.m_135381_(DATA_ATTACKING, true);
                    f_19804_.m_135381_(DATA_ATTACK_TIMER, 0);
                    resinThrowTimer = -1;

                    // 在攻击开始时创建并指挥飞行果实
                    handleFruitCreationAndCommand();
                }
            } else if (f_19804_.m_135370_(DATA_ATTACKING)) {
                // A cycle aborted this way sets no cooldown, so a new one can start as soon as the
                // conditions hold again.
                resetAttackState();
            }

            if (attackCooldown > 0) {
                attackCooldown--;
            }

            if (f_19804_.m_135370_(DATA_ATTACKING)) {
                // The call that starts the cycle already raises the timer to 1, so step 15 is the
                // 15th call of the cycle.
                int attackTimer = f_19804_.m_135370_(DATA_ATTACK_TIMER) + 1;
                f_19804_.m_135381_(DATA_ATTACK_TIMER, attackTimer);

                // 第15帧丢树脂
                if (attackTimer == 15 && resinThrowTimer == -1) {
                    throwResinProjectiles();
                    resinThrowTimer = 0;
                }

                // 攻击动画结束
                if (attackTimer >= 20) {
                    // resetAttackState leaves attackCooldown alone, so the 60-call cooldown must
                    // be set after it.
                    resetAttackState();
                    attackCooldown = 60;
                }
            }

            if (currentTarget != null) {
                // This runs even during cooldown, so the entity keeps facing its target between
                // cycles.
                m_21563_().m_24960_(currentTarget, 30.0F, 30.0F);
            }
        } else {
            if (f_19804_.m_135370_(DATA_ATTACKING) && f_19804_.m_135370_(DATA_ATTACK_TIMER) <= 0) {
                f_19804_.m_135381_(DATA_ATTACK_TIMER, 0);
            }
        }
    }

    /**
     * There is a 50% chance to spawn a fruit first; the command roll runs only when uncommitted
     * fruits are nearby. An empty list leaves commandFruitChance unchanged.
     */
    private void handleFruitCreationAndCommand() {
        if (f_19796_.m_188501_() < 0.5f) {
            createAttackFlyFruit();
        }

        List<FlyFruitEntity> nearbyFruits = findNearbyFlyFruits();

        if (!nearbyFruits.isEmpty()) {
            if (f_19796_.m_188501_() < commandFruitChance) {
                // The target passes in here has just passed the checks in m_8119_ for this call.
                commandFlyFruitsToAttack(m_5448_());
                commandFruitChance = 0.1f;
                lastCommandFailed = false;

                m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11871_,
                        SoundSource.NEUTRAL, 0.5f, 1.5f);
            } else {
                commandFruitChance = Math.min(1.0f, commandFruitChance + 0.2f);
                lastCommandFailed = true;
            }
        }
    }

    /**
     * If the registry lookup or entity creation gives null, nothing is spawned and no sound or
     * particles appear.
     */
    private void createAttackFlyFruit() {
        if (m_9236_().f_46443_) return;

        EntityType<?> flyFruitType = BuiltInRegistries.f_256780_.m_7745_(
                ResourceLocation.m_135820_("lwwwwmod:fly_fruit"));
        if (flyFruitType == null) return;

        FlyFruitEntity flyFruit = (FlyFruitEntity) flyFruitType.m_20615_(m_9236_());
        if (flyFruit == null) return;

        // With r from m_188500_, the x and z offsets are (r - 0.5) * 2.0, so r = 0.75 gives 0.5. y
        // is m_20206_() + 3.0 above the tree.
        Vec3 spawnPos = m_20182_().m_82520_(
                (f_19796_.m_188500_() - 0.5) * 2.0,
                m_20206_() + 3.0,
                (f_19796_.m_188500_() - 0.5) * 2.0
        );

        flyFruit.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        // The fruit follows the tree itself, unlike createFlyFruitForTarget, which attaches the
        // fruit to another entity.
        flyFruit.setFollowTarget(this);

        m_9236_().m_7967_(flyFruit);

        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12019_,
                SoundSource.NEUTRAL, 0.5f, 0.5f);

        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vector3f fruitColor = new Vector3f(0.9f, 0.7f, 0.1f);
            DustParticleOptions fruitParticle = new DustParticleOptions(fruitColor, 1.0f);

            // Eight dust puffs in a yellow-orange colour; each r = 0.75 moves a puff 0.5 from
            // spawnPos on that axis.
            for (int i = 0; i < 8; i++) {
                double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetY = (f_19796_.m_188500_() - 0.5) * 2.0;
                double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;

                serverLevel.m_8767_(fruitParticle,
                        spawnPos.f_82479_ + offsetX,
                        spawnPos.f_82480_ + offsetY,
                        spawnPos.f_82481_ + offsetZ,
                        1, 0, 0, 0, 0.05);
            }
        }
    }

    /**
     * Returns an empty list when f_46443_ is set. Otherwise it keeps fruits within 16 of the
     * bounding box whose hasStartedAttack is false.
     */
    private List<FlyFruitEntity> findNearbyFlyFruits() {
        List<FlyFruitEntity> fruits = new ArrayList<>();
        if (m_9236_().f_46443_) return fruits;

        AABB searchArea = m_20191_().m_82400_(16.0);
        List<FlyFruitEntity> allFruits = m_9236_().m_45976_(FlyFruitEntity.class, searchArea);

        for (FlyFruitEntity fruit : allFruits) {
            if (!fruit.hasStartedAttack()) {
                fruits.add(fruit);
            }
        }

        return fruits;
    }

    private boolean shouldDamageTarget(LivingEntity target) {
        LivingEntity summoner = getSummoner();
        LivingEntity owner = m_269323_();

        if (target == summoner || target == owner) {
            return false;
        }

        if (summoner != null && isNonPlayerSummoner) {
            return !isSameMaster(target, summoner);
        } else if (owner != null && !isNonPlayerSummoner) {
            return !isSameMaster(target, owner);
        }

        return true;
    }

    /**
     * At most five entities get a fruit, taken in list order from the 12-block box after
     * isValidDefensiveTarget. For example, 8 matches give 5 fruits. The attacker only gets a fruit
     * if it is in the box and passes the filter. The sound plays even when no fruit is made.
     */
    private void createDefensiveFlyFruits(LivingEntity attacker) {
        if (m_9236_().f_46443_) return;

        List<LivingEntity> nearbyEntities = m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(12.0),
                entity -> isValidDefensiveTarget(entity));

        int maxToCreate = Math.min(5, nearbyEntities.size());

        for (int i = 0; i < maxToCreate; i++) {
            LivingEntity target = nearbyEntities.get(i);
            createFlyFruitForTarget(target);
        }

        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12019_,
                SoundSource.NEUTRAL, 0.7f, 0.5f);
    }

    /**
     * There is no f_46443_ check here; createDefensiveFlyFruits already returns early in that
     * case.
     */
    private void createFlyFruitForTarget(LivingEntity target) {
        EntityType<?> flyFruitType = BuiltInRegistries.f_256780_.m_7745_(
                ResourceLocation.m_135820_("lwwwwmod:fly_fruit"));
        if (flyFruitType == null) return;

        FlyFruitEntity flyFruit = (FlyFruitEntity) flyFruitType.m_20615_(m_9236_());
        if (flyFruit == null) return;

        Vec3 spawnPos = target.m_20182_().m_82520_(
                (f_19796_.m_188500_() - 0.5) * 2.0,
                target.m_20206_() + 3.0,
                (f_19796_.m_188500_() - 0.5) * 2.0
        );

        flyFruit.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        // The fruit is attached to the chosen entity, not to the tree, so it hovers over that
        // entity.
        flyFruit.setFollowTarget(target);

        m_9236_().m_7967_(flyFruit);

        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vector3f leafColor = new Vector3f(0.2f, 0.8f, 0.2f);
            DustParticleOptions leafParticle = new DustParticleOptions(leafColor, 1.0f);

            // Twelve green puffs with a wider spread of (r - 0.5) * 3.0; r = 0.75 gives 0.75.
            for (int i = 0; i < 12; i++) {
                double offsetX = (f_19796_.m_188500_() - 0.5) * 3.0;
                double offsetY = (f_19796_.m_188500_() - 0.5) * 3.0;
                double offsetZ = (f_19796_.m_188500_() - 0.5) * 3.0;

                serverLevel.m_8767_(leafParticle,
                        spawnPos.f_82479_ + offsetX,
                        spawnPos.f_82480_ + offsetY,
                        spawnPos.f_82481_ + offsetZ,
                        1, 0, 0, 0, 0.1);
            }
        }
    }

    /**
     * Excludes the tree itself, its owner and summoner, anything isSameMaster ties to the
     * effective master, and anything whose m_6084_ is false.
     */
    private boolean isValidDefensiveTarget(LivingEntity entity) {
        if (entity == this || entity == m_269323_() || entity == getSummoner()) {
            return false;
        }

        LivingEntity master = getEffectiveMaster();
        if (master != null && isSameMaster(entity, master)) {
            return false;
        }

        return entity.m_6084_();
    }

    private Vec3 calculateStableResinPosition(LivingEntity target) {
        return target.m_20182_().m_82520_(
                (f_19796_.m_188500_() - 0.5) * 1.5,
                target.m_20206_() + 2.5,
                (f_19796_.m_188500_() - 0.5) * 1.5
        );
    }

    /**
     * Every fruit within 16 that reports canBeCommanded is sent at the given entity. m_8119_
     * passes the target and m_6469_ passes the attacker. The sound plays only when at least one
     * fruit was commanded.
     */
    private void commandFlyFruitsToAttack(LivingEntity attacker) {
        List<FlyFruitEntity> nearbyFlyFruits = m_9236_().m_45976_(FlyFruitEntity.class,
                m_20191_().m_82400_(16.0));

        int commandedCount = 0;
        for (FlyFruitEntity flyFruit : nearbyFlyFruits) {
            if (flyFruit.canBeCommanded()) {
                flyFruit.startAttack(attacker);
                commandedCount++;
            }
        }

        if (commandedCount > 0) {
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11687_,
                    SoundSource.NEUTRAL, 0.5f, 1.2f);
        }
    }

    /**
     * After either branch, a target whose m_6084_ is false is dropped and the cycle is reset,
     * whichever branch left it.
     */
    private void handleTargetLogic() {
        LivingEntity master = getEffectiveMaster();
        if (master == null) return;

        if (isNonPlayerSummoner) {
            // 非玩家召唤者逻辑
            handleNonPlayerSummonerLogic();
        } else {
            // 玩家召唤逻辑
            handlePlayerSummonerLogic();
        }

        LivingEntity currentTarget = m_5448_();
        if (currentTarget != null && !currentTarget.m_6084_()) {
            m_6710_(null);
            resetAttackState();
        }
    }

    // 处理非玩家召唤者逻辑：跟随召唤者的目标
    private void handleNonPlayerSummonerLogic() {
        // Reads the summoner field, which getSummoner has already filled earlier in this call. A
        // summoner that is not a Mob never supplies a target, so the tree's target is cleared
        // every call.
        LivingEntity summonerTarget = null;
        if (summoner instanceof Mob) {
            summonerTarget = ((Mob) summoner).m_5448_();
        }

        if (summonerTarget != null && summonerTarget.m_6084_()) {
            // A new target is adopted only when it changes, so a cycle in progress is not reset on
            // every call. attackCooldown is zeroed so the new target can be attacked at once.
            if (m_5448_() != summonerTarget) {
                m_6710_(summonerTarget);
                resetAttackState();
                attackCooldown = 0;
            }
        } else {
            m_6710_(null);
            resetAttackState();
        }
    }

    // 处理玩家召唤逻辑
    private void handlePlayerSummonerLogic() {
        // Only the m_269323_ owner is used, and only when it is a Player; otherwise this method
        // leaves the target untouched.
        LivingEntity master = m_269323_();

        if (master instanceof Player) {
            double distanceToMaster = m_20280_(master);
            if (distanceToMaster > MAX_TARGET_DISTANCE_SQR) {
                m_6710_(null);
                resetAttackState();
                return;
            }

            // The entity from the player's m_21214_ is the one the tree copies.
            LivingEntity masterCurrentTarget = master.m_21214_();

            if (masterCurrentTarget != null && masterCurrentTarget.m_6084_()) {
                // The distance is measured from the candidate to the player, not to the tree. A
                // candidate 30 away gives 900 ≤ 1024 and is adopted; one 40 away gives 1600, and
                // it is dropped only if it is already the tree's target.
                double distanceSqr = masterCurrentTarget.m_20280_(master);
                if (distanceSqr <= MAX_TARGET_DISTANCE_SQR) {
                    LivingEntity currentTarget = m_5448_();
                    if (currentTarget == null || !currentTarget.equals(masterCurrentTarget)) {
                        m_6710_(masterCurrentTarget);
                        resetAttackState();
                        attackCooldown = 0;
                    }
                } else {
                    if (m_5448_() != null && m_5448_().equals(masterCurrentTarget)) {
                        m_6710_(null);
                        resetAttackState();
                    }
                }
            } else {
                if (m_5448_() != null) {
                    m_6710_(null);
                    resetAttackState();
                }
            }
        }
    }

    /**
     * Does not touch attackCooldown; each caller decides whether a cooldown applies.
     */
    private void resetAttackState() {
        f_19804_.m_135381_(DATA_ATTACKING, false);
        f_19804_.m_135381_(DATA_ATTACK_TIMER, 0);
        resinThrowTimer = -1;
    }

    private void handleFollowLogic() {
        // This check uses m_5776_, a different level method from the f_46443_ flag used in
        // m_8119_.
        if (m_9236_().m_5776_()) return;

        LivingEntity master = getEffectiveMaster();
        if (master == null) return;

        double distanceToMasterSqr = m_20280_(master);

        if (distanceToMasterSqr > TELEPORT_DISTANCE_SQR) {
            teleportToMaster();
            return;
        }

        // Path following applies only to non-player summoners with no target. Player-owned trees
        // move toward the master only by teleport.
        if (isNonPlayerSummoner &&
                m_5448_() == null &&
                distanceToMasterSqr > FOLLOW_DISTANCE_SQR) {

            // m_5624_ is issued only while m_26571_() is true, not on every call.
            if (m_21573_().m_26571_()) {
                m_21573_().m_5624_(master, 1.0D);
            }
        } else if (isNonPlayerSummoner &&
                m_5448_() == null &&
                distanceToMasterSqr <= FOLLOW_DISTANCE_SQR) {
            m_21573_().m_26573_();
        }
    }

    private void teleportToMaster() {
        if (m_9236_().m_5776_()) return;

        LivingEntity master = getEffectiveMaster();
        if (master == null) return;

        // Each axis gets (r - 0.5) * 4.0 + 2.0 and a random sign. r = 0.9 gives 3.6, or -3.6 after
        // a flip; r = 0.1 gives 0.4.
        double offsetX = (f_19796_.m_188500_() - 0.5) * 4.0 + 2.0;
        double offsetZ = (f_19796_.m_188500_() - 0.5) * 4.0 + 2.0;
        if (f_19796_.m_188499_()) offsetX = -offsetX;
        if (f_19796_.m_188499_()) offsetZ = -offsetZ;

        double x = master.m_20185_() + offsetX;
        double z = master.m_20189_() + offsetZ;
        double y = findSafeGroundLevel(x, z, master);

        m_6021_(x, y, z);
        // m_26573_ runs right after the move, so the new position starts with a call that stops
        // pathing.
        m_21573_().m_26573_();
    }

    private double findSafeGroundLevel(double x, double z, LivingEntity master) {
        // The search is anchored at the master's floored Y, not the tree's, because the tree is
        // placed next to the master.
        int startY = (int) Math.floor(master.m_20186_());

        // The search alternates below and above the master's block Y for up to 20 steps. Step
        // 0 checks the same level twice.
        for (int i = 0; i < 20; i++) {
            int checkY = startY - i;
            if (isSafePosition(x, checkY, z)) {
                // The result is one above the checked block. If checkY = 62 first passes, the tree
                // is placed at 63.0. With startY 64, the scan covers 45 to 83 before falling back
                // to the master's Y.
                return checkY + 1.0;
            }

            checkY = startY + i;
            if (isSafePosition(x, checkY, z)) {
                return checkY + 1.0;
            }
        }

        return master.m_20186_();
    }

    private boolean isSafePosition(double x, int y, double z) {
        // Math.floor before the int cast keeps negative coordinates in the right block: -0.5
        // becomes -1, where a plain cast would give 0.
        BlockPos pos = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
        BlockPos belowPos = pos.m_7495_();

        // The checked block must pass m_46859_, the block below must not, and the block below must
        // also pass m_280296_.
        return m_9236_().m_46859_(pos) &&
                !m_9236_().m_46859_(belowPos) &&
                m_9236_().m_8055_(belowPos).m_280296_();
    }

    /**
     * Cases: a live target and no grass gives two throws at the target. A live target and grass
     * gives one at each. A dead or missing target and grass gives one at the grass only, as index
     * 0. With neither, nothing is thrown.
     */
    private void throwResinProjectiles() {
        if (!(m_9236_() instanceof ServerLevel)) return;
        ServerLevel serverLevel = (ServerLevel) m_9236_();

        LivingEntity mainTarget = m_5448_();
        List<GrassEntity> nearbyGrassEntities = findNearbyGrassEntities();

        // 决定两颗树脂的攻击目标
        List<LivingEntity> targets = new ArrayList<>();

        // 第一颗树脂：如果当前目标存活，攻击当前目标
        if (mainTarget != null && mainTarget.m_6084_()) {
            targets.add(mainTarget);
        }

        // 第二颗树脂：如果有草生物，攻击草生物；否则攻击当前目标
        if (!nearbyGrassEntities.isEmpty()) {
            // One grass is chosen at random from the filtered list each throw, so two cycles can
            // enhance different grass.
            GrassEntity randomGrass = nearbyGrassEntities.get(f_19796_.m_188503_(nearbyGrassEntities.size()));
            targets.add(randomGrass);
        } else if (mainTarget != null && mainTarget.m_6084_()) {
            // 如果没有草生物，第二颗也攻击当前目标
            targets.add(mainTarget);
        }

        // 发射树脂投射物
        int maxProjectiles = Math.min(targets.size(), 2);

        // The index reaches calculateImprovedTrajectory, where only index 1 gets the random
        // jitter.
        for (int i = 0; i < maxProjectiles; i++) {
            LivingEntity target = targets.get(i);
            throwResinAtTarget(target, i, serverLevel);
        }
    }

    /**
     * Returns an empty list if m_5776_ is set or there is no master. Kept grass must report
     * canBeEnhanced and share the master.
     */
    private List<GrassEntity> findNearbyGrassEntities() {
        List<GrassEntity> grassEntities = new ArrayList<>();

        if (m_9236_().m_5776_()) return grassEntities;

        LivingEntity master = getEffectiveMaster();
        if (master == null) return grassEntities;

        AABB searchArea = m_20191_().m_82400_(GRASS_ENTITY_SEARCH_RADIUS);
        List<GrassEntity> allGrassEntities = m_9236_().m_45976_(GrassEntity.class, searchArea);

        for (GrassEntity grass : allGrassEntities) {
            // grass is declared as GrassEntity, so Java picks the GrassEntity overload of
            // isSameMaster here and not the LivingEntity one.
            if (grass.canBeEnhanced() && isSameMaster(grass, master)) {
                grassEntities.add(grass);
            }
        }

        return grassEntities;
    }

    /**
     * Checks the grass's m_269323_ owner first, then its summoner; a match with either counts.
     */
    private boolean isSameMaster(GrassEntity grass, LivingEntity master) {
        if (grass.m_269323_() != null && grass.m_269323_().equals(master)) {
            return true;
        }
        if (grass.getSummoner() != null && grass.getSummoner().equals(master)) {
            return true;
        }
        return false;
    }

    private void throwResinAtTarget(LivingEntity target, int index, ServerLevel serverLevel) {
        // 创建树脂投射物
        EntityType<?> resinType = BuiltInRegistries.f_256780_.m_7745_(
                ResourceLocation.m_135820_("lwwwwmod:resin"));
        if (resinType == null) return;

        // The projectile starts 8.5 above the tree's position, and the tree is passed to m_5602_.
        ResinEntity resin = new ResinEntity((EntityType<? extends ThrowableProjectile>) resinType, m_9236_());

        Vec3 spawnPos = this.m_20182_().m_82520_(0, 8.5, 0);
        resin.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        resin.m_5602_(this);

        // 设置跟踪目标
        if (target instanceof GrassEntity) {
            // Only grass targets are handed to setTarget; other targets rely on the initial
            // velocity alone.
            resin.setTarget(target);
        }

        // 改进的弹道计算
        Vec3 targetPos = calculateTargetPosition(target, index);
        Vec3 direction = calculateImprovedTrajectory(spawnPos, targetPos, index);
        resin.m_20256_(direction);

        serverLevel.m_7967_(resin);

        serverLevel.m_5594_(null, m_20183_(),
                SoundEvents.f_12473_,
                SoundSource.NEUTRAL, 0.5F,
                0.4F / (f_19796_.m_188501_() * 0.4F + 0.8F));

        createLeafParticles(serverLevel, spawnPos);
    }

    private void createLeafParticles(ServerLevel serverLevel, Vec3 spawnPos) {
        Vector3f greenColor = new Vector3f(0.2f, 0.8f, 0.2f);
        DustParticleOptions leafParticle = new DustParticleOptions(greenColor, 1.0f);

        // Eight puffs around spawnPos with small random velocities, then four more 0.5 above that
        // drift with a downward y speed of -0.02.
        for (int i = 0; i < 8; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 1.5;
            double offsetY = (f_19796_.m_188500_() - 0.5) * 1.5;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 1.5;

            double speedX = (f_19796_.m_188500_() - 0.5) * 0.1;
            double speedY = (f_19796_.m_188500_() - 0.5) * 0.1;
            double speedZ = (f_19796_.m_188500_() - 0.5) * 0.1;

            serverLevel.m_8767_(leafParticle,
                    spawnPos.f_82479_ + offsetX,
                    spawnPos.f_82480_ + offsetY,
                    spawnPos.f_82481_ + offsetZ,
                    1, speedX, speedY, speedZ, 0.05);
        }

        for (int i = 0; i < 4; i++) {
            double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;

            serverLevel.m_8767_(leafParticle,
                    spawnPos.f_82479_ + offsetX,
                    spawnPos.f_82480_ + 0.5,
                    spawnPos.f_82481_ + offsetZ,
                    1, 0, -0.02, 0, 0.1);
        }
    }

    /**
     * Worked example: the target is 20 away horizontally and 7.5 below the start. baseSpeed = 0.8
     * + 20/30 ≈ 1.467, time = 20 / 1.32 ≈ 15.15, and vertical = (-7.5 + 0.025 * 229.5) / 15.15 ≈
     * -0.116. That value lies within the clamp range of -1.467 to 2.2.
     */
    private Vec3 calculateImprovedTrajectory(Vec3 startPos, Vec3 targetPos, int index) {
        Vec3 toTarget = targetPos.m_82546_(startPos);

        // 距离相关的速度
        double horizontalDistance = toTarget.m_165924_();
        double verticalDifference = toTarget.f_82480_;

        // 基础速度
        double baseSpeed = 0.8 + horizontalDistance / 30.0;
        // The cap takes over from a horizontal distance of 21 (0.8 + 21/30 = 1.5).
        baseSpeed = Math.min(baseSpeed, 1.5);

        // 计算水平方向
        Vec3 horizontalDir = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_).m_82541_();

        // 重力补偿
        double gravity = 0.05;
        double time = horizontalDistance / (baseSpeed * 0.9);
        double verticalSpeed = (verticalDifference + 0.5 * gravity * time * time) / time;
        verticalSpeed = Math.max(-baseSpeed, Math.min(baseSpeed * 1.5, verticalSpeed));

        if (index == 1) {
            // The second throw's direction shifts by up to 0.075 on x and z before renormalising,
            // and its vertical speed is scaled by 0.95 plus up to 0.1 more.
            horizontalDir = horizontalDir.m_82520_(
                    (f_19796_.m_188500_() - 0.5) * 0.15,
                    0,
                    (f_19796_.m_188500_() - 0.5) * 0.15
            ).m_82541_();
            verticalSpeed *= (0.95 + f_19796_.m_188500_() * 0.1);
        }

        return new Vec3(
                horizontalDir.f_82479_ * baseSpeed,
                verticalSpeed,
                horizontalDir.f_82481_ * baseSpeed
        );
    }

    /**
     * A TreeEntity is also a TamableAnimal, so its owner is checked first; if that fails, the
     * TreeEntity branch returns its summoner result and never reaches the GrassEntity checks.
     */
    private boolean isSameMaster(LivingEntity target, LivingEntity master) {
        if (target == master) return true;

        if (target instanceof TamableAnimal) {
            TamableAnimal tamable = (TamableAnimal) target;
            if (tamable.m_269323_() != null && tamable.m_269323_().equals(master)) {
                return true;
            }
        }

        if (target instanceof TreeEntity) {
            TreeEntity otherTree = (TreeEntity) target;
            LivingEntity otherSummoner = otherTree.getSummoner();
            return otherSummoner != null && otherSummoner.equals(master);
        }

        if (target instanceof GrassEntity) {
            GrassEntity grass = (GrassEntity) target;
            LivingEntity grassSummoner = grass.getSummoner();
            if (grassSummoner != null && grassSummoner.equals(master)) {
                return true;
            }
            if (grass.m_269323_() != null && grass.m_269323_().equals(master)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Grass is aimed at exactly half its m_20206_ with no spread. A Mob's position is first moved
     * by half its m_20184_ vector. Every non-grass target then gets up to ±0.5 spread on x and z.
     */
    private Vec3 calculateTargetPosition(LivingEntity target, int index) {
        Vec3 basePos = target.m_20182_();

        if (target instanceof GrassEntity) {
            return basePos.m_82520_(0, target.m_20206_() * 0.5, 0);
        }

        if (target instanceof Mob) {
            Vec3 motion = target.m_20184_();
            double predictTime = 0.5;
            basePos = basePos.m_82520_(
                    motion.f_82479_ * predictTime,
                    motion.f_82480_ * predictTime,
                    motion.f_82481_ * predictTime
            );
        }

        double spreadX = (f_19796_.m_188500_() - 0.5) * 1.0;
        double spreadZ = (f_19796_.m_188500_() - 0.5) * 1.0;

        return basePos.m_82520_(spreadX, target.m_20206_() * 0.5, spreadZ);
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // Uses the summoner field, not getSummoner, so the notice is sent only if the summoner was
        // already cached, and it happens before super runs.
        if (!m_9236_().f_46443_ && summoner instanceof QueenPhase2Entity) {
            ((QueenPhase2Entity)summoner).onTreeDied(this);
        }
        super.m_6667_(cause);
    }

    public boolean m_35506_() {
        return false;
    }

    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    /**
     * Steps: seven DamageTypes are refused first. Then the owner or summoner, and for non-player
     * summoners their allies, are refused. Other living attackers trigger fruits, and finally
     * super runs. Fruits are spawned or commanded even if super then returns false.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity sourceEntity = source.m_7639_();

        // 对以下伤害类型完全免疫
        if (source.m_276093_(DamageTypes.f_268515_) ||
                source.m_276093_(DamageTypes.f_268530_) ||
                source.m_276093_(DamageTypes.f_268493_) ||
                source.m_276093_(DamageTypes.f_268482_) ||
                source.m_276093_(DamageTypes.f_268671_) ||
                source.m_276093_(DamageTypes.f_268612_) ||
                source.m_276093_(DamageTypes.f_268613_)) {
            return false;
        }

        // 如果攻击者是实体，创建防御果实并指挥攻击
        if (sourceEntity instanceof LivingEntity) {
            LivingEntity attacker = (LivingEntity) sourceEntity;
            LivingEntity summoner = getSummoner();

            // 如果攻击者是主人或召唤者，完全阻止伤害（无敌）
            if (attacker == m_269323_() || attacker == summoner) {
                return false;
            }

            // 如果召唤者不是玩家且攻击者与召唤者同属一方，也无敌
            if (summoner != null && isNonPlayerSummoner && isSameMaster(attacker, summoner)) {
                return false;
            }

            // 创建防御果实（如果冷却时间允许）
            if (lastHurtTimer <= 0) {
                createDefensiveFlyFruits(attacker);
                lastHurtTimer = 100;
            } else {
                // 如果在冷却期间，指挥现有的果实攻击
                commandFlyFruitsToAttack(attacker);
            }
        }

        // 执行正常的伤害处理
        boolean hurtResult = super.m_6469_(source, amount);

        // The sound plays only when super accepted the damage and f_46443_ is false.
        if (hurtResult && !m_9236_().f_46443_) {
            m_9236_().m_5594_(null, m_20183_(),
                    SoundEvents.f_12634_,
                    SoundSource.NEUTRAL, 0.8f, 0.9f);
        }

        return hurtResult;
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Only the fruit-command state is written here beyond what super saves.
        compound.m_128350_("CommandFruitChance", commandFruitChance);
        compound.m_128379_("LastCommandFailed", lastCommandFailed);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Each key is read only if present, so a tag without it keeps the defaults 0.1 and false.
        if (compound.m_128441_("CommandFruitChance")) {
            commandFruitChance = compound.m_128457_("CommandFruitChance");
        }
        if (compound.m_128441_("LastCommandFailed")) {
            lastCommandFailed = compound.m_128471_("LastCommandFailed");
        }
    }
}
