/*
 * Spawns a short-lived effect that stays in place, plays a looping GeckoLib animation, hits nearby
 * living entities once with magic damage and then removes itself. Only the server advances the
 * synced life counter. At tick 30 it damages every living entity inside its enlarged bounding box
 * except the shooter, and at tick 80 it discards itself. The shooter is stored as a synced UUID,
 * looked up when first needed and then cached. The damage flag, life count and shooter UUID go
 * into saved data, so a reloaded effect resumes its timeline.
 */
package com.norlatix.lwwwwmod.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TwistAroundHandEntity extends Entity implements GeoEntity {
    // 存在时长追踪（服务端权威）
    private static final EntityDataAccessor<Integer> LIFE_TICKS =
            SynchedEntityData.m_135353_(TwistAroundHandEntity.class, EntityDataSerializers.f_135028_);

    // 射手UUID存储
    private static final EntityDataAccessor<Optional<UUID>> SHOOTER_UUID =
            SynchedEntityData.m_135353_(TwistAroundHandEntity.class, EntityDataSerializers.f_135041_);

    // 动画系统
    private static final RawAnimation SKILL_ANIMATION = RawAnimation.begin().thenLoop("skill");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 伤害判定锁
    private boolean damageDealt = false;

    // 游戏参数
    private static final int DAMAGE_TICK = 30;  // 第30刻造成伤害
    /**
     * At 20 ticks per second, damage lands at 1.5 seconds and removal at 4 seconds.
     */
    private static final int MAX_LIFE = 80;     // 存在4秒(80tick)
    private static final float DAMAGE_AMOUNT = 10.0f;
    private static final float DAMAGE_RADIUS = 2.0f;

    // 射手实体缓存
    private LivingEntity cachedShooter = null;

    public TwistAroundHandEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        // Both accessors need defaults registered here before any get or set on them.
        this.f_19804_.m_135372_(LIFE_TICKS, 0);
        this.f_19804_.m_135372_(SHOOTER_UUID, Optional.empty());
    }

    // 设置射手UUID
    public void setShooterUUID(UUID uuid) {
        this.f_19804_.m_135381_(SHOOTER_UUID, Optional.of(uuid));
    }

    // 获取射手UUID
    public Optional<UUID> getShooterUUID() {
        return this.f_19804_.m_135370_(SHOOTER_UUID);
    }

    // 根据UUID获取射手实体
    public LivingEntity getShooter() {
        // 如果缓存有效直接返回
        if (cachedShooter != null && cachedShooter.m_6084_()) {
            return cachedShooter;
        }

        // 从UUID查找
        Optional<UUID> uuid = getShooterUUID();
        // The lookup only runs on a server level, so on the client this returns null unless a
        // shooter is already cached. A dead cached shooter forces a fresh lookup, and a UUID that
        // resolves to nothing or to a non-living entity gives null.
        if (uuid.isPresent() && m_9236_() instanceof ServerLevel server) {
            Entity shooter = server.m_8791_(uuid.get());
            if (shooter instanceof LivingEntity) {
                // 首次找到时缓存
                cachedShooter = (LivingEntity) shooter;
                return cachedShooter;
            }
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server counts; clients just receive the synced value.
        if (!m_9236_().f_46443_) {
            // 服务端每tick计数（唯一真实来源）
            int currentLife = this.f_19804_.m_135370_(LIFE_TICKS) + 1;
            this.f_19804_.m_135381_(LIFE_TICKS, currentLife);

            // 第30刻伤害判定（仅执行1次）
            if (!damageDealt && currentLife >= DAMAGE_TICK) {
                // Using >= with the flag makes it fire once even when a load resumes past 30. For
                // example, a saved count of 45 with the flag false still deals damage on the next
                // tick.
                dealAreaDamage();
                damageDealt = true;
            }

            // 存在时间到消失
            if (currentLife >= MAX_LIFE) {
                // Checked after the damage step, and 30 comes before 80, so the hit always lands
                // before removal.
                this.m_146870_();
            }
        }
    }

    private void dealAreaDamage() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        // Grows the box by 2 blocks on every side, so a box 1 block wide becomes 5 wide.
        AABB damageBox = this.m_20191_().m_82400_(DAMAGE_RADIUS);
        // May be null when the UUID is unset or the shooter is gone; then no one is excluded for
        // being the shooter.
        LivingEntity shooter = this.getShooter();

        // 查找范围内生物
        List<LivingEntity> targets = serverLevel.m_6443_(
                LivingEntity.class,
                damageBox,
                e -> e != null && e.m_6084_() && e != shooter
        );

        // 应用魔法伤害
        DamageSources sources = serverLevel.m_269111_();
        for (LivingEntity target : targets) {
            target.m_6469_(sources.m_269264_(), DAMAGE_AMOUNT);
        }
    }

    // GeckoLib动画注册
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(
                this,
                "main_controller",
                0,
                state -> {
                    // The same loop is set on every evaluation with a transition of 0, so it plays
                    // unchanged for the whole life.
                    state.getController().setAnimation(SKILL_ANIMATION);
                    return PlayState.CONTINUE;
                }
        ));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // 读取伤害状态
        this.damageDealt = tag.m_128471_("DamageDealt");

        // 读取生命周期
        this.f_19804_.m_135381_(LIFE_TICKS, tag.m_128451_("LifeTicks"));

        // 读取射手UUID（如果存在）
        if (tag.m_128403_("ShooterUUID")) {
            // Set only when the key exists, so an absent key leaves the empty default.
            this.f_19804_.m_135381_(SHOOTER_UUID, Optional.of(tag.m_128342_("ShooterUUID")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // 保存伤害状态
        tag.m_128379_("DamageDealt", this.damageDealt);

        // 保存生命周期
        tag.m_128405_("LifeTicks", this.f_19804_.m_135370_(LIFE_TICKS));

        // 保存射手UUID（如果存在）
        this.getShooterUUID().ifPresent(uuid -> tag.m_128362_("ShooterUUID", uuid));
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets this modded entity appear on clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    @Override public void m_6478_(MoverType type, Vec3 pos) { super.m_6478_(type, pos); }
}
