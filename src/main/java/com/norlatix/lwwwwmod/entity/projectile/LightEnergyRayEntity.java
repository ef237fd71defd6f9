/*
 * Moves a damaging light ray in a straight line at one block per tick until it has covered a
 * synced length or collides with something. spawn sets the owner, position, synced direction and
 * length and the launch velocity, then adds the ray to the world. On the server, each tick hurts
 * every living entity whose slightly enlarged box crosses the segment moved that tick, then moves
 * the ray, adds to the distance travelled and sends trail particles. The client only moves the
 * ray, rebuilding its velocity from the synced direction when it has none. Direction, length and
 * distance travelled are saved and loaded through the entity tag.
 */
package com.norlatix.lwwwwmod.entity.projectile;

import com.norlatix.lwwwwmod.EntityRegister;
import com.norlatix.lwwwwmod.init.ParticleInit;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LightEnergyRayEntity extends Projectile {

    /**
     * Only used when the client rebuilds its velocity; the server's speed comes from the velocity
     * of 1 passed when the ray is shot in spawn.
     */
    private static final double SPEED = 1.0;
    private static final float DAMAGE = 3.0F;
    private static final int TRAIL_COUNT = 2;

    /**
     * Direction components and maximum length are synced so that the client can move the ray
     * without a velocity of its own.
     */
    private static final EntityDataAccessor<Float> DATA_DIR_X = SynchedEntityData.m_135353_(LightEnergyRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Y = SynchedEntityData.m_135353_(LightEnergyRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DIR_Z = SynchedEntityData.m_135353_(LightEnergyRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_LENGTH = SynchedEntityData.m_135353_(LightEnergyRayEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Distance covered so far; the server adds each tick's step length and compares the total
     * against getLength.
     */
    private double traveled;

    public LightEnergyRayEntity(EntityType<? extends LightEnergyRayEntity> entityType, Level level) {
        super(entityType, level);
        // Turns on the engine's no-physics flag for this entity.
        this.f_19811_ = true;
    }

    /**
     * Returns null if the entity type cannot create an instance. Synced data is written before the
     * ray is added to the world so that the spawn carries the direction and length. A zero
     * inaccuracy keeps the shot exactly on the given direction.
     */
    public static LightEnergyRayEntity spawn(ServerLevel level, Vec3 origin, Vec3 direction, double length, Entity owner) {
        LightEnergyRayEntity ray = EntityRegister.LIGHT_ENERGY_RAY.get().m_20615_(level);
        if (ray == null) {
            return null;
        }
        ray.m_5602_(owner);
        ray.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        ray.f_19804_.m_135381_(DATA_DIR_X, (float) direction.f_82479_);
        ray.f_19804_.m_135381_(DATA_DIR_Y, (float) direction.f_82480_);
        ray.f_19804_.m_135381_(DATA_DIR_Z, (float) direction.f_82481_);
        ray.f_19804_.m_135381_(DATA_LENGTH, (float) length);
        ray.traveled = 0.0;
        ray.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1f, 0f);
        level.m_7967_(ray);
        ray.spawnTrail(level, origin);
        return ray;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DIR_X, 0.0F);
        this.f_19804_.m_135372_(DATA_DIR_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_DIR_Z, 1.0F);
        this.f_19804_.m_135372_(DATA_LENGTH, 0.0F);
    }

    public Vec3 getRayDirection() {
        Vec3 data = new Vec3(this.f_19804_.m_135370_(DATA_DIR_X), this.f_19804_.m_135370_(DATA_DIR_Y), this.f_19804_.m_135370_(DATA_DIR_Z));
        // Falls back to +Z when the synced vector is near zero, which matches the default written
        // in defineSynchedData.
        return data.m_82556_() > 1.0E-6 ? data.m_82541_() : new Vec3(0, 0, 1);
    }

    public double getLength() {
        return this.f_19804_.m_135370_(DATA_LENGTH).doubleValue();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        Vec3 motion = this.m_20184_();
        // On the server, a ray with no motion is removed at once.
        if (motion.m_82556_() < 1.0E-6) {
            if (!this.m_9236_().m_5776_()) {
                this.m_146870_();
                return;
            }
            // 客户端没有同步速度，使用数据同步方向
            motion = getRayDirection().m_82490_(SPEED);
            this.m_20256_(motion);
        }

        Vec3 start = this.m_20182_();
        Vec3 end = start.m_82549_(motion);

        // Client: movement only. Damage, the distance total and removal are all decided on the
        // server.
        if (this.m_9236_().m_5776_()) {
            this.m_6478_(MoverType.SELF, motion);
            return;
        }

        // Damage is tested before moving, against the segment the ray is about to cover.
        damageAlongMovement(start, end);

        this.m_6478_(MoverType.SELF, motion);
        this.traveled += motion.m_82553_();
        spawnTrail((ServerLevel) this.m_9236_(), this.m_20182_());

        // Ends on a horizontal or vertical collision or once the distance travelled reaches the
        // length. With a length of 10 at one block per tick, that is the tenth server tick.
        if (this.f_19862_ || this.f_19863_ || this.traveled >= getLength()) {
            this.m_146870_();
        }
    }

    private void damageAlongMovement(Vec3 start, Vec3 end) {
        // A coarse box around the whole segment, padded by 0.6, so the entity query does not miss
        // targets beside the path.
        AABB search = new AABB(
                Math.min(start.f_82479_, end.f_82479_) - 0.6,
                Math.min(start.f_82480_, end.f_82480_) - 0.6,
                Math.min(start.f_82481_, end.f_82481_) - 0.6,
                Math.max(start.f_82479_, end.f_82479_) + 0.6,
                Math.max(start.f_82480_, end.f_82480_) + 0.6,
                Math.max(start.f_82481_, end.f_82481_) + 0.6
        );
        List<Entity> entities = this.m_9236_().m_6249_(this, search, this::canHit);
        DamageSource source = this.m_19749_() instanceof LivingEntity livingOwner ? this.m_269291_().m_269333_(livingOwner) : this.m_269291_().m_269425_();
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity living) {
                // Precise test: the target's box grown by 0.35 must intersect the start–end
                // segment, otherwise the entity is only near the path and is skipped.
                if (!living.m_20191_().m_82400_(0.35).m_82371_(start, end).isEmpty()) {
                    // Clearing the hurt cooldown means the 3 damage lands even if the target was
                    // just hit, so a target can take it on consecutive ticks.
                    living.f_19802_ = 0;
                    living.m_6469_(source, DAMAGE);
                }
            }
        }
    }

    private void spawnTrail(ServerLevel level, Vec3 position) {
        for (int i = 0; i < TRAIL_COUNT; i++) {
            double x = position.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.2;
            double y = position.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.2;
            double z = position.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.2;
            // Each trail particle is sent to clients with zero spread and zero speed, at a random
            // offset within ±0.1 of the position.
            level.m_8767_(ParticleInit.LIGHT_SPOT_PARTICLE.get(), x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Excludes the owner, dead entities, spectators and non-living entities.
     */
    private boolean canHit(Entity entity) {
        return entity != this.m_19749_()
                && entity.m_6084_()
                && !entity.m_5833_()
                && entity instanceof LivingEntity;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distanceSqr) {
        // Rendered only within 64 blocks, since 64² = 4096.
        return distanceSqr < 4096.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reads the keys written by the save method so that a reloaded ray keeps its direction,
        // length and progress.
        this.f_19804_.m_135381_(DATA_DIR_X, tag.m_128457_("DirX"));
        this.f_19804_.m_135381_(DATA_DIR_Y, tag.m_128457_("DirY"));
        this.f_19804_.m_135381_(DATA_DIR_Z, tag.m_128457_("DirZ"));
        this.f_19804_.m_135381_(DATA_LENGTH, tag.m_128457_("Length"));
        this.traveled = tag.m_128459_("Traveled");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("DirX", this.f_19804_.m_135370_(DATA_DIR_X));
        tag.m_128350_("DirY", this.f_19804_.m_135370_(DATA_DIR_Y));
        tag.m_128350_("DirZ", this.f_19804_.m_135370_(DATA_DIR_Z));
        tag.m_128350_("Length", this.f_19804_.m_135370_(DATA_LENGTH));
        tag.m_128347_("Traveled", this.traveled);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
