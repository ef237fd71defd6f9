/*
 * A stationary GeckoLib monster first runs a 150-tick appearance, during which it takes no damage
 * and its facing is locked, and then repeats a 50-tick attack cycle on the server. m_8119_ drives
 * everything: on the client it only reapplies the locked yaw, while on the server it checks the
 * summoner, advances the appearance, prunes player hit records, counts down the cooldown, and then
 * either advances the current attack or tests the triggers. Several methods share state: the
 * synced flags that also choose the animation, and the recentPlayerDamage map that m_6469_ fills
 * and the triggers read. On tick 20 of an attack it damages nearby hostile non-players and
 * qualifying players, puts the neon chain effect on neon-attuned entities, swaps places with a
 * partner chosen from the three farthest candidates, and sends monsters that were targeting it
 * after that partner. An optional NeonHeadEntity, kept as a UUID plus a cached reference, limits
 * swap candidates to that head's summon range.
 */
package com.norlatix.lwwwwmod.entity;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.init.EffectInit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 憎生体 - NeonLoveHateEntity
 * 
 * 功能说明：
 * - 移动速度为0，不会移动，只会漂浮和环顾
 * - 出现期间锁定当前朝向并免疫伤害
 * - 攻击逻辑：周围5格内有对自身有仇恨的生物，或近期伤害过自身且neon≤0的玩家时触发攻击
 * - 范围效果：16格半径内neon≥1的生物附加霓虹锁链，持续时间60秒
 * - 交换：与neon≥1的目标交换位置，并把以自身为目标的怪物的仇恨转移到交换目标上
 */
