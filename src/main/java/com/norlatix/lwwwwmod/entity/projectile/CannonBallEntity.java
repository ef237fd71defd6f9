/*
 * A spinning cannonball projectile that, on the server, blows up when it hits something or once it
 * has lived 200 ticks. The blast breaks no blocks. It sends vanilla explosion packets to nearby
 * players and deals distance-scaled damage and knockback to entities that shouldDamageEntity
 * allows. It then broadcasts event byte 3 so clients draw local particles, and sends its own
 * server-side particles. Collision and damage both skip cannons and the suitcase whose UUID is
 * stored. explosionPower, age and that suitcase UUID persist through save data.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.entity.CannonEntity;
import com.norlatix.lwwwwmod.entity.TreasureHuntSuitcaseEntity;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CannonBallEntity extends ThrowableProjectile implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks lived, counted on both sides. It is saved as Age, so a reloaded ball keeps its
     * remaining lifetime.
     */
    private int age = 0;
    private static final int MAX_AGE = 200; // 10秒后消失
    /**
     * Base power. Every use multiplies it by 5, so the default of 10 gives a 50-block blast
     * radius.
     */
    private float explosionPower = 10f; // 默认10倍威力
    /**
     * Set only by the shooter constructor. It stays null for balls built at a position.
     */
    private UUID ownerUUID; // 炮弹所有者UUID
    @Nullable
    private UUID sourceSuitcaseUUID; // 来源手提箱UUID

    public static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("fly");

    /**
     * Used when the ball is created from its type alone. Power stays at 10 and no owner or
     * suitcase is recorded.
     */
    public CannonBallEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public CannonBallEntity(Level level, LivingEntity shooter, float explosionPower) {
        super(EntityRegister.CANNON_BALL_ENTITY.get(), shooter, level);
        this.explosionPower = explosionPower;
        // The UUID is recorded only for a non-null shooter, while the base constructor receives
        // the shooter as given.
        if (shooter != null) {
            this.ownerUUID = shooter.m_20148_();
        }
    }

    /**
     * No owner is recorded here, so getOwnerUUID returns null for balls made this way.
     */
    public CannonBallEntity(Level level, double x, double y, double z, float explosionPower) {
        super(EntityRegister.CANNON_BALL_ENTITY.get(), x, y, z, level);
        this.explosionPower = explosionPower;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setSourceSuitcase(@Nullable UUID sourceSuitcaseUUID) {
        this.sourceSuitcaseUUID = sourceSuitcaseUUID;
    }

    @Nullable
    public UUID getSourceSuitcaseUUID() {
        return sourceSuitcaseUUID;
    }

    public boolean isFromSuitcase(TreasureHuntSuitcaseEntity suitcase) {
        // Returns false when either side is null, so a ball with no recorded suitcase spares no
        // suitcase.
        if (suitcase == null || sourceSuitcaseUUID == null) {
            return false;
        }
        return sourceSuitcaseUUID.equals(suitcase.m_20148_());
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Narrows the base collision check so that the ball passes through cannons and its source
        // suitcase. Players still collide, so a ball striking a player explodes without dealing
        // the direct-hit damage.
        if (!super.m_5603_(target)) {
            return false;
        }
        if (target instanceof CannonEntity) {
            return false;
        }
        if (target instanceof TreasureHuntSuitcaseEntity suitcase && this.isFromSuitcase(suitcase)) {
            return false;
        }
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller that always loops the fly animation, with a 5-tick transition.
        controllers.add(new AnimationController<>(this, "Main", 5, state ->
                state.setAndContinue(FLY_ANIM)));
    }

    protected float m_7139_() {
        return 0.1F;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }


    @Override
    protected void m_8097_() {

    }

    @Override
    public void m_8119_() {
        // super runs first, so base projectile motion and hit handling happen before the age
        // check.
        super.m_8119_();

        // 增加年龄，10秒后消失
        age++;
        // On the server only, the ball explodes and is removed once age passes 200, which is the
        // 201st tick.
        if (age > MAX_AGE && !this.m_9236_().f_46443_) {
            customExplode();
            this.m_146870_();
            return;
        }

        // 客户端效果 - 螺旋飞行
        if (this.m_9236_().f_46443_) {
            // The spin is purely client-side: m_146908_() grows by 20 per tick and wraps at 360,
            // so one turn takes 18 ticks.
            this.m_146922_(this.m_146908_() + 20);
            if (this.m_146908_() > 360) {
                this.m_146922_(this.m_146908_() - 360);
            }
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Clients ignore hits. On the server every hit type explodes, but only entity hits get the
        // direct damage.
        if (!this.m_9236_().f_46443_) {
            if (result.m_6662_() == HitResult.Type.ENTITY) {
                EntityHitResult entityResult = (EntityHitResult) result;
                Entity entity = entityResult.m_82443_();

                // 检查是否应该伤害该实体
                if (shouldDamageEntity(entity)) {
                    // The direct hit deals 50 on top of the blast. customExplode then runs its own
                    // pass, which can include this same entity.
                    if (entity instanceof LivingEntity livingEntity) {
                        // 直接命中造成50点伤害
                        float damage = 50.0F;
                        livingEntity.m_6469_(
                                this.m_269291_().m_269036_(this, this.m_19749_()),
                                damage
                        );
                    }
                }
            }

            // 自定义爆炸核心
            customExplode();

            // 消失
            this.m_146870_();
        }
    }

    /**
     * Checks run in order and the first match decides. The source suitcase, cannons and players
     * are spared. A TamableAnimal is harmed only when m_21824_() is false and never reaches the
     * OwnableEntity branch. Other OwnableEntity instances are harmed only when m_269323_() is
     * null. Everything else passes, including non-living entities, though only LivingEntity ever
     * takes damage.
     */
    private boolean shouldDamageEntity(Entity entity) {
        // 不伤害来源手提箱
        if (entity instanceof TreasureHuntSuitcaseEntity suitcase && this.isFromSuitcase(suitcase)) {
            return false;
        }

        // 不伤害炮台
        if (entity instanceof CannonEntity) {
            return false;
        }

        // 不伤害玩家
        if (entity instanceof Player) {
            return false;
        }

        // 不伤害驯服的生物（属于玩家的宠物）
        if (entity instanceof TamableAnimal tamableAnimal) {
            return !tamableAnimal.m_21824_();
        }

        // 检查是否为所有者的实体
        if (entity instanceof OwnableEntity ownable) {
            return ownable.m_269323_() == null; // 只攻击没有所有者的OwnableEntity
        }

        // 默认伤害其他实体（包括敌对生物和非驯服动物）
        return true;
    }

    /**
     * Runs only on the server, in this order: explosion packets, area damage, event broadcast,
     * then server particles.
     */
    private void customExplode() {
        if (m_9236_().f_46443_) {
            return; // 客户端不处理爆炸逻辑
        }

        // 在爆炸核心位置生成爆炸，威力为实际威力的5倍
        Vec3 pos = this.m_20182_();
        double explosionPowerMultiplier = 5.0;
        float totalPower = (float) (explosionPower * explosionPowerMultiplier);

        // 对爆炸核心周围的实体造成伤害
        double radius = totalPower;
        sendVanillaExplosionPacket(pos, radius);
        // A cube around the center. The squared-distance test below trims it to a sphere.
        AABB targetArea = new AABB(
                pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius,
                pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius
        );

        List<Entity> entities = m_9236_().m_45933_(this, targetArea);

        for (Entity entity : entities) {
            if (shouldDamageEntity(entity)) {
                // 计算距离，距离越近伤害越高
                double distance = entity.m_20238_(pos);
                double maxDistance = radius * radius;

                if (distance <= maxDistance) {
                    float damageMultiplier = 1.0f - (float) (distance / maxDistance);
                    float damage = 50.0F * damageMultiplier;

                    // An entity exactly at the edge gets a multiplier of 0 and is skipped by the
                    // damage > 0 check.
                    if (entity instanceof LivingEntity livingEntity && damage > 0) {
                        livingEntity.m_6469_(
                                this.m_269291_().m_269036_(this, this.m_19749_()),
                                damage
                        );

                        // 添加击飞效果
                        if (damage > 0) {
                            // The push runs along the unit vector from the blast center outward,
                            // plus a flat 0.5 upward.
                            Vec3 direction = entity.m_20182_().m_82546_(pos).m_82541_();
                            double knockbackStrength = damageMultiplier * 2.0;
                            entity.m_5997_(
                                    direction.f_82479_ * knockbackStrength,
                                    direction.f_82480_ * knockbackStrength + 0.5,
                                    direction.f_82481_ * knockbackStrength
                            );
                        }
                    }
                }
            }
        }

        // 发送自定义爆炸数据包到客户端
        this.m_9236_().m_7605_(this, (byte) 3); // 使用自定义事件ID

        // 生成额外的自定义爆炸粒子效果
        spawnCustomExplosionParticles();
    }

    private void sendVanillaExplosionPacket(Vec3 pos, double radius) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // 向所有在范围内的玩家发送爆炸数据包
            List<ServerPlayer> players = serverLevel.m_6907_();
            for (ServerPlayer player : players) {
                // Only players whose squared distance is under 65536 get the packet. It carries
                // the radius as its size, an empty block list and a null last argument.
                if (player.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) < 65536.0) { // 256格范围内
                    ClientboundExplodePacket packet = new ClientboundExplodePacket(
                            pos.f_82479_,
                            pos.f_82480_,
                            pos.f_82481_,
                            (float) radius,
                            Collections.emptyList(), // 不破坏方块
                            null // 没有额外的玩家数据
                    );
                    player.f_8906_.m_9829_(packet);
                }
            }
        }
    }

    @Override
    public void m_7822_(byte id) {
        // Id 3 is handled only on clients, and every other id goes to the base handler.
        if (id == 3) { // 自定义爆炸事件
            if (this.m_9236_().f_46443_) {
                spawnClientExplosionParticles();
            }
        } else {
            super.m_7822_(id);
        }
    }

    /**
     * Reached on clients through event 3. Its call to spawnCustomExplosionParticles returns at
     * once there, so that particle set comes from the server's sends instead.
     */
    private void spawnClientExplosionParticles() {
        Level level = this.m_9236_();
        Vec3 pos = this.m_20182_();
        float totalPower = explosionPower * 5f; // 5倍威力影响粒子效果

        // 生成更丰富的爆炸粒子效果
        spawnVanillaExplosionParticles(level, pos, totalPower);
        spawnCustomExplosionParticles();
    }

    private void spawnVanillaExplosionParticles(Level level, Vec3 pos, float power) {
        // The loop runs once. The random offsets scale with power: with the default power of 50, a
        // roll of 0.9 gives 40. They become velocities at 0.05 and 0.02 scale, plus one particle
        // placed at 0.1 of the offset.
        int particleCount = 1;

        // 在爆炸中心生成粒子
        for (int i = 0; i < particleCount; i++) {
            double offsetX = (level.f_46441_.m_188500_() - 0.5) * power * 2;
            double offsetY = (level.f_46441_.m_188500_() - 0.5) * power * 2;
            double offsetZ = (level.f_46441_.m_188500_() - 0.5) * power * 2;

            level.m_7106_(ParticleTypes.f_123813_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    offsetX * 0.05, offsetY * 0.05, offsetZ * 0.05);

            level.m_7106_(ParticleTypes.f_123812_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    offsetX * 0.02, offsetY * 0.02, offsetZ * 0.02);

            level.m_7106_(ParticleTypes.f_123759_,
                    pos.f_82479_ + offsetX * 0.1,
                    pos.f_82480_ + offsetY * 0.1,
                    pos.f_82481_ + offsetZ * 0.1,
                    0, 0, 0);
        }

        // 向四周水平散开的粒子
        for (int i = 0; i < 20; i++) {
            // Twenty particles start half a block up and move outward in a random horizontal
            // direction, at speed 0.5 plus a random amount.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double speed = 0.5 + level.f_46441_.m_188500_() * 1.0;
            double speedX = Math.cos(angle) * speed;
            double speedZ = Math.sin(angle) * speed;
            double speedY = (level.f_46441_.m_188500_() - 0.5) * 0.5;

            level.m_7106_(ParticleTypes.f_123762_,
                    pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_,
                    speedX, speedY, speedZ);
        }
    }

    private void spawnCustomExplosionParticles() {
        Level level = this.m_9236_();
        Vec3 pos = this.m_20182_();
        float totalPower = explosionPower * 5f;

        // The body below runs only on the server.
        if (level.m_5776_()) { // 客户端直接返回
            return;
        }

        // 通过ServerLevel向客户端发送粒子
        if (level instanceof ServerLevel serverLevel) {
            // 在爆炸范围内随机生成粒子
            for (int i = 0; i < 30; i++) {
                // The offset per axis is (r - 0.5) * totalPower * 1.5, so r = 0.9 at default power
                // gives +30 blocks. The second particle sits at half that offset.
                double offsetX = (level.f_46441_.m_188500_() - 0.5) * totalPower * 1.5;
                double offsetY = (level.f_46441_.m_188500_() - 0.5) * totalPower * 1.5;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5) * totalPower * 1.5;

                serverLevel.m_8767_(ParticleTypes.f_123744_,
                        pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ,
                        1, 0, 0, 0, 0.02);

                serverLevel.m_8767_(ParticleTypes.f_123756_,
                        pos.f_82479_ + offsetX * 0.5, pos.f_82480_ + offsetY * 0.5, pos.f_82481_ + offsetZ * 0.5,
                        1, 0, 0, 0, 0);
            }

            // 在中心上方的圆形范围内生成粒子
            for (int i = 0; i < 20; i++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                // Points fall in a disc up to totalPower wide and are raised by up to half of it.
                // The second particle sits at 0.8 of each offset.
                double distance = level.f_46441_.m_188500_() * totalPower;
                double offsetX = Math.cos(angle) * distance;
                double offsetZ = Math.sin(angle) * distance;
                double offsetY = level.f_46441_.m_188500_() * totalPower * 0.5;

                serverLevel.m_8767_(ParticleTypes.f_123762_,
                        pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ,
                        1, 0, 0, 0, 0.05);

                serverLevel.m_8767_(ParticleTypes.f_123777_,
                        pos.f_82479_ + offsetX * 0.8, pos.f_82480_ + offsetY * 0.8, pos.f_82481_ + offsetZ * 0.8,
                        1, 0, 0, 0, 0.03);
            }

            // 生成水平扩散的粒子
            for (int i = 0; i < 15; i++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double speed = 0.5 + level.f_46441_.m_188500_() * 1.0;
                double speedX = Math.cos(angle) * speed;
                double speedZ = Math.sin(angle) * speed;
                // Subtracting 0.2 instead of 0.5 biases the vertical speed upward.
                double speedY = (level.f_46441_.m_188500_() - 0.2) * 0.3;

                // A count of 0 makes the next three values act as a motion direction scaled by the
                // last argument, so these particles fly outward from the center.
                serverLevel.m_8767_(ParticleTypes.f_123796_,
                        pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                        0, speedX, speedY, speedZ, 0.1);
            }
        }
    }

    // 设置爆炸威力
    public void setExplosionPower(float power) {
        // The 5x multiplier is applied at use, so passing 4 gives a 20-block radius on the next
        // blast.
        this.explosionPower = power;
    }

    public float getExplosionPower() {
        return this.explosionPower;
    }

    /**
     * The source suitcase id, age and explosionPower are written. After a reload, ownerUUID is
     * back at its field default.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("ExplosionPower", this.explosionPower);
        compound.m_128405_("Age", this.age);
        if (this.sourceSuitcaseUUID != null) {
            compound.m_128362_("SourceSuitcaseUUID", this.sourceSuitcaseUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Each key is read only when present, so missing data keeps the current values, such as
        // power 10 and age 0 for a freshly built ball.
        if (compound.m_128441_("ExplosionPower")) {
            this.explosionPower = compound.m_128457_("ExplosionPower");
        }
        if (compound.m_128441_("Age")) {
            this.age = compound.m_128451_("Age");
        }
        if (compound.m_128403_("SourceSuitcaseUUID")) {
            this.sourceSuitcaseUUID = compound.m_128342_("SourceSuitcaseUUID");
        }
    }
}
