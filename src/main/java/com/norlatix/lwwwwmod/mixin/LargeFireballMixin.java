/*
 * Replaces LargeFireball's onHit handling for fireballs whose owner is a LivingEntity, other than
 * QueenEntity, with a NEON_AFFINITY attribute value of at least 1. In that case a directly hit
 * entity takes 6 damage. Then m_255391_ is called with ExplosionInteraction.NONE at the fireball's
 * position, sized by f_37197_. Other entities inside the inflated bounding box take damage that
 * falls off linearly with distance. Finally m_146870_ runs and the vanilla onHit is cancelled.
 * Queen-owned fireballs and fireballs from other owners fall through to the vanilla code.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.QueenEntity;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 大型火球 Mixin
 * 霓光亲和不低于 1 的生物发射的火球改为不破坏地形的爆炸并造成范围伤害
 * Queen 发射的火球不应用霓光亲和
 *
 */
@Mixin(LargeFireball.class)
public abstract class LargeFireballMixin extends AbstractHurtingProjectile {

    @Shadow
    private int f_37197_;

    protected LargeFireballMixin(EntityType<? extends AbstractHurtingProjectile> entityType, Level level) {
        super(entityType, level);
    }

    @Unique
    private boolean lwmod$shouldSkipAffinity() {
        // A null owner fails both instanceof checks, so such a fireball keeps the vanilla
        // behaviour.
        Entity owner = this.m_19749_();
        if (owner instanceof QueenEntity) {
            return true;
        }
        return false;
    }

    @Unique
    private boolean lwmod$hasNeonAffinity() {
        Entity owner = this.m_19749_();
        if (owner instanceof LivingEntity livingOwner && !(owner instanceof QueenEntity)) {
            // The threshold is inclusive: an affinity of exactly 1.0 qualifies, while 0.99 does
            // not.
            double affinity = livingOwner.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return affinity >= 1.0;
        }
        return false;
    }

    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void onHit(HitResult hitResult, CallbackInfo ci) {
        if (lwmod$shouldSkipAffinity()) {
            return;
        }

        if (!this.m_9236_().f_46443_ && lwmod$hasNeonAffinity()) {
            // If m_6084_ is false, nothing is damaged or spawned, but ci.cancel below still runs,
            // so the vanilla onHit is skipped as well.
            if (this.m_6084_()) {
                Entity owner = this.m_19749_();
                // This one value is both the direct-hit damage and the peak area damage at
                // distance 0.
                float damage = 6.0F;

                if (hitResult.m_6662_() == HitResult.Type.ENTITY) {
                    EntityHitResult entityHit = (EntityHitResult) hitResult;
                    Entity target = entityHit.m_82443_();
                    target.m_6469_(this.m_269291_().m_269036_(this, owner), damage);
                }

                this.m_9236_().m_255391_(
                        this,
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_(),
                        (float) this.f_37197_,
                        false,
                        Level.ExplosionInteraction.NONE
                );

                float radius = this.f_37197_;
                // The box is a cube, so its corners hold entities farther than radius. The
                // distance check below drops them.
                AABB aabb = this.m_20191_().m_82400_(radius);
                List<Entity> entities = this.m_9236_().m_45933_(this, aabb);

                for (Entity target : entities) {
                    // This skips the directly hit entity so it is not damaged a second time by the
                    // area pass.
                    if (hitResult.m_6662_() == HitResult.Type.ENTITY && target == ((EntityHitResult) hitResult).m_82443_()) {
                        continue;
                    }

                    double distance = this.m_20270_(target);
                    if (distance < radius) {
                        // The damage falls off linearly. For example, radius 2 and distance 0.5
                        // give 6 × (1 − 0.25) = 4.5. With f_37197_ equal to 0, no distance is
                        // below 0, so no area damage is dealt.
                        float rangeDamage = (float)(damage * (1.0 - distance / radius));
                        target.m_6469_(this.m_269291_().m_269036_(this, owner), rangeDamage);
                    }
                }

                // This runs after all damage calls, which still use this fireball as the damage
                // source.
                this.m_146870_();
            }

            ci.cancel();
        }
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"))
    private void onHitEntity(EntityHitResult entityHitResult, CallbackInfo ci) {
    }
}
