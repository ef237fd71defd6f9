/*
 * Changes snowball hits on living entities on the server, using NEON_AFFINITY readings of at least
 * 1.0. A target at that level is immune, because the hit is cancelled before vanilla handling
 * runs. Otherwise, a living thrower at that level adds 2.0 damage from
 * ModDamageSources.entityFrost, and when that damage lands it calls m_146917_(300) and
 * m_146924_(true) on the target before vanilla handling continues. Non-living targets and lower
 * readings leave the hit to vanilla.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.util.ModDamageSources;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Snowball.class)
public abstract class SnowballMixin extends ThrowableItemProjectile {

    protected SnowballMixin(EntityType<? extends ThrowableItemProjectile> entityType, Level level) {
        super(entityType, level);
    }

    @Unique
    private boolean lwmod$hasNeonAffinity(LivingEntity entity) {
        double affinity = entity.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
        return affinity >= 1.0;
    }

    @Unique
    private boolean lwmod$hasNeonAffinity() {
        Entity owner = this.m_19749_();
        // A null or non-living owner counts as having no affinity, so its snowballs never deal the
        // frost damage.
        if (owner instanceof LivingEntity livingOwner) {
            return lwmod$hasNeonAffinity(livingOwner);
        }
        return false;
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void onHitEntity(EntityHitResult entityHitResult, CallbackInfo ci) {
        if (!this.m_9236_().f_46443_) {
            Entity target = entityHitResult.m_82443_();

            if (!(target instanceof LivingEntity livingTarget)) {
                return;
            }

            // If target has Neon Affinity, cancel the hit
            if (lwmod$hasNeonAffinity(livingTarget)) {
                ci.cancel();
                return;
            }

            // Only owners with Neon Affinity apply frost damage
            if (!lwmod$hasNeonAffinity()) {
                return;
            }

            DamageSource freezeDamage = ModDamageSources.entityFrost(this.m_19749_());

            // The two follow-up calls run only when m_6469_ returns true, and the method returns
            // without cancelling, so the vanilla hit logic still runs.
            if (livingTarget.m_6469_(freezeDamage, 2.0f)) {
                livingTarget.m_146917_(300);
                livingTarget.m_146924_(true);
            }
        }
    }
}
