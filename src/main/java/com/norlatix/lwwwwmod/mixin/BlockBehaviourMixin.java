/*
 * Adds three values to every BlockBehaviour.Properties object and exposes them through
 * ICopiedBlockProperties: a source block, a rise speed and a hover height. The copy hook runs
 * after copy has built its result and records the Block it was copied from. Rise speed and hover
 * height change only through the setters; until then they keep their defaults of 0.05 and 1.0.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.api.ICopiedBlockProperties;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * BlockBehaviour.Properties的Mixin，为复制方块属性提供支持
 * 实现ICopiedBlockProperties接口，用于存储方块属性信息
 */
@Mixin(BlockBehaviour.Properties.class)
public class BlockBehaviourMixin implements ICopiedBlockProperties {
    
    // 方块属性相关字段
    @Unique private Block lwmod_baseBlock;
    @Unique private double lwmod_riseSpeed = 0.05; // 默认上升速度
    @Unique private double lwmod_hoverHeight = 1.0; // 默认悬浮高度
    
    /**
     * 拦截Properties.copy方法，复制方块属性时记录来源方块
     */
    @Inject(method = "copy", at = @At("RETURN"))
    private static void onCopy(BlockBehaviour blockBehaviour, CallbackInfoReturnable<BlockBehaviour.Properties> cir) {
        // Only Block sources are recorded; copying from any other BlockBehaviour leaves the base
        // block null.
        if (blockBehaviour instanceof Block block) {
            BlockBehaviour.Properties props = cir.getReturnValue();
            // The check passes wherever this mixin is applied, because the mixin makes every
            // Properties implement the interface.
            if (props instanceof ICopiedBlockProperties copiedProps) {
                copiedProps.lwmod$setBaseBlock(block);
            }
        }
    }
    
 
    // ICopiedBlockProperties接口实现
    @Override
    public Block lwmod$getBaseBlock() {
        return lwmod_baseBlock;
    }
    
    @Override
    public void lwmod$setBaseBlock(Block block) {
        // Overwrites any earlier value, so the last copy or set wins.
        lwmod_baseBlock = block;
    }
    
    @Override
    public double lwmod$getRiseSpeed() {
        return lwmod_riseSpeed;
    }
    
    @Override
    public void lwmod$setRiseSpeed(double speed) {
        lwmod_riseSpeed = speed;
    }
    
    @Override
    public double lwmod$getHoverHeight() {
        return lwmod_hoverHeight;
    }
    
    @Override
    public void lwmod$setHoverHeight(double height) {
        lwmod_hoverHeight = height;
    }
    

}