public class NeonLoveHateEntity extends Monster implements GeoEntity {
    // 动画
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The single controller chooses among these three clips; appear and attack are one-shot clips,
     * selected only while their synced flag is on, and idle loops otherwise.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().then("idle", Animation.LoopType.LOOP);
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().then("attack", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation APPEAR_ANIMATION = RawAnimation.begin().then("appear", Animation.LoopType.PLAY_ONCE);

    // 常量定义
    private static final int ATTACK_COOLDOWN = 20;         // 攻击冷却时间（1秒）
    /**
     * An attack spans 50 ticks; its effects land on tick 20, and the attacking flag clears 30
     * ticks after that.
     */
    private static final int ATTACK_DURATION = 50;         // 攻击动画时长（2.5秒）
    private static final int DAMAGE_INTERVAL = 20;         // 攻击判定时刻（第20 tick）
    private static final int ATTACK_RANGE = 5;             // 攻击范围（格）
    /**
     * Each range is passed with this entity's bounding box to build an AABB, so searches cover a
     * box, not a sphere.
     */
    private static final int CHAIN_RANGE = 16;             // 霓虹锁链范围（格）
    private static final int SWAP_RANGE = 16;              // 交换范围（格）
    /**
     * Hate transfer runs after the swap, so this wider box is centred on the position the entity
     * swapped into.
     */
    private static final int HATE_TRANSFER_RANGE = 20;     // 仇恨转移范围（格）
    /**
     * At 20 ticks per second, 150 ticks is the 7.5 seconds the comment gives.
     */
    private static final int APPEAR_DURATION = 150;        // 出现动画时长（7.5秒，150 ticks）

    // 同步数据
    private static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING = SynchedEntityData.m_135353_(NeonLoveHateEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The appearing flag controls immunity, the facing lock and the animation on both sides, so it
     * lives in synced entity data rather than a plain field.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_APPEARING = SynchedEntityData.m_135353_(NeonLoveHateEntity.class, EntityDataSerializers.f_135035_);
    /**
     * While appearing, the locked angles are copied into the rotation every tick, so look goals
     * cannot turn the entity.
     */
    private static final EntityDataAccessor<Float> DATA_LOCKED_Y_ROT = SynchedEntityData.m_135353_(NeonLoveHateEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_LOCKED_X_ROT = SynchedEntityData.m_135353_(NeonLoveHateEntity.class, EntityDataSerializers.f_135029_);

    // 攻击状态
    private int attackCooldown = 0;
    /**
     * attackTick counts ticks since startAttack; damageDealt keeps the tick-20 actions to a single
     * run per attack.
     */
    private int attackTick = 0;
    private boolean damageDealt = false;

    // 交换状态
    private boolean swapped = false;

    // 出现状态
    private int appearTick = 0;
    /**
     * hasAppeared is saved; appearTick is not, so a reload during the appearance restarts the
     * count from zero.
     */
    private boolean hasAppeared = false;

    // 父亲实体UUID（用于筛选交换目标）- 只存UUID，不持有实体
    private UUID summonerUUID = null;
    // 用于缓存查找到的憎生头实体（避免重复查找）
    private transient NeonHeadEntity summonerCache = null;
    
    // 记录最近对自身造成伤害的玩家及其伤害时间
    private final Map<Player, Integer> recentPlayerDamage = new HashMap<>();
    /**
     * Entries older than 400 units of the f_19797_ counter are dropped; the map is keyed by Player
     * object, so a repeat hit just overwrites the stored time.
     */
    private static final int PLAYER_DAMAGE_TRACK_TIME = 400;

    // NBT键
    private static final String NBT_HAS_APPEARED = "HasAppeared";
    /**
     * Only these three values persist; attack progress and the player hit map start empty after a
     * reload.
     */
    private static final String NBT_ATTACK_COOLDOWN = "AttackCooldown";
    private static final String NBT_SUMMONER_UUID = "SummonerUUID";

    public NeonLoveHateEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
    }

    /**
     * Starting values are: not attacking, appearing, and both locked angles 0; the real facing
     * gets locked later, in onAddedToWorld or on load.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_IS_APPEARING, true);
        this.f_19804_.m_135372_(DATA_LOCKED_Y_ROT, 0.0f);
        this.f_19804_.m_135372_(DATA_LOCKED_X_ROT, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 355.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 0.0)
                .m_22268_(Attributes.f_22284_, 3.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * These goals only keep the entity afloat or turn its head; none moves it or picks a target,
     * so attacks come only from m_8119_.
     */
    @Override
    protected void m_8099_() {
        // 只漂浮和环顾，不移动
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The order of the checks sets priority, appear over attack over idle; 5 is the blend
        // length used when the chosen clip changes, and every branch returns CONTINUE.
        controllers.add(new AnimationController<>(this, "idle_controller", 5, (state) -> {
            // 出现动画最优先
            if (isAppearingSync()) {
                state.setAnimation(APPEAR_ANIMATION);
                return PlayState.CONTINUE;
            }
            // 其次是攻击动画
            if (isAttackingSync()) {
                state.setAnimation(ATTACK_ANIMATION);
                return PlayState.CONTINUE;
            }
            // 默认待机动画
            state.setAnimation(IDLE_ANIMATION);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * 检查是否正在攻击（同步）
     */
    public boolean isAttackingSync() {
        // Reads synced data, so the client-side animation controller and client tick get the
        // server's value.
        return this.f_19804_.m_135370_(DATA_IS_ATTACKING);
    }

    private void setAttackingSync(boolean attacking) {
        // Only startAttack and endAttack call this, both on the server; clients receive the value
        // through entity data.
        this.f_19804_.m_135381_(DATA_IS_ATTACKING, attacking);
    }

    /**
     * 检查是否正在出现（同步）
     */
    public boolean isAppearingSync() {
        return this.f_19804_.m_135370_(DATA_IS_APPEARING);
    }

    private void setAppearingSync(boolean appearing) {
        this.f_19804_.m_135381_(DATA_IS_APPEARING, appearing);
    }

    /**
     * 设置父亲实体（保存UUID并缓存实体）
     */
    public void setSummoner(NeonHeadEntity summoner) {
        // Cache and UUID are set together; passing null clears both, which sends swaps to the
        // self-range search.
        this.summonerCache = summoner;
        if (summoner != null) {
            this.summonerUUID = summoner.m_20148_();
        } else {
            this.summonerUUID = null;
        }
    }

    /**
     * 设置父亲UUID（清除缓存）
     */
    public void setSummonerUUID(UUID uuid) {
        // Dropping the cache makes the next getSummoner look the UUID up again, so an old
        // reference cannot outlive a changed UUID.
        this.summonerUUID = uuid;
        this.summonerCache = null;
    }

    /**
     * 获取父亲UUID
     */
    public UUID getSummonerUUID() {
        return summonerUUID;
    }

    /**
     * 获取父亲实体（通过UUID查找）
     */
    public NeonHeadEntity getSummoner() {
        // Without a UUID the result is null; otherwise a cached head that passes m_6084_ is
        // returned, and failing that the server level is searched and the result cached.
        if (summonerUUID == null) {
            return null;
        }
        // 如果已有缓存且有效，直接返回
        if (summonerCache != null && summonerCache.m_6084_()) {
            return summonerCache;
        }
        // 通过UUID查找实体
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // If nothing is found, or the entity is not a NeonHeadEntity, the method returns null
            // and leaves the UUID in place; on the client it returns null whenever the cache is
            // unusable.
            Entity entity = serverLevel.m_8791_(summonerUUID);
            if (entity instanceof NeonHeadEntity head) {
                summonerCache = head;
                return head;
            }
        }
        return null;
    }

    /**
     * 检查父亲是否存在且有效
     */
    public boolean hasSummoner() {
        // The m_6084_ check is repeated because a freshly looked-up head is returned without it.
        NeonHeadEntity summoner = getSummoner();
        return summoner != null && summoner.m_6084_();
    }

    // ===== NBT保存/加载 =====

    @Override
    public void m_7380_(CompoundTag tag) {
        // The summoner key is written only when a UUID exists; on load its absence means no
        // summoner.
        super.m_7380_(tag);
        tag.m_128379_(NBT_HAS_APPEARED, this.hasAppeared);
        tag.m_128405_(NBT_ATTACK_COOLDOWN, this.attackCooldown);
        if (summonerUUID != null) {
            tag.m_128365_(NBT_SUMMONER_UUID, NbtUtils.m_129226_(summonerUUID));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.hasAppeared = tag.m_128471_(NBT_HAS_APPEARED);
        this.attackCooldown = tag.m_128451_(NBT_ATTACK_COOLDOWN);
        
        // 加载UUID
        if (tag.m_128425_(NBT_SUMMONER_UUID, 11)) { // 11 = int数组标签（UUID的存储形式）
            this.summonerUUID = NbtUtils.m_129233_(tag.m_128423_(NBT_SUMMONER_UUID));
        } else {
            this.summonerUUID = null;
        }
        // 清除缓存，下次getSummoner()时重新查找
        this.summonerCache = null;
        
        // A loaded entity either goes straight to its normal state or restarts a full 150-tick
        // appearance, locking whatever facing it loaded with.
        if (this.hasAppeared) {
            this.f_19804_.m_135381_(DATA_IS_APPEARING, false);
            this.appearTick = 0;
        } else {
            this.f_19804_.m_135381_(DATA_IS_APPEARING, true);
            this.appearTick = 0;
            // 重新锁定当前朝向
            float currentYRot = this.f_20883_;
            this.f_19804_.m_135381_(DATA_LOCKED_Y_ROT, currentYRot);
            this.f_19804_.m_135381_(DATA_LOCKED_X_ROT, this.m_146909_());
        }
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Locks the spawn facing of a new entity; loaded entities with hasAppeared set fail the
        // check because their flag is already false.
        if (!this.hasAppeared && this.isAppearingSync()) {
            float currentYRot = this.f_20883_;
            this.f_19804_.m_135381_(DATA_LOCKED_Y_ROT, currentYRot);
            this.f_19804_.m_135381_(DATA_LOCKED_X_ROT, this.m_146909_());
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // On the client the locked yaw is written into three rotation fields after the parent
        // tick, overriding whatever that tick set.
        if (this.m_9236_().f_46443_) {
            if (isAppearingSync()) {
                float lockedYRot = f_19804_.m_135370_(DATA_LOCKED_Y_ROT);
                this.m_146922_(lockedYRot);
                this.f_20883_ = lockedYRot;
                this.f_20885_ = lockedYRot;
            }
            return;
        }

        ServerLevel serverLevel = (ServerLevel) m_9236_();

        // 更新父亲缓存（如果存在）
        if (summonerUUID != null) {
            // The UUID is cleared only when a head is found and fails m_6084_; a lookup that finds
            // nothing keeps it, so a head that is not currently loaded can still be found later.
            NeonHeadEntity summoner = getSummoner();
            if (summoner != null && !summoner.m_6084_()) {
                // 父亲不存在，清除UUID
                summonerUUID = null;
                summonerCache = null;
            }
        }

        // 出现逻辑
        if (isAppearingSync()) {
            // Returning here skips record cleanup, the cooldown and attacks for the whole
            // appearance.
            handleAppear(serverLevel);
            return;
        }

        // 清理过期的玩家伤害记录
        cleanupPlayerDamageRecords();

        // 攻击冷却
        if (attackCooldown > 0) {
            // The cooldown drops before the check, so after endAttack sets 20 it reads 19 on the
            // first tick and 0 on the twentieth, and checkAndStartAttack can start a new attack on
            // that same tick.
            attackCooldown--;
        }

        // 攻击逻辑
        if (isAttackingSync()) {
            // An attack under way always runs to its end; triggers are tested only between
            // attacks.
            handleAttack(serverLevel);
        } else {
            // 检查是否需要开始攻击
            checkAndStartAttack(serverLevel);
        }
    }

    // ===== 出现系统 =====

    private void handleAppear(ServerLevel serverLevel) {
        // The counter rises before the comparison: the first appearing tick leaves it at 1 and the
        // 150th reaches 150 and finishes.
        appearTick++;
        
        float lockedYRot = f_19804_.m_135370_(DATA_LOCKED_Y_ROT);
        this.m_146922_(lockedYRot);
        this.f_20883_ = lockedYRot;
        this.f_20885_ = lockedYRot;
        
        if (appearTick >= APPEAR_DURATION) {
            finishAppear();
        }
    }

    private void finishAppear() {
        // Clearing the synced flag ends the immunity and the facing lock on both sides and
        // switches the animation away from appear.
        f_19804_.m_135381_(DATA_IS_APPEARING, false);
        hasAppeared = true;
        appearTick = 0;
    }

    public boolean isAppearing() {
        return isAppearingSync();
    }

    public float getAppearProgress() {
        // Example: appearTick 75 gives 75/150 = 0.5. Only the server advances appearTick, so a
        // client reads 0 until the flag clears and then reads 1.
        if (!isAppearingSync()) {
            return 1.0f;
        }
        return Math.min(1.0f, appearTick / (float) APPEAR_DURATION);
    }

    public boolean hasAppeared() {
        return hasAppeared;
    }

    /**
     * 处理伤害（出现期间免疫，记录玩家造成的伤害）
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 出现时免疫伤害
        if (isAppearingSync()) {
            // Because this rejects the hit before it is recorded, hits taken during the appearance
            // never count toward the player trigger.
            return false;
        }
        
        // 记录玩家造成的伤害
        if (source.m_7639_() instanceof Player player) {
            // The hit is recorded before super runs, so it counts as recent even when the parent
            // then rejects the damage.
            recordPlayerDamage(player);
        }
        
        return super.m_6469_(source, amount);
    }

    /**
     * 出现期间不结算伤害
     */
    @Override
    public void m_6472_(DamageSource source, float amount) {
        // Same gate as in m_6469_, so this path also does nothing while appearing.
        if (isAppearingSync()) {
            return;
        }
        super.m_6472_(source, amount);
    }

    /**
     * 记录玩家造成的伤害
     */
    private void recordPlayerDamage(Player player) {
        // Stores the current f_19797_ value, the same counter that cleanup and the recency check
        // subtract from.
        recentPlayerDamage.put(player, this.f_19797_);
    }

    /**
     * 清理过期的玩家伤害记录
     */
    private void cleanupPlayerDamageRecords() {
        // An explicit iterator allows removal during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Player, Integer>> iterator = recentPlayerDamage.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Player, Integer> entry = iterator.next();
            // Example: a hit stored at 1000 is kept through 1400, where the difference of 400 is
            // not above the limit, and is removed at 1401.
            if (this.f_19797_ - entry.getValue() > PLAYER_DAMAGE_TRACK_TIME) {
                iterator.remove();
            }
        }
    }

    /**
     * 检查是否有玩家在记录时间内对它造成过伤害
     */
    private boolean hasPlayerDamagedRecently(Player player) {
        Integer damageTime = recentPlayerDamage.get(player);
        // Checks the window itself instead of relying on cleanup having run, with the same 400
        // bound.
        return damageTime != null && this.f_19797_ - damageTime <= PLAYER_DAMAGE_TRACK_TIME;
    }

    // ===== 攻击系统 =====

    private void checkAndStartAttack(ServerLevel serverLevel) {
        // This is the only place the cooldown is checked; handleAttack ignores it.
        if (attackCooldown > 0) {
            return;
        }

        // 方式1：周围5格内有对自身有仇恨的非玩家生物
        List<LivingEntity> hatefulEntities = getHatefulEntitiesInRange(ATTACK_RANGE);
        // Hostile non-players are checked first, and a single one is enough to start an attack.
        if (!hatefulEntities.isEmpty()) {
            startAttack(serverLevel);
            return;
        }
        
        // 方式2：检查范围内的玩家是否有攻击自己的行为
        if (hasValidPlayerTrigger(serverLevel)) {
            startAttack(serverLevel);
        }
    }
    
    /**
     * 检查范围内是否有近期伤害过自身且neon≤0的玩家
     */
    private boolean hasValidPlayerTrigger(ServerLevel serverLevel) {
        AABB searchBox = this.m_20191_().m_82400_(ATTACK_RANGE);
        // A player qualifies only when alive, inside the ATTACK_RANGE box and recently recorded;
        // then a neon value of 0 or below triggers, so 0 triggers and 0.5 does not.
        List<Player> players = this.m_9236_().m_6443_(Player.class, searchBox, 
            player -> player.m_6084_() && hasPlayerDamagedRecently(player));
        
        for (Player player : players) {
            double neonAffinity = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            
            if (neonAffinity <= 0) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * 获取指定范围内对自身有仇恨的非玩家实体
     */
    private List<LivingEntity> getHatefulEntitiesInRange(double range) {
        AABB searchBox = this.m_20191_().m_82400_(range);
        // Players are left out here; they count only through their hit records.
        return this.m_9236_().m_6443_(LivingEntity.class, searchBox, 
            entity -> entity != this && entity.m_6084_() && !(entity instanceof Player) && isEntityHatefulTowardsThis(entity));
    }

    /**
     * 检查实体是否对自身有仇恨
     */
    private boolean isEntityHatefulTowardsThis(LivingEntity entity) {
        // Any one of three references is enough: a Monster whose target is this entity, or
        // m_21188_ or m_21214_ returning this entity.
        if (entity instanceof Monster monster) {
            LivingEntity target = monster.m_5448_();
            if (target == this) {
                return true;
            }
        }
        
        if (entity.m_21188_() == this) {
            return true;
        }
        
        if (entity.m_21214_() == this) {
            return true;
        }
        
        return false;
    }

    private void startAttack(ServerLevel serverLevel) {
        // Resets the per-attack state so values left from an earlier attack cannot skip the
        // tick-20 actions.
        setAttackingSync(true);
        attackTick = 0;
        damageDealt = false;
        swapped = false;
    }

    private void handleAttack(ServerLevel serverLevel) {
        // The first attack tick makes this 1; the actions run on tick 20 and endAttack runs on
        // tick 50.
        attackTick++;

        // 攻击判定点（1秒处）
        if (attackTick == DAMAGE_INTERVAL && !damageDealt) {
            performAttackActions(serverLevel);
            damageDealt = true;
        }

        // 攻击结束
        if (attackTick >= ATTACK_DURATION) {
            endAttack();
        }
    }

    /**
     * 执行攻击动作
     */
    private void performAttackActions(ServerLevel serverLevel) {
        // 1. 攻击周围5格内所有对自身有仇恨的实体（不含玩家）
        List<LivingEntity> hatefulEntities = getHatefulEntitiesInRange(ATTACK_RANGE);
        // Hostiles are gathered again at tick 20, so ones that left since the start are spared and
        // newcomers are hit; each takes 5.0 from the source built by m_269291_().m_269264_().
        for (LivingEntity target : hatefulEntities) {
            target.m_6469_(this.m_269291_().m_269264_(), 5.0f);
        }
        
        // 检查是否需要攻击玩家（玩家对它造成过伤害且neon≤0）
        damageValidPlayers(serverLevel);
        
        // 2. 在16格范围内neon≥1的生物附加霓虹锁链
        applyNeonChainToNearbyEntities(serverLevel);

        // 3. 交换位置
        LivingEntity swapPartner = null;
        // The summoner is cleared in m_8119_ once it is found dead. While it is not found, the
        // swap search uses only this entity's own 16-block range.
        if (hasSummoner()) {
            // 有父亲的情况：找父亲召唤范围内的目标
            swapPartner = findSwapPartner(serverLevel);
        } else {
            // 没有父亲的情况：在自身16格范围内找目标
            swapPartner = findSwapPartnerInSelfRange(serverLevel);
        }
        
        // The swap comes after damage and the chain effect, so those use the pre-swap position;
        // the hate transfer needs the partner and runs from the new position.
        if (swapPartner != null) {
            performSwap(swapPartner);
            swapped = true;

            // 4. 把以自身为目标的仇恨转移到交换目标
            transferHateToSwapTarget(serverLevel, swapPartner);
        }
    }
    
    /**
     * 在自身16格范围内找交换目标（没有父亲时使用）
     */
    private LivingEntity findSwapPartnerInSelfRange(ServerLevel serverLevel) {
        // Used when no live summoner exists; it applies the same filters as findSwapPartner minus
        // the summoned-entity and summon-range checks.
        AABB searchBox = this.m_20191_().m_82400_(SWAP_RANGE);
        List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, searchBox,
            entity -> {
                if (entity == this || !entity.m_6084_()) {
                    return false;
                }
                
                // 排除NeonHeadEntity和NeonCradleEntity
                if (entity instanceof NeonHeadEntity) {
                    return false;
                }
                
                if (entity instanceof NeonCradleEntity) {
                    return false;
                }
                
                // 排除neon≥1的玩家
                if (entity instanceof Player player) {
                    double neonAffinity = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                    if (neonAffinity >= 1.0) {
                        return false;
                    }
                }
                
                // 检查neon亲和力（必须≥1）
                double neonAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                return neonAffinity >= 1.0;
            }
        );

        if (candidates.isEmpty()) {
            return null;
        }

        // 按距离降序排序（最远的在前）
        candidates.sort((a, b) -> {
            // Sorting compares the m_20280_ values from this entity in descending order, so the
            // farthest candidate comes first.
            double distA = this.m_20280_(a);
            double distB = this.m_20280_(b);
            return Double.compare(distB, distA); // 降序
        });

        // 从最远的3个里随机选择一个
        int count = Math.min(3, candidates.size());
        // Example: with candidates at distances 10, 8, 6, 4 and 2, m_188503_(3) picks index 0 to
        // 2, giving 10, 8 or 6; with two candidates either one can be picked.
        if (candidates.size() <= 3) {
            return candidates.get(this.f_19796_.m_188503_(candidates.size()));
        } else {
            // 只从前3个里选
            return candidates.get(this.f_19796_.m_188503_(3));
        }
    }

    /**
     * 对有效的玩家造成伤害（玩家造成过伤害且neon≤0）
     */
    private void damageValidPlayers(ServerLevel serverLevel) {
        AABB searchBox = this.m_20191_().m_82400_(ATTACK_RANGE);
        // Same filter as hasValidPlayerTrigger but applied again at tick 20, so a player who left
        // the box or whose record expired since the start is not hit.
        List<Player> players = this.m_9236_().m_6443_(Player.class, searchBox,
            player -> {
                if (!player.m_6084_()) return false;
                
                // 检查玩家是否造成过伤害
                if (!hasPlayerDamagedRecently(player)) {
                    return false;
                }
                
                // 检查neon≤0
                double neonAffinity = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                return neonAffinity <= 0;
            }
        );
        
        for (Player player : players) {
            // Each qualifying player takes 5.0 from the same kind of source used on hostiles.
            player.m_6469_(this.m_269291_().m_269264_(), 5.0f);
        }
    }

    /**
     * 对周围16格内neon≥1的生物附加霓虹锁链
     */
    private void applyNeonChainToNearbyEntities(ServerLevel serverLevel) {
        AABB searchBox = this.m_20191_().m_82400_(CHAIN_RANGE);
        // Takes every living entity in the box, players included; no hit record is needed for the
        // chain effect.
        List<LivingEntity> nearbyEntities = this.m_9236_().m_6443_(LivingEntity.class, searchBox,
            entity -> entity != this && entity.m_6084_()
        );

        for (LivingEntity target : nearbyEntities) {
            double neonAffinity = target.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            
            if (neonAffinity >= 1.0) {
                // 1200 ticks is the 60 seconds in the class doc; amplifier 0, not ambient,
                // visible.
                target.m_7292_(new MobEffectInstance(EffectInit.NEON_CHAIN.get(), 1200, 0, false, true));
            }
        }
    }

    /**
     * 查找交换目标
     * 在父亲召唤范围内的neon≥1的目标中，从最远的3个里随机选择一个
     * 排除父亲召唤出的实体
     */
    private LivingEntity findSwapPartner(ServerLevel serverLevel) {
        // Looked up again even though the caller just checked hasSummoner.
        NeonHeadEntity summoner = getSummoner();
        if (summoner == null || !summoner.m_6084_()) {
            return null;
        }
        
        AABB searchBox = this.m_20191_().m_82400_(SWAP_RANGE);
        // The box is still centred on this entity, so a candidate must lie in both this 16-block
        // box and the head's summon range.
        List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, searchBox,
            entity -> {
                if (entity == this || !entity.m_6084_()) {
                    return false;
                }
                
                // 排除NeonHeadEntity和NeonCradleEntity
                if (entity instanceof NeonHeadEntity) {
                    return false;
                }
                
                if (entity instanceof NeonCradleEntity) {
                    return false;
                }
                
                // 排除父亲召唤出的实体
                if (summoner.isSummonedByThis(entity)) {
                    // Entities the head reports through isSummonedByThis are never swap partners.
                    return false;
                }
                
                // 排除neon≥1的玩家
                if (entity instanceof Player player) {
                    double neonAffinity = player.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                    if (neonAffinity >= 1.0) {
                        return false;
                    }
                }
                
                // 检查neon亲和力（必须≥1）
                double neonAffinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
                if (neonAffinity < 1.0) {
                    return false;
                }
                
                // 必须在父亲的召唤范围内
                return summoner.isWithinSummonRange(entity.m_20183_());
            }
        );

        if (candidates.isEmpty()) {
            return null;
        }

        // 按距离降序排序（最远的在前）
        candidates.sort((a, b) -> {
            double distA = this.m_20280_(a);
            double distB = this.m_20280_(b);
            return Double.compare(distB, distA); // 降序
        });

        // 从最远的3个里随机选择一个
        int count = Math.min(3, candidates.size());
        if (candidates.size() <= 3) {
            return candidates.get(this.f_19796_.m_188503_(candidates.size()));
        } else {
            // 只从前3个里选
            return candidates.get(this.f_19796_.m_188503_(3));
        }
    }

    /**
     * 执行位置交换
     * 交换时要瞬移到位，并合理地交换位置
     */
    private void performSwap(LivingEntity partner) {
        if (partner == null) return;

        // 客户端不需要执行交换逻辑，只有服务器端需要
        if (this.m_9236_().f_46443_) {
            return;
        }

        // 记录双方当前位置（交换前）
        Vec3 thisPos = this.m_20182_();
        // Both positions are captured before either entity moves, so the partner is sent to this
        // entity's old spot and not its new one.
        Vec3 partnerPos = partner.m_20182_();

        // 使用瞬移方法交换位置
        this.m_6021_(partnerPos.f_82479_, partnerPos.f_82480_, partnerPos.f_82481_);
        // Each destination goes through m_6021_ and then m_6034_; velocity, fall distance and
        // ground state are reset next so neither entity carries momentum or fall from the jump.
        partner.m_6021_(thisPos.f_82479_, thisPos.f_82480_, thisPos.f_82481_);

        // 再直接设置位置
        this.m_6034_(partnerPos.f_82479_, partnerPos.f_82480_, partnerPos.f_82481_);
        partner.m_6034_(thisPos.f_82479_, thisPos.f_82480_, thisPos.f_82481_);

        // 清除速度，避免交换后继续移动
        this.m_20334_(0, 0, 0);
        partner.m_20334_(0, 0, 0);

        // 清除摔落距离
        this.f_19789_ = 0;
        partner.f_19789_ = 0;

        // 双方设为着地
        this.m_6853_(true);
        partner.m_6853_(true);
        
        // Only the server reaches this point, so the teleport-and-set pair always runs a second
        // time.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // 双方再次瞬移
            this.m_6021_(partnerPos.f_82479_, partnerPos.f_82480_, partnerPos.f_82481_);
            partner.m_6021_(thisPos.f_82479_, thisPos.f_82480_, thisPos.f_82481_);
            
            // 再次设置位置
            this.m_6034_(partnerPos.f_82479_, partnerPos.f_82480_, partnerPos.f_82481_);
            partner.m_6034_(thisPos.f_82479_, thisPos.f_82480_, thisPos.f_82481_);
        }
    }

    /**
     * 将以自身为目标的怪物的仇恨转移到交换目标身上
     */
    private void transferHateToSwapTarget(ServerLevel serverLevel, LivingEntity swapPartner) {
        if (swapPartner == null) return;
        
        // 在20格范围内查找其他存活生物
        AABB searchBox = this.m_20191_().m_82400_(HATE_TRANSFER_RANGE);
        List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, searchBox,
            entity -> entity != this && entity.m_6084_()
        );
        
        for (LivingEntity entity : entities) {
            // 排除玩家
            if (entity instanceof Player || entity == swapPartner) {
                // Skips players and the partner itself; only Monsters whose current target is this
                // entity are retargeted, and entities hostile through the other two references
                // keep their state.
                continue;
            }
            
            // 检查该实体的仇恨目标是否是自身
            if (isEntityHatefulTowardsThis(entity)) {
                if (entity instanceof Monster monster) {
                    LivingEntity currentTarget = monster.m_5448_();
                    if (currentTarget == this) {
                        // The partner becomes the new target, so mobs chasing this entity go after
                        // what now stands where it stood.
                        monster.m_6710_(swapPartner);
                    }
                }
            }
        }
    }

    private void endAttack() {
        // Turning the flag off returns the animation to idle; the full 20-tick cooldown then
        // blocks new attacks.
        setAttackingSync(false);
        attackTick = 0;
        damageDealt = false;
        swapped = false;
        attackCooldown = ATTACK_COOLDOWN;
    }

    public float getAttackProgress() {
        // Example: attackTick 25 gives 0.5; endAttack resets on tick 50, so the highest reading is
        // 49/50 = 0.98, and clients read 0 because only the server advances attackTick.
        if (!isAttackingSync()) {
            return 0f;
        }
        return attackTick / (float) ATTACK_DURATION;
    }

    public int getAttackCooldown() {
        // Only the server counts this down; a client copy is not synced.
        return attackCooldown;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Returns false for every input without calling the parent, like the overrides just above it.
     */
    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Runs when a synced key changes; only the locked yaw reacts, applying it at once instead
        // of waiting for the next appearing client tick, and the locked pitch gets no handling
        // here.
        super.m_7350_(key);
        
        // 当DATA_LOCKED_Y_ROT被同步时，更新客户端实体的朝向
        if (DATA_LOCKED_Y_ROT.equals(key)) {
            float lockedYRot = f_19804_.m_135370_(DATA_LOCKED_Y_ROT);
            this.m_146922_(lockedYRot);
            this.f_20883_ = lockedYRot;
            this.f_20885_ = lockedYRot;
        }
    }
}
