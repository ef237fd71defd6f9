/*
 * Adds one BEDROCK_DUST drop when a player breaks a Blocks.f_50752_ block, on top of whatever
 * Block.playerDestroy does afterwards. Several checks run in order and any failure returns early:
 * the dimension must be the overworld, the nether or UNIVERSE_41; the Y must be above that
 * dimension's floor; nether Y 127 and up is excluded; and the tool must be VOID_PICKAXE. The dust
 * is spawned only when level.f_46443_ is false.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.dimension.ModDimensions;
import com.norlatix.lwwwwmod.init.ItemInit;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Block.class)
public class BedrockDropMixin {
    
    // 允许掉落基岩尘的维度
    @Unique
    private static final String OVERWORLD_ID = "minecraft:overworld";
    @Unique
    private static final String NETHER_ID = "minecraft:the_nether";
    
    // 主世界和下界之外的所有维度的基岩层 Y 值固定为维度最小 Y 值
    // 主世界的基岩头 Y=-64
    @Unique
    private static final int OVERWORLD_MIN_Y = -64;
    // 下界的基岩头 Y=0
    @Unique
    private static final int NETHER_MIN_Y = 0;
    
    /**
     * Dimensions are compared by the string form of their location id, and UNIVERSE_41's id string
     * is rebuilt on each call.
     */
    @Unique
    private boolean isAllowedDimension(Level level) {
        String dimensionId = level.m_46472_().m_135782_().toString();
        return dimensionId.equals(OVERWORLD_ID) || 
               dimensionId.equals(NETHER_ID) || 
               dimensionId.equals(ModDimensions.UNIVERSE_41.m_135782_().toString());
    }
    
    /**
     * The overworld and nether use fixed floors; any other allowed dimension uses the level's
     * m_141937_() value.
     */
    @Unique
    private int getMinBedrockY(Level level, BlockPos pos) {
        String dimensionId = level.m_46472_().m_135782_().toString();
        
        if (dimensionId.equals(OVERWORLD_ID)) {
            // 主世界：使用 -64 作为最小基岩 Y
            return OVERWORLD_MIN_Y;
        } else if (dimensionId.equals(NETHER_ID)) {
            // 下界：使用 0 作为最小基岩 Y
            return NETHER_MIN_Y;
        } else {
            // 其他维度：使用维度最小 Y 值
            return level.m_141937_();
        }
    }
    
    @Inject(method = "playerDestroy", at = @At("HEAD"))
    public void lwwwwmod$onBedrockDestroyed(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool, CallbackInfo ci) {
        // 只处理基岩方块
        if (state.m_60734_() != Blocks.f_50752_) {
            return;
        }
        
        // 只在允许的维度中生效
        if (!isAllowedDimension(level)) {
            return;
        }
        
        // 检查是否在基岩层Y轴范围内
        int minY = getMinBedrockY(level, pos);
        // The floor itself is excluded, so overworld Y -64 never drops dust while Y -63 can.
        if (pos.m_123342_() <= minY) {
            return;
        }
        
        // 排除下界顶部基岩（Y=127）
        String dimensionId = level.m_46472_().m_135782_().toString();
        // With the floor at 0 and this upper cut at 127, nether drops come only from Y 1 through
        // 126.
        if (dimensionId.equals(NETHER_ID) && pos.m_123342_() >= 127) {
            return;
        }
        
        // 检查玩家是否使用虚空镐
        if (!tool.m_150930_(ItemInit.VOID_PICKAXE.get())) {
            return;
        }
        
        // 在服务器端创建并掉落基岩尘
        if (!level.f_46443_) {
            ItemStack bedrockDust = new ItemStack(ItemInit.BEDROCK_DUST.get(), 1);
            // Block.m_49840_ spawns the stack at the broken block's position.
            Block.m_49840_(level, pos, bedrockDust);
        }
    }
}
