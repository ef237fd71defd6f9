/*
 * Stops small fireballs from affecting blocks when their owner is a living entity, other than a
 * QueenEntity, whose NEON_AFFINITY reading through m_21133_ is at least 1.0. On the server, onHit
 * for block-type results and onHitBlock both discard the fireball and cancel the vanilla handling,
 * while entity hits stay with vanilla. Fireballs owned by a Queen, fireballs with no owner or a
 * non-living owner, and owners reading below 1.0 keep the vanilla behaviour.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.entity.QueenEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SmallFireball.class)
public abstract class SmallFireballMixin extends AbstractHurtingProjectile {

    protected SmallFireballMixin(EntityType<? extends AbstractHurtingProjectile> entityType, Level level) {
        super(entityType, level);
    }

    @Unique
    private boolean lwmod$shouldSkipAffinity() {
        // A null owner is not a QueenEntity, so ownerless fireballs return false here.
        Entity owner = this.m_19749_();
        if (owner instanceof QueenEntity) {
            return true;
        }
        return false;
    }

    @Unique
    private boolean lwmod$hasNeonAffinity() {
        Entity owner = this.m_19749_();
        // The Queen exclusion is repeated here, so this method rejects Queen owners on its own; a
        // reading of 0.99 returns false and 1.0 returns true.
        if (owner instanceof LivingEntity livingOwner && !(owner instanceof QueenEntity)) {
            double affinity = livingOwner.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            return affinity >= 1.0;
        }
        return false;
    }

    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void onHit(HitResult hitResult, CallbackInfo ci) {
        // Check if we should skip affinity for Queen
        if (lwmod$shouldSkipAffinity()) {
            return; // Let original handle Queen
        }

        if (!this.m_9236_().f_46443_ && lwmod$hasNeonAffinity()) {
            HitResult.Type type = hitResult.m_6662_();

            // Only block-type results are intercepted; entity results fall through to vanilla.
            if (type == HitResult.Type.BLOCK) {
                // Cancel original logic to prevent fire placement
                BlockHitResult blockHitResult = (BlockHitResult) hitResult;

                // Just discard the fireball without setting blocks on fire
                if (this.m_6084_()) {
                    this.m_146870_();
                }

                // Cancelling happens whether or not the discard ran, so the vanilla block handling
                // is skipped in both cases.
                ci.cancel();
            }
        }
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"))
    private void onHitEntity(EntityHitResult entityHitResult, CallbackInfo ci) {
        // Entity hits are handled normally by vanilla Minecraft
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void onHitBlock(BlockHitResult hitResult, CallbackInfo ci) {
        // Check if we should skip affinity for Queen
        if (lwmod$shouldSkipAffinity()) {
            return; // Let original handle Queen
        }

        // Block hits that reach onHitBlock get the same owner and server-side test as onHit, and
        // the cancel again runs even when m_6084_() is false.
        if (!this.m_9236_().f_46443_ && lwmod$hasNeonAffinity()) {
            // Simply discard the fireball, cancelling all vanilla block-specific logic
            if (this.m_6084_()) {
                this.m_146870_();
            }
            ci.cancel();
        }
    }
}
