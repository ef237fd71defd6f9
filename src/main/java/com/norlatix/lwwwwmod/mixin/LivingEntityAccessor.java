/*
 * Exposes LivingEntity's protected dropAllDeathLoot, so other code can cast a living entity to
 * this interface and invoke it with a DamageSource.
 */
package com.norlatix.lwwwwmod.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * LivingEntity的Accessor接口，用于访问protected方法
 */
@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {
    
    @Invoker("dropAllDeathLoot")
    void invokeDropAllDeathLoot(DamageSource damageSource);
}
