/*
 * Takes over Player attacks made against a living target with a MasterlessPleaItem in the main
 * hand, as long as the player is in creative mode or above 40% of max health; otherwise the
 * vanilla attack runs. The replacement cancels vanilla at HEAD, computes damage from the attack
 * attribute, the enchantment bonus and the attack cooldown, then decides sprint knockback,
 * critical hit and sweep. It damages the target with a source built from the damage type registry
 * that has the player as attacker. On success it charges non-creative players 30% of max health,
 * then applies knockback, sweep, sounds, enchantment effects, the stack's m_41640_ and fire. A
 * failed hit plays a sound and undoes the pre-ignition.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.item.MasterlessPleaItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.ToolActions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to replace Player.attack() behavior for the Masterless Plea item
 * When health is above 40% (or in creative mode), a custom attack runs that consumes 30% max health on hit
 */
@Mixin(Player.class)
public class MasterlessPleaAttackMixin {

    /**
     * At the START of attack() for Masterless Plea: cancel vanilla logic and execute custom attack logic
     */
    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void onAttack(Entity target, CallbackInfo ci) {
        Player player = (Player) (Object) this;
        ItemStack mainHand = player.m_21205_();
        
        // Check if holding Masterless Plea and attacking a living entity
        if (!(mainHand.m_41720_() instanceof MasterlessPleaItem) || !(target instanceof LivingEntity livingTarget)) {
            // Any other item, or a target that is not living, leaves the vanilla attack untouched.
            return;
        }
        
        // Check if health is too low for the custom attack unless creative mode
        boolean isCreative = player.m_7500_();
        // Example: max health 20 with health 8 gives a ratio of 0.4, which uses vanilla; health 9
        // gives 0.45 and takes the custom path. Creative players skip the check.
        if (!isCreative) {
            float maxHealth = player.m_21233_();
            float currentHealth = player.m_21223_();
            float healthRatio = currentHealth / maxHealth;
            
            if (healthRatio <= 0.4f) {
                // Health is too low, use vanilla attack
                return;
            }
        }
        
        // Cancel vanilla logic and execute our custom attack logic
        ci.cancel();
        
        // Execute the actual attack logic (copied from vanilla with modifications)
        float damage = (float)player.m_21133_(Attributes.f_22281_);
        float enchantDamage = EnchantmentHelper.m_44833_(mainHand, livingTarget.m_6336_());
        float attackCooldown = player.m_36403_(0.5f);
        // With attackCooldown 0.5 the factor is 0.2 + 0.25 * 0.8 = 0.4, so 10 base damage becomes
        // 4; the enchantment bonus scales linearly instead, so 2.5 becomes 1.25.
        damage *= (0.2F + attackCooldown * attackCooldown * 0.8F);
        enchantDamage *= attackCooldown;
            
            // Sprint knockback, critical hits and sweeps below all require a cooldown above 0.9.
            boolean fullStrength = attackCooldown > 0.9f;
            boolean sprintHit = false;
            float knockback = (float)player.m_21133_(Attributes.f_22282_);
            knockback += EnchantmentHelper.m_44894_(player);
            
            // A sprinting full-strength hit adds 1 knockback and a sound, and rules out both crit
            // and sweep.
            if (player.m_20142_() && fullStrength) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                    SoundEvents.f_12314_, player.m_5720_(), 1.0F, 1.0F);
                knockback += 1.0F;
                sprintHit = true;
            }
            
            boolean isCrit = fullStrength 
                && player.f_19789_ > 0.0F 
                && !player.m_20096_()
                && !player.m_6147_() 
                && !player.m_20069_() 
                && !player.m_21023_(MobEffects.f_19610_)
                && !player.m_20159_() 
                && target instanceof LivingEntity;
            // Sprinting cancels a crit even when all the other conditions hold.
            isCrit = isCrit && !player.m_20142_();
            
            if (isCrit) {
                damage *= 1.5F;
            }
            
            // The 1.5 crit multiplier was applied before this addition, so the enchantment bonus
            // is never multiplied: 8 base with 2 enchant gives 14 on a crit.
            damage += enchantDamage;
            boolean sweep = false;
            double walkedDistance = (double)(player.f_19787_ - player.f_19867_);
            
            // A sweep needs a full-strength hit that is neither a crit nor a sprint hit, with
            // m_20096_ true and walked distance below m_6113_(); the stack itself must also
            // support SWORD_SWEEP.
            if (fullStrength && !isCrit && !sprintHit && player.m_20096_() 
                && (walkedDistance < (double)player.m_6113_())) {
                sweep = mainHand.canPerformAction(ToolActions.SWORD_SWEEP);
            }
            
            float targetHealth = 0.0F;
            boolean igniteTarget = false;
            int fireAspect = EnchantmentHelper.m_44914_(player);
            
            if (livingTarget != null) {
                targetHealth = livingTarget.m_21223_();
                // With fire aspect, a target whose m_6060_ is false gets m_20254_(1) before the
                // damage call; igniteTarget records this so a failed hit can call m_20095_.
                if (fireAspect > 0 && !livingTarget.m_6060_()) {
                    igniteTarget = true;
                    livingTarget.m_20254_(1);
                }
            }
            
            target.m_20184_();
            // Built once and reused for the swept entities, with the player as the source entity.
            DamageSource damageSource = new DamageSource(player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(DamageTypes.f_268433_), player);
            boolean hurt = target.m_6469_(damageSource, damage);
            
            if (hurt) {
                // Consume 30% max health on hit (unless creative mode)
                if (!isCreative) {
                    float maxHealth = player.m_21233_();
                    // Example: max 20 and health 12 leaves 6, and the clamp keeps the result at 0
                    // or above. It is charged once per attack, only after the target accepted the
                    // damage, even when a sweep hits more entities.
                    float newHealth = player.m_21223_() - (maxHealth * 0.3f);
                    player.m_21153_(Math.max(0, newHealth));
                }
                
                // Half the knockback is applied along the player's facing, using the sine and
                // cosine of the yaw converted to radians; the player's own velocity is then cut to
                // 60% horizontally.
                if (knockback > 0.0F) {
                    if (target instanceof LivingEntity) {
                        ((LivingEntity)target).m_147240_(knockback * 0.5F, 
                            (double)Mth.m_14031_(player.m_146908_() * ((float)Math.PI / 180F)), 
                            (double)(-Mth.m_14089_(player.m_146908_() * ((float)Math.PI / 180F))));
                    } else {
                        target.m_5997_((double)(-Mth.m_14031_(player.m_146908_() * ((float)Math.PI / 180F)) * knockback * 0.5F), 
                            0.1D, 
                            (double)(Mth.m_14089_(player.m_146908_() * ((float)Math.PI / 180F)) * knockback * 0.5F));
                    }
                    
                    player.m_20256_(player.m_20184_().m_82542_(0.6D, 1.0D, 0.6D));
                    player.m_6858_(false);
                }
                
                if (sweep) {
                    // Example: m_44821_ returning 0.5 with damage 10 gives 1 + 5 = 6 for each
                    // swept entity.
                    float sweepDamage = 1.0F + EnchantmentHelper.m_44821_(player) * damage;
                    double reach = player.m_21133_(ForgeMod.ENTITY_REACH.get());
                    
                    for (LivingEntity nearby : player.m_9236_().m_45976_(LivingEntity.class, 
                        mainHand.getSweepHitBox(player, target))) {
                        // Skips the attacker, the main target, entities for which m_7307_ holds
                        // and armor stands whose m_31677_ is true. It compares squared distance
                        // against squared reach, so reach 3 allows a squared distance below 9.
                        if (nearby != player && nearby != target && !player.m_7307_(nearby)
                            && (!(nearby instanceof ArmorStand) || !((ArmorStand)nearby).m_31677_())
                            && player.m_20280_(nearby) < reach * reach) {
                            nearby.m_147240_((double)0.4F, 
                                (double)Mth.m_14031_(player.m_146908_() * ((float)Math.PI / 180F)), 
                                (double)(-Mth.m_14089_(player.m_146908_() * ((float)Math.PI / 180F))));
                            nearby.m_6469_(damageSource, sweepDamage);
                        }
                    }
                    
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                        SoundEvents.f_12317_, player.m_5720_(), 1.0F, 1.0F);
                    player.m_36346_();
                }
                
                if (isCrit) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                        SoundEvents.f_12313_, player.m_5720_(), 1.0F, 1.0F);
                    player.m_5704_(target);
                }
                
                // Crits and sweeps have their own sounds; otherwise full strength picks between
                // the remaining two.
                if (!isCrit && !sweep) {
                    if (fullStrength) {
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                            SoundEvents.f_12316_, player.m_5720_(), 1.0F, 1.0F);
                    } else {
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                            SoundEvents.f_12318_, player.m_5720_(), 1.0F, 1.0F);
                    }
                }
                
                if (enchantDamage > 0.0F) {
                    player.m_5700_(target);
                }
                
                player.m_21335_(target);
                EnchantmentHelper.m_44896_(player, target);
                // m_41640_ on the stack runs only on the server side.
                if (!player.m_9236_().f_46443_) {
                    mainHand.m_41640_(livingTarget, player);
                }
                if (fireAspect > 0) {
                    // Fire aspect level times 4 is passed on a landed hit, so level 2 gives 8.
                    target.m_20254_(fireAspect * 4);
                }
                
                player.m_36334_();
            } else {
                // A refused hit plays its own sound and clears the fire set before the damage
                // call, if there was any.
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                    SoundEvents.f_12315_, player.m_5720_(), 1.0F, 1.0F);
                if (igniteTarget) {
                    target.m_20095_();
                }
            }
        }
}
