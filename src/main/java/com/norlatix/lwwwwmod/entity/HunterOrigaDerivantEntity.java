/*
 * Server-side logic for a melee mob bound to a HunterKamishiroOrigaEntity by UUID: it follows,
 * shares targets with and reports kills and its death to that owner, and never harms the owner,
 * other clones or the players the owner belongs to. Each server tick counts down cooldowns,
 * advances any running swing, teleports back when too far from the owner, syncs targets both ways
 * and publishes a moving flag. An attack starts from the custom melee goal through startAttack,
 * lands once at a fixed tick inside a 3-block cube and then ends with a cooldown. Two synced data
 * values carry the moving flag and attack state to the client, where GeckoLib controllers pick the
 * loop and fire the one-shot attack animation.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.init.ParticleInit;
import com.norlatix.lwwwwmod.init.SoundInit;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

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

/**
 * GeckoLib animates it through the cache and controllers below; all combat, following and despawn
 * decisions run only on the server.
 */
public class HunterOrigaDerivantEntity extends Monster implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().then("idle", Animation.LoopType.LOOP);
    private static final RawAnimation MOVE_ANIMATION = RawAnimation.begin().then("move", Animation.LoopType.LOOP);
    /**
     * Played once per trigger from the client tick, not looped, so it needs a fresh 0-to-1 change
     * of the synced attack type each swing.
     */
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    
    // 攻击配置
    private static final int ATTACK_ANIMATION_DURATION = 15; // T
    /**
     * Damage lands once the swing timer reaches 10, 5 ticks before the 15-tick swing ends.
     */
    private static final int ATTACK_HIT_TICK = 10; // T-5
    /**
     * The goal starts a swing only when the true distance is under this value, e.g. a squared
     * distance of 8.41 gives 2.9 and swings, while 9.0 gives exactly 3.0 and does not.
     */
    private static final double ATTACK_TRIGGER_DISTANCE = 3.0;
    private static final double ATTACK_BOX_SIZE = 3.0;
    /**
     * Set when a swing finishes and counted down once per server tick; while above zero neither
     * startAttack nor the goal begin a new swing.
     */
    private static final int ATTACK_COOLDOWN = 20; // 节流
    
    // 动画标志
    private static final EntityDataAccessor<Boolean> IS_MOVING = SynchedEntityData.m_135353_(HunterOrigaDerivantEntity.class, EntityDataSerializers.f_135035_);
    /**
     * 0 means no swing and 1 means swinging; the server sets 1 in startAttack and 0 when
     * tickAttack finishes, and the client reacts only to changes.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TYPE = SynchedEntityData.m_135353_(HunterOrigaDerivantEntity.class, EntityDataSerializers.f_135028_);
    private static final String NBT_IS_MOVING = "IsMoving";
    private static final String NBT_OWNER = "Owner";
    
    // 移动检测
    private double lastX = 0.0;
    /**
     * Horizontal position from the previous server tick, used to decide the moving flag; starting
     * at 0,0 means the first tick usually reads as moving.
     */
    private double lastZ = 0.0;
    
    // 依附跟随/位移
    private static final double MAX_DISTANCE_FROM_OWNER_IDLE = 20.0;
    /**
     * Compared as squared distances in the tick: 20 blocks gives 400 when idle and 40 gives 1600
     * while the clone holds a live target.
     */
    private static final double MAX_DISTANCE_FROM_OWNER_AGGRO = 40.0;
    private static final double TELEPORT_OFFSET_RADIUS = 2.0;

    // 环境音冷却
    private static final int AMBIENT_MIN_COOLDOWN = 300;
    private static final int AMBIENT_RANDOM_EXTRA = 500;
    private int ambientCooldown = 0;

    // 主人绑定
    private UUID ownerId;
    
    // 攻击状态
    private boolean swinging = false;
    private int attackTimer = 0;
    /**
     * Tick at which the current swing deals damage, or -1 once it has landed or no swing is
     * running, so each swing hits at most once.
     */
    private int nextHitTick = -1;
    private int attackCooldown = 0;
    // 客户端记录上次的攻击类型，用于触发攻击动画
    private int lastAttackType = 0;

    // 生成
    public HunterOrigaDerivantEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // Turning this flag off keeps normal block collision for the clone.
        this.f_19794_ = false; // 启用碰撞
        this.m_21530_();
    }

    /**
     * The 5.0 entry is the value deliverAttackDamage reads back as the damage of each hit.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 0.2)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0);
    }
    
    @Override
    protected void m_8097_() {
        // Both synced values must be registered here with defaults (not moving, no attack) before
        // the tick or the animation predicates read them.
        super.m_8097_();
        this.f_19804_.m_135372_(IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_ATTACK_TYPE, 0);
    }

    @Override
    protected void m_8099_() {
        // The float goal comes first so the clone keeps afloat even mid-fight; the melee goal
        // outranks strolling and looking, so chasing wins over wandering.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // 攻击AI：接近到攻击距离后启动攻击
        this.f_21345_.m_25352_(1, new DerivantMeleeAttackGoal(this, 1.0D, true));
        // 漫游/看向
        this.f_21345_.m_25352_(2, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        // 被动复仇
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
    }

    // 绑定主人与共享目标
    public void bindToOwner(HunterKamishiroOrigaEntity owner) {
        // Only the UUID is kept, so the owner is looked up again each tick and a missing owner is
        // noticed instead of a stale reference being held.
        this.ownerId = owner.m_20148_();
        LivingEntity t = owner.getSharedTarget();
        if (t != null && t.m_6084_()) {
            this.m_6710_(t);
        }
    }

    public HunterKamishiroOrigaEntity getOwnerEntity() {
        if (ownerId == null) return null;
        // The lookup needs a ServerLevel, so on the client this always returns null, and it also
        // returns null when the UUID resolves to some other kind of entity.
        if (m_9236_() instanceof ServerLevel server) {
            Entity e = server.m_8791_(ownerId);
            return (e instanceof HunterKamishiroOrigaEntity owner) ? owner : null;
        }
        return null;
    }
    
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundInit.ORIGA_LAUGHTER.get();
    }
    
    @Override
    protected SoundEvent m_5592_() {
        return SoundInit.ORIGA_LAUGHTER.get();
    }
    
    @Override
    protected SoundEvent m_7515_() {
        return SoundInit.ORIGA_LAUGHTER_ROUTINE.get();
    }
    
    private void playLaughterSound() {
        // Playing only on the server lets the sound reach nearby clients once instead of each
        // client playing its own copy.
        if (!m_9236_().f_46443_) {
            this.m_5496_(SoundInit.ORIGA_LAUGHTER.get(), this.m_6121_(), 1.0F);
        }
    }

    // 免疫火焰
    @Override
    public boolean m_5825_() {
        return true;
    }

    // 烟尘粒子
    private void spawnSmokeParticles(Vec3 position, int count, double spread) {
        // Each particle gets its own random offset within plus or minus spread/2 per axis, e.g.
        // spread 2.5 scatters up to 1.25 blocks each way, with count 1 and zero speed.
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        RandomSource random = m_217043_();
        for (int i = 0; i < count; i++) {
            double offsetX = (random.m_188500_() - 0.5) * spread;
            double offsetY = (random.m_188500_() - 0.5) * spread;
            double offsetZ = (random.m_188500_() - 0.5) * spread;
            serverLevel.m_8767_(
                    ParticleTypes.f_123755_,
                    position.f_82479_ + offsetX,
                    position.f_82480_ + offsetY,
                    position.f_82481_ + offsetZ,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
        }
    }

    // 蝴蝶粒子
    private void spawnButterflyParticles(Vec3 position) {
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        RandomSource random = m_217043_();
        // Gives 1 or 2 particles, raised by 0.5 on average and sent with count 0, so the three
        // speed values act as a drift direction scaled by 1.0.
        int count = 1 + random.m_188503_(2);
        for (int i = 0; i < count; i++) {
            double offsetX = (random.m_188500_() - 0.5) * 1.5;
            double offsetY = (random.m_188500_() - 0.5) * 1.0 + 0.5;
            double offsetZ = (random.m_188500_() - 0.5) * 1.5;
            double speedX = (random.m_188500_() - 0.5) * 0.6;
            double speedY = 0.1 + (random.m_188500_() - 0.5) * 0.4;
            double speedZ = (random.m_188500_() - 0.5) * 0.6;
            serverLevel.m_8767_(
                    ParticleInit.BUTTERFLY_PARTICLE.get(),
                    position.f_82479_ + offsetX,
                    position.f_82480_ + offsetY,
                    position.f_82481_ + offsetZ,
                    0,
                    speedX,
                    speedY,
                    speedZ,
                    1.0
            );
        }
    }
    
    /**
     * Used when the owner is gone; marking it KILLED removes it directly, without the death path,
     * so onCloneDeath is not sent.
     */
    private void despawnWithParticles() {
        if (m_9236_().f_46443_) return;
        spawnSmokeParticles(this.m_20182_(), 20, 2.5);
        spawnButterflyParticles(this.m_20182_());
        this.m_142687_(Entity.RemovalReason.KILLED);
    }

    // GeckoLib控制器
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // idle/move controller
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            // The server only changes IS_MOVING when the state flips, so this picks move or idle
            // from the synced value with a 5-tick blend.
            if (this.f_19804_.m_135370_(IS_MOVING)) {
                state.setAnimation(MOVE_ANIMATION);
            } else {
                state.setAnimation(IDLE_ANIMATION);
            }
            return PlayState.CONTINUE;
        }));
        // attack controller: 只有在攻击类型非0时才继续播放；否则立即STOP，避免任何残留播放
        controllers.add(new AnimationController<>(this, "attack_controller", 5, this::attackPredicate)
                .triggerableAnim("attack", ATTACK_ANIM));
    }
    // 攻击动画谓词：无攻击则停止该控制器，彻底阻断额外播放
    private <E extends GeoAnimatable> PlayState attackPredicate(AnimationState<E> event) {
        // Stopping whenever the synced type is 0 ends any leftover attack playback as soon as the
        // server closes the swing.
        return this.f_19804_.m_135370_(DATA_ATTACK_TYPE) != 0 ? PlayState.CONTINUE : PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // 每tick：跟随/瞬移/移动状态/攻击流程
    @Override
    public void m_8119_() {
        super.m_8119_();

        // 客户端：根据同步的攻击类型触发动画
        if (this.m_9236_().f_46443_) {
            // The client only reads the synced type; triggering on a change to 1 plays the
            // one-shot once per swing, and storing every value lets the later drop to 0 arm the
            // next trigger.
            int currentType = this.f_19804_.m_135370_(DATA_ATTACK_TYPE);
            if (currentType != lastAttackType) {
                if (currentType == 1) {
                    this.triggerAnim("attack_controller", "attack");
                }
                lastAttackType = currentType;
            }
            return;
        }

        // 服务端
        if (ambientCooldown > 0) ambientCooldown--;
        // Countdowns run before the swing step, so a cooldown of 20 set when a swing ends is first
        // decremented on the following tick.
        if (attackCooldown > 0) attackCooldown--;
        if (swinging) {
            tickAttack();
        }

        // 位移追随：空闲时跟紧，仇恨时允许略远
        HunterKamishiroOrigaEntity owner = getOwnerEntity();
        // When the owner is found and alive, the leash radius depends on whether this clone
        // currently has a live target.
        if (owner != null && owner.m_6084_()) {
            LivingEntity target = this.m_5448_();
            boolean hasAggroTarget = target != null && target.m_6084_();
            double maxDistance = hasAggroTarget ? MAX_DISTANCE_FROM_OWNER_AGGRO : MAX_DISTANCE_FROM_OWNER_IDLE;
            // Example: an idle clone 21 blocks away has squared distance 441 > 400 and teleports,
            // while a fighting clone only teleports beyond 40 blocks.
            if (this.m_20280_(owner) > maxDistance * maxDistance) {
                teleportNearOwner(owner);
            }
            // 与主人共享仇恨
            if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
                // Adopts the owner's shared target only when this clone has no live target of its
                // own, so a current fight is not replaced.
                LivingEntity t = owner.getSharedTarget();
                if (t != null && t.m_6084_()) {
                    this.m_6710_(t);
                }
            }
            // Aggro also flows upward: a clone with a live target hands it to an owner that has
            // none.
            if (this.m_5448_() != null && this.m_5448_().m_6084_() && owner.m_5448_() == null) {
                owner.m_6710_(this.m_5448_());
            }
        } else if (ownerId != null) {
            // 主人消失时消散
            despawnWithParticles();
            // A clone that once had an owner despawns when that owner is missing or dead; one
            // never bound (ownerId null) skips this and lives on freely.
            return;
        }

        // 移动检测
        double dx = this.m_20185_() - lastX;
        double dz = this.m_20189_() - lastZ;
        // Squared horizontal step above 0.0001, i.e. more than 0.01 blocks per tick; vertical
        // motion alone never counts as moving.
        boolean moving = dx * dx + dz * dz > 0.0001;
        // Writing only on change avoids marking the synced value dirty every tick.
        if (moving != this.f_19804_.m_135370_(IS_MOVING)) {
            this.f_19804_.m_135381_(IS_MOVING, moving);
        }
        lastX = this.m_20185_();
        lastZ = this.m_20189_();
    }

    // 攻击入口
    public void startAttack() {
        if (m_9236_().f_46443_) return;
        if (swinging) return;
        // A swing needs no running swing, a finished cooldown and a live target; any failure
        // simply ignores the call.
        if (attackCooldown > 0) return;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        swinging = true;
        attackTimer = 0;
        // Worked timing: timer 0 and hit tick 10, then tickAttack increments first, so damage
        // lands on the 10th tick after this call and the swing ends on the 15th.
        nextHitTick = ATTACK_HIT_TICK;
        this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 1);
        this.playLaughterSound();
    }
    
    private void tickAttack() {
        // Runs only while swinging, from the server tick, after the cooldown countdown.
        attackTimer++;

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }

        // Clearing the hit tick to -1 after firing keeps the later ticks of the same swing from
        // hitting again.
        if (nextHitTick > 0 && attackTimer >= nextHitTick) {
            deliverAttackDamage();
            nextHitTick = -1;
        }

        // The end resets the swing state, drops the synced type to 0 so the client stops the
        // animation and the next swing can retrigger it, and starts the 20-tick cooldown.
        if (attackTimer >= ATTACK_ANIMATION_DURATION) {
            swinging = false;
            attackTimer = 0;
            nextHitTick = -1;
            this.f_19804_.m_135381_(DATA_ATTACK_TYPE, 0);
            attackCooldown = ATTACK_COOLDOWN;
        }
    }

    private void deliverAttackDamage() {
        if (m_9236_().f_46443_) return;
        final double half = 1.5; // 更小范围，专注主体
        // The box is a 3-block cube centred on the clone's mid-height, so targets above or below
        // it are missed even when the goal judged them in range.
        double cy = this.m_20186_() + this.m_20206_() / 2.0;
        AABB attackBox = new AABB(
                this.m_20185_() - half,
                cy - half,
                this.m_20189_() - half,
                this.m_20185_() + half,
                cy + half,
                this.m_20189_() + half
        );
        float damage = (float) this.m_21133_(Attributes.f_22281_);

        HunterKamishiroOrigaEntity owner = getOwnerEntity();
        // Every living entity touching the box is a candidate; the checks below skip the clone
        // itself, dead entities, creative or spectator players, other Origa and clone entities and
        // the owner's players.
        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, attackBox);
        for (LivingEntity entity : targets) {
            if (entity == this) continue;
            if (!entity.m_6084_()) continue;
            if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) continue;
            if (entity instanceof HunterKamishiroOrigaEntity) continue;
            if (entity instanceof HunterOrigaDerivantEntity) continue;
            if (owner != null && entity instanceof Player player && owner.isOwnedBy(player)) continue; // 不伤主人

            // Zeroing this counter first lets the hit land even if the victim was damaged a moment
            // ago.
            entity.f_19802_ = 0;
            boolean hurt = entity.m_6469_(this.m_269291_().m_269333_(this), damage);
            if (hurt) {
                Vec3 knockbackDir = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                // Knockback of strength 0.3 along the normalized line between the clone and the
                // victim, applied only when the hurt call succeeded.
                entity.m_147240_(0.3F, -knockbackDir.f_82479_, -knockbackDir.f_82481_);
            }
            // The 60-tick effect is applied even if the damage was blocked.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, true, true));
            // Kills caused by this hit are reported to the owner, if any.
            if (!entity.m_6084_() && owner != null) {
                owner.onKillEntity(entity);
            }
        }

        this.playLaughterSound();
    }

    // 距离过远时瞬移到主人附近
    private void teleportNearOwner(HunterKamishiroOrigaEntity owner) {
        // Picks a random angle so the clone lands on a 2-block circle around the owner, e.g. angle
        // 0 puts it 2 blocks along +x.
        double angle = f_19796_.m_188500_() * Math.PI * 2.0;
        double ox = Math.cos(angle) * TELEPORT_OFFSET_RADIUS;
        double oz = Math.sin(angle) * TELEPORT_OFFSET_RADIUS;
        double tx = owner.m_20185_() + ox;
        // Uses the owner's own height, so the spot is not checked for blocks or ground.
        double ty = owner.m_20186_();
        double tz = owner.m_20189_() + oz;
        this.m_20984_(tx, ty, tz, false);
        this.m_146922_(owner.m_146908_());
        this.f_20883_ = owner.m_146908_();
        this.f_20885_ = owner.m_146908_();
        // Zeroing motion and facing the owner's yaw keep it from sliding on after the jump; the
        // final flag is set so the position change is sent to clients.
        this.m_20256_(Vec3.f_82478_);
        this.f_19864_ = true;
    }
    
    @Override
    public void m_6667_(DamageSource source) {
        // Particles are sent before super runs, while the clone is still in the level at this
        // position.
        if (!m_9236_().f_46443_) {
            spawnSmokeParticles(this.m_20182_(), 20, 2.5);
            spawnButterflyParticles(this.m_20182_());
        }
        super.m_6667_(source);
        // 通知主人（计数克隆死亡）
        HunterKamishiroOrigaEntity owner = getOwnerEntity();
        if (owner != null) {
            // Reported after the normal death handling so the owner can count it; on the client no
            // owner is found, so this runs only on the server.
            owner.onCloneDeath(this);
        }
        if (!m_9236_().f_46443_) {
            // Removed right away on the server instead of lingering through the usual death delay.
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }
    
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_(NBT_IS_MOVING, this.f_19804_.m_135370_(IS_MOVING));
        // The owner UUID is written only when bound, so unbound clones stay unbound after a
        // reload.
        if (ownerId != null) compound.m_128362_(NBT_OWNER, ownerId);
    }
    
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128441_(NBT_IS_MOVING)) {
            this.f_19804_.m_135381_(IS_MOVING, compound.m_128471_(NBT_IS_MOVING));
        }
        // Restoring the UUID lets the tick find the owner again; if it is absent after load, the
        // tick despawns the clone.
        if (compound.m_128403_(NBT_OWNER)) {
            this.ownerId = compound.m_128342_(NBT_OWNER);
        }
    }
    
    // 受击：设置目标并同步给主人
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 禁止友伤：攻击者为主人归属玩家时直接免疫
        if (source.m_7639_() instanceof Player player) {
            // Damage from a player owning the bound owner is refused outright before any
            // processing, which blocks friendly fire.
            HunterKamishiroOrigaEntity owner = getOwnerEntity();
            if (owner != null && owner.isOwnedBy(player)) {
                return false;
            }
        }

        // Retargeting happens only when super accepted the damage, so blocked or ignored hits do
        // not draw aggro.
        boolean result = super.m_6469_(source, amount);
        if (!result) return false;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity livingAttacker && livingAttacker != this) {
            HunterKamishiroOrigaEntity owner = getOwnerEntity();
            // 攻击方为主人归属玩家：不增加仇恨
            if (owner != null && attacker instanceof Player p && owner.isOwnedBy(p)) {
                return true;
            }
            // The clone and its owner both switch to the attacker, even if either already had
            // another target.
            this.m_6710_(livingAttacker);
            if (owner != null) {
                owner.m_6710_(livingAttacker);
            }
        }
        return true;
    }

    // 不按实体类型主动攻击
    @Override
    public boolean m_6549_(EntityType<?> type) {
        return false;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }
    
    // 远离玩家时不消失
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }
    
    @Override
    public boolean m_6779_(LivingEntity target) {
        // Together with the damage filter, this keeps the clone from locking onto its owner kind,
        // fellow clones or the owner's players, even if HurtByTargetGoal or target sharing offers
        // them.
        if (target instanceof HunterKamishiroOrigaEntity) return false;
        if (target instanceof HunterOrigaDerivantEntity) return false;
        if (target instanceof Player player) {
            HunterKamishiroOrigaEntity owner = getOwnerEntity();
            if (owner != null && owner.isOwnedBy(player)) return false; // 不锁定归属玩家
        }
        // Everything else falls back to the normal rules.
        return super.m_6779_(target);
    }
    
    public float m_274421_() {
        return 1.0F; // 台阶高度
    }
    
    @Override
    public boolean m_7998_(Entity entity, boolean force) {
        return false; // 不骑乘其他实体
    }

    // 自定义攻击Goal：复用攻击节流与动画
    static class DerivantMeleeAttackGoal extends MeleeAttackGoal {
        /**
         * Kept as the concrete type so the goal can read the clone's private swing and cooldown
         * state directly.
         */
        private final HunterOrigaDerivantEntity derivant;
        
        public DerivantMeleeAttackGoal(HunterOrigaDerivantEntity mob, double speedModifier,
                boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
            this.derivant = mob;
        }
        
        @Override
        public boolean m_8036_() {
            // Refuses to start mid-swing and requires a live target in line of sight.
            if (derivant.swinging) return false;
            LivingEntity target = this.f_25540_.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            return this.f_25540_.m_142582_(target);
        }

        @Override
        public boolean m_8045_() {
            // Once a swing is running the goal keeps going regardless of the target, so it is not
            // stopped and reset halfway through.
            if (derivant.swinging) return true;
            LivingEntity target = this.f_25540_.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            return this.f_25540_.m_142582_(target);
        }
        
        @Override
        protected void m_6739_(LivingEntity target, double distanceSqr) {
            if (derivant.swinging) return;
            if (derivant.attackCooldown > 0) return;
            if (!derivant.m_142582_(target)) return;
            // The true distance is checked against ATTACK_TRIGGER_DISTANCE rather than the base
            // reach, and startAttack rechecks the cooldown and target.
            double distance = Math.sqrt(distanceSqr);
            if (distance < ATTACK_TRIGGER_DISTANCE) {
                derivant.startAttack();
            }
        }
        
        @Override
        protected double m_6639_(LivingEntity target) {
            // Reach is a squared distance: 9.0 equals 3 blocks, matching ATTACK_TRIGGER_DISTANCE.
            return 3.0 * 3.0;
        }
    }
}
