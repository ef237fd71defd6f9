/*
 * Lets a NeonPuppetEntity avoid a projectile by canceling ProjectileImpactEvent when the hit
 * result targets the puppet. Where m_5776_ is true on the projectile's level, the cancel decision
 * comes from the puppet's state checks alone. Elsewhere, puppet.tryDodgeProjectile makes the
 * decision.
 */
package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.entity.NeonPuppetEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NeonPuppetProjectileDodgeHandler {
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.isCanceled()) {
            return;
        }

        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHitResult)) {
            return;
        }

        Entity hitEntity = entityHitResult.m_82443_();
        if (!(hitEntity instanceof NeonPuppetEntity puppet)) {
            return;
        }

        if (!(event.getEntity() instanceof Projectile projectile)) {
            return;
        }

        Level level = projectile.m_9236_();
        if (level.m_5776_()) {
            // Cancels only when m_20069_ is false and none of isInactive, isWakingUp, isSkilling
            // or isSkill2 holds; tryDodgeProjectile is not called on this branch.
            if (!puppet.m_20069_() && !puppet.isInactive() && !puppet.isWakingUp() && !puppet.isSkilling() && !puppet.isSkill2()) {
                event.setCanceled(true);
            }
            return;
        }

        if (puppet.tryDodgeProjectile(projectile)) {
            event.setCanceled(true);
        }
    }
}
