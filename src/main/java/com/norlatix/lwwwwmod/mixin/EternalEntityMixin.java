/*
 * Adds eternal and aggressive-eternal flags to every Entity, set and read through EternalEntity,
 * and carries them across saves in the entity's NBT. Saving writes each key only when its flag is
 * true. Loading reassigns both fields from the tag at the head of load.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.EternalEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 标记实体是否永恒，通过Mixin注入实现。
 */
@Mixin(Entity.class)
public abstract class EternalEntityMixin implements EternalEntity {

    /**
     * This starts false for every entity and only becomes true through lwmod$setEternal or a load.
     */
    @Unique
    private boolean lwmod$eternal = false;

    @Unique
    private boolean lwmod$aggressiveEternal = false;

    @Override
    public void lwmod$setEternal(boolean eternal) {
        this.lwmod$eternal = eternal;
    }

    @Override
    public boolean lwmod$isEternal() {
        return this.lwmod$eternal;
    }

    @Override
    public void lwmod$setAggressiveEternal(boolean aggressive) {
        this.lwmod$aggressiveEternal = aggressive;
    }

    @Override
    public boolean lwmod$isAggressiveEternal() {
        return this.lwmod$aggressiveEternal;
    }

    /**
     * 在 NBT 数据序列化时保存永恒标记
     */
    @Inject(method = "saveWithoutId", at = @At("HEAD"))
    private void lwmod$onSave(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        // A false flag writes no key, so saved tags for ordinary entities stay unchanged.
        if (lwmod$eternal) {
            tag.m_128379_("lwwwwmod:eternal", true);
        }
        if (lwmod$aggressiveEternal) {
            tag.m_128379_("lwwwwmod:aggressive_eternal", true);
        }
    }

    /**
     * 在 NBT 数据反序列化时读取永恒标记
     */
    @Inject(method = "load", at = @At("HEAD"))
    private void lwmod$onLoad(CompoundTag tag, CallbackInfo ci) {
        // Both fields are overwritten on every load, before the original load body runs, whatever
        // values they held before.
        lwmod$eternal = tag.m_128471_("lwwwwmod:eternal");
        lwmod$aggressiveEternal = tag.m_128471_("lwwwwmod:aggressive_eternal");
    }

}
