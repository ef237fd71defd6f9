/*
 * Replaces the per-tick destroy progress of Blocks.f_50752_ blocks, using the same dimension and Y
 * window as the drop mixin. Inside that window, a player holding VOID_PICKAXE in the main hand
 * gets progress from dig speed / 30 / 10. Anyone else gets dig speed / 30 / -1, which is negative
 * or zero. The hook cancels getDestroyProgress at its head with that value; any block, getter or
 * position outside the window falls through to the original method.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.init.ItemInit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.class)
public class BedrockHardnessMixin {
    
    @Unique
    private static final String OVERWORLD_ID = "minecraft:overworld";
    @Unique
    private static final String NETHER_ID = "minecraft:the_nether";
    @Unique
    private static final int OVERWORLD_MIN_Y = -64;
    @Unique
    private static final int NETHER_MIN_Y = 0;
    /**
     * Used as a lower bound for exclusion, so nether Y 127 and above keeps the original progress.
     */
    @Unique
    private static final int NETHER_MAX_Y = 127;
    
    @Unique
    private boolean isAllowedDimension(Level level) {
        String dimensionId = level.m_46472_().m_135782_().toString();
        return dimensionId.equals(OVERWORLD_ID) || 
               dimensionId.equals(NETHER_ID) || 
               dimensionId.equals(ModDimensions.UNIVERSE_41.m_135782_().toString());
    }
    
    @Unique
    private int getMinBedrockY(Level level, BlockPos pos) {
        String dimensionId = level.m_46472_().m_135782_().toString();
        
        if (dimensionId.equals(OVERWORLD_ID)) {
            return OVERWORLD_MIN_Y;
        } else if (dimensionId.equals(NETHER_ID)) {
            return NETHER_MIN_Y;
        } else {
            return level.m_141937_();
        }
    }
    
    @Inject(method = "getDestroyProgress", at = @At("HEAD"), cancellable = true, remap = true)
    public void lwwwwmod$modifyBedrockHardness(BlockState state, Player player, BlockGetter level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        // 只处理基岩方块
        if (state.m_60734_() != Blocks.f_50752_) {
            return;
        }
        
        // getDestroyProgress receives a BlockGetter, but the dimension lookup needs a Level, so
        // other getters keep the original behaviour.
        if (!(level instanceof Level)) {
            return;
        }
        
        Level worldLevel = (Level) level;
        
        // 只在允许的维度中生效
        if (!isAllowedDimension(worldLevel)) {
            return;
        }
        
        // 检查是否在基岩层Y轴范围内
        int minY = getMinBedrockY(worldLevel, pos);
        // The floor Y is excluded, matching the drop mixin, so those blocks keep the original
        // progress.
        if (pos.m_123342_() <= minY) {
            return;
        }
        
        // 排除下界顶部基岩（Y=127）
        String dimensionId = worldLevel.m_46472_().m_135782_().toString();
        if (dimensionId.equals(NETHER_ID) && pos.m_123342_() >= NETHER_MAX_Y) {
            return;
        }
        
        // 获取玩家的挖掘速度
        float f = player.getDigSpeed(state, pos);
        
        // 获取玩家主手物品
        ItemStack mainHandItem = player.m_21205_();
        
        // 检查是否使用虚空镐
        boolean isVoidPickaxe = mainHandItem.m_150930_(ItemInit.VOID_PICKAXE.get());
        
        // 硬度值设置：非虚空镐为-1（进度为负，无法破坏），虚空镐为10
        int i;
        // Only the main-hand item is checked, not whichever tool the drop mixin later sees.
        if (isVoidPickaxe) {
            i = 10; // 虚空镐硬度为10
        } else {
            i = -1; // 非虚空镐无法破坏
        }
        
        // 破坏进度：挖掘速度 / 30 / 硬度
        float newProgress = f / 30.0f / i;
        
        // Setting the return value on this cancellable callback skips the rest of
        // getDestroyProgress.
        cir.setReturnValue(newProgress);
    }
}
