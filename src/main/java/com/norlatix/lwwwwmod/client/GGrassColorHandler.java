/*
 * Supplies the tint for the block from BlockInit.G_GRASS_BLOCK by scanning a 13×13×3 box of
 * neighbours for six block types, turning the nearest block of each type into a 0–1 influence, and
 * mixing fixed colors and a biome color by those influences. registerBlockColors installs the tint
 * lambda, which calls calculateBlockInfluenceOptimized (itself using smoothStep) and then folds
 * colors together with blendColors. A one-entry cache in static fields, guarded by the class lock,
 * lets repeated calls for the same position within 50 ms skip the scan.
 */
package com.norlatix.lwwwwmod.client;

import com.norlatix.lwwwwmod.init.BlockInit;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 冰蓝草方块颜色处理器
 * 根据周围方块类型动态改变冰蓝草颜色
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class GGrassColorHandler {

    // 颜色缓存优化
    private static BlockPos lastPos = BlockPos.f_121853_; // 上次计算的位置
    /**
     * Colors are plain 0xRRGGBB ints, so 0xF9FF means red 0, green 0xF9, blue 0xFF once
     * blendColors splits it; the starting time of 0 makes the first lookup miss, because the
     * current clock minus 0 is far beyond 50 ms.
     */
    private static int cachedColor = 0xF9FF; // 缓存的颜色值
    private static long lastCalculationTime = 0; // 上次计算的时间戳
    /**
     * A cached color is reused only when the same position is asked for again less than 50 ms
     * after it was computed; any other position overwrites the single entry.
     */
    private static final long CACHE_DURATION = 50; // 缓存有效期（毫秒）
    
    // 颜色常量
    private static final int LIGHT_BLUE_COLOR = 0xF9FF; // 主要颜色：冰蓝色
    private static final int DEEP_BLUE_COLOR = 0x2AFF;  // 次要颜色：深蓝色（影响较弱时）
    private static final int MYCELIUM_PURPLE = 0xB67FD6; // 靠近菌丝：紫色调
    private static final int PODZOL_BROWN = 0x8B6B4B;    // 靠近腐土：棕色调
    private static final int SAND_COLOR = 0xE8D5A3;      // 靠近沙子：沙色
    private static final int RED_SAND_COLOR = 0xBF8A5A;  // 靠近红沙：红沙色
    private static final int GRAVEL_COLOR = 0x808080;    // 靠近砾石：灰色
    
    // 感应范围配置
    private static final int SEARCH_RADIUS = 6; // 感应半径6格
    /**
     * Influence falls linearly with distance d as 1 - d/9, so d = 0 gives 1, d = 3 gives 0.667 and
     * any d of 9 or more gives 0 and is ignored; with the 6-block radius the farthest horizontal
     * corner (d = 12) never counts.
     */
    private static final float MAX_INFLUENCE_DISTANCE = 9.0f; // 最大影响距离（曼哈顿距离）

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        BlockColors blockColors = event.getBlockColors();

        // The lambda ignores state and tintIndex and depends only on the world and position, so
        // every tint layer of the block gets the same color.
        blockColors.m_92589_((state, world, pos, tintIndex) -> {
            // 检查参数有效性
            if (world == null || pos == null) {
                return LIGHT_BLUE_COLOR; // 在GUI中显示时使用默认颜色
            }
            
            // 无法查询色调信息时使用默认颜色
            if (!(world instanceof BlockAndTintGetter)) {
                return LIGHT_BLUE_COLOR;
            }
            
            // 颜色缓存机制：如果位置相同且在缓存有效期内，直接返回缓存结果
            long currentTime = System.currentTimeMillis();
            // The three cache fields are read and written only under the class lock, so they
            // change together as one set; the expensive scan runs outside the lock.
            synchronized (GGrassColorHandler.class) {
                if (pos.equals(lastPos) && (currentTime - lastCalculationTime) < CACHE_DURATION) {
                    return cachedColor;
                }
            }
            
            BlockAndTintGetter biomeWorld = world;

            // 计算周围各类方块的影响强度
            BlockInfluence influence = calculateBlockInfluenceOptimized(biomeWorld, pos);
            
            float grassInfluence = influence.grass;
            float myceliumInfluence = influence.mycelium;
            float podzolInfluence = influence.podzol;
            float sandInfluence = influence.sand;
            float redSandInfluence = influence.redSand;
            float gravelInfluence = influence.gravel;
            
            // 计算总影响强度
            float totalInfluence = grassInfluence + myceliumInfluence + podzolInfluence + 
                                  sandInfluence + redSandInfluence + gravelInfluence;

            int resultColor;
            if (totalInfluence > 0.0f) {
                // 计算各方块类型的影响权重（归一化）
                float normalizedGrass = totalInfluence > 0 ? grassInfluence / totalInfluence : 0;
                float normalizedMycelium = totalInfluence > 0 ? myceliumInfluence / totalInfluence : 0;
                float normalizedPodzol = totalInfluence > 0 ? podzolInfluence / totalInfluence : 0;
                float normalizedSand = totalInfluence > 0 ? sandInfluence / totalInfluence : 0;
                float normalizedRedSand = totalInfluence > 0 ? redSandInfluence / totalInfluence : 0;
                float normalizedGravel = totalInfluence > 0 ? gravelInfluence / totalInfluence : 0;
                
                // 获取草本生物群系颜色作为草地基础颜色
                int baseGrassColor = BiomeColors.m_108793_(biomeWorld, pos);
                
                // 计算基础颜色
                int baseColor;

                // Below 0.3 the base is deep blue and below 0.7 light blue; otherwise it is the
                // color of the strongest type, with ties going to the earlier test in the order
                // grass, mycelium, podzol, red sand, sand, gravel, so red sand wins a tie with
                // sand.
                if (totalInfluence < 0.3f) {
                    // 影响较弱：深蓝色
                    baseColor = DEEP_BLUE_COLOR;
                } else if (totalInfluence < 0.7f) {
                    // 中等影响强度：冰蓝色（主要范围）
                    baseColor = LIGHT_BLUE_COLOR;
                } else {
                    // 强烈影响时才计算特殊颜色
                    if (grassInfluence >= myceliumInfluence && grassInfluence >= podzolInfluence && 
                        grassInfluence >= sandInfluence && grassInfluence >= redSandInfluence && 
                        grassInfluence >= gravelInfluence) {
                        baseColor = LIGHT_BLUE_COLOR;
                    } else if (myceliumInfluence >= podzolInfluence && myceliumInfluence >= sandInfluence &&
                               myceliumInfluence >= redSandInfluence && myceliumInfluence >= gravelInfluence) {
                        baseColor = MYCELIUM_PURPLE;
                    } else if (podzolInfluence >= sandInfluence && podzolInfluence >= redSandInfluence &&
                               podzolInfluence >= gravelInfluence) {
                        baseColor = PODZOL_BROWN;
                    } else if (redSandInfluence >= sandInfluence && redSandInfluence >= gravelInfluence) {
                        baseColor = RED_SAND_COLOR;
                    } else if (sandInfluence >= gravelInfluence) {
                        baseColor = SAND_COLOR;
                    } else {
                        baseColor = GRAVEL_COLOR;
                    }
                }
                
                // 在基础色和草地色之间进行混合
                int mixedColor = baseColor;
                
                // 根据影响强度混合最接近的方块类型颜色
                if (normalizedGrass > 0.0f) {
                    // Each type is blended in with ratio normalized × influence, which equals
                    // influence² / total. Example: grass alone at 0.741 gives total 0.741 and a
                    // light blue base, and since 0.741 > 0.5 the target is the biome color at
                    // ratio 0.741; at grass influence 0.5 or less the target is the base color
                    // itself, so that blend changes nothing.
                    int targetGrassColor = grassInfluence > 0.5f ? baseGrassColor : baseColor;
                    mixedColor = blendColors(mixedColor, targetGrassColor, normalizedGrass * grassInfluence);
                }
                
                // Blends are applied one after another on the running mix, so a later type (gravel
                // last) pulls from a color already shifted by the earlier ones and the order
                // changes the result.
                if (normalizedMycelium > 0.0f) {
                    mixedColor = blendColors(mixedColor, MYCELIUM_PURPLE, normalizedMycelium * myceliumInfluence);
                }
                
                if (normalizedPodzol > 0.0f) {
                    mixedColor = blendColors(mixedColor, PODZOL_BROWN, normalizedPodzol * podzolInfluence);
                }
                
                if (normalizedSand > 0.0f) {
                    mixedColor = blendColors(mixedColor, SAND_COLOR, normalizedSand * sandInfluence);
                }
                
                if (normalizedRedSand > 0.0f) {
                    mixedColor = blendColors(mixedColor, RED_SAND_COLOR, normalizedRedSand * redSandInfluence);
                }
                
                if (normalizedGravel > 0.0f) {
                    mixedColor = blendColors(mixedColor, GRAVEL_COLOR, normalizedGravel * gravelInfluence);
                }
                
                // 如果影响很少，强制使用深蓝色确保颜色分化
                if (totalInfluence < 0.1f) {
                    // A total below 0.1 falls in the deep-blue base band, but the blends above can
                    // still move it; this override puts such weak readings back to plain deep
                    // blue.
                    resultColor = DEEP_BLUE_COLOR;
                } else {
                    resultColor = mixedColor;
                }
            } else {
                // 没有地形影响时，使用冰蓝色
                resultColor = LIGHT_BLUE_COLOR;
            }
            
            // 缓存计算结果以优化性能
            synchronized (GGrassColorHandler.class) {
                // The cache entry stores what m_7949_ returns for pos, together with the color and
                // the time taken at the start of this call.
                lastPos = pos.m_7949_();
                cachedColor = resultColor;
                lastCalculationTime = currentTime;
            }
            
            return resultColor;
        }, BlockInit.G_GRASS_BLOCK.get());
    }
    
    /**
     * 方块影响强度信息类
     */
    private static class BlockInfluence {
        /**
         * Smoothed strength of the closest block of each of the six types, each in 0–1; 0 means
         * none was found within range.
         */
        float grass, mycelium, podzol, sand, redSand, gravel;
        
        BlockInfluence(float grass, float mycelium, float podzol, float sand, float redSand, float gravel) {
            this.grass = grass;
            this.mycelium = mycelium;
            this.podzol = podzol;
            this.sand = sand;
            this.redSand = redSand;
            this.gravel = gravel;
        }
    }
    
    /**
     * 方块影响计算方法
     * 扫描周围范围，记录每种方块类型的最强影响
     */
    private static BlockInfluence calculateBlockInfluenceOptimized(BlockAndTintGetter world, BlockPos centerPos) {
        final int quickRadius = SEARCH_RADIUS; // 扫描范围
        
        // 初始化各方块类型的最大影响强度
        float maxGrassInfluence = 0.0f;
        float maxMyceliumInfluence = 0.0f;
        float maxPodzolInfluence = 0.0f;
        float maxSandInfluence = 0.0f;
        float maxRedSandInfluence = 0.0f;
        float maxGravelInfluence = 0.0f;
        
        // 扫描范围，只记录最强的影响源
        for (int dx = -quickRadius; dx <= quickRadius; dx++) {
            for (int dz = -quickRadius; dz <= quickRadius; dz++) {
                // Only one layer above and below is checked, and a vertical step counts double in
                // the distance, so a block one below at dx = dz = 0 has d = 2 and influence 1 -
                // 2/9 = 0.778.
                for (int dy = -1; dy <= 1; dy++) { // Y轴检测上下各一格
                    BlockPos checkPos = centerPos.m_7918_(dx, dy, dz);
                    BlockState neighborState = world.m_8055_(checkPos);
                    
                    // 计算距离影响强度
                    float distance = Math.abs(dx) + Math.abs(dz) + Math.abs(dy * 2);
                    float influence = 1.0f - (distance / MAX_INFLUENCE_DISTANCE);
                    influence = Math.max(0.0f, Math.min(1.0f, influence));
                    
                    // A block state matches at most one of these blocks, so the else-if chain only
                    // updates that type's maximum; keeping the maximum means the nearest block of
                    // a type decides its influence, and how many such blocks there are does not
                    // matter.
                    if (neighborState.m_60713_(Blocks.f_50440_) && influence > maxGrassInfluence) {
                        maxGrassInfluence = influence;
                    } else if (neighborState.m_60713_(Blocks.f_50195_) && influence > maxMyceliumInfluence) {
                        maxMyceliumInfluence = influence;
                    } else if (neighborState.m_60713_(Blocks.f_50599_) && influence > maxPodzolInfluence) {
                        maxPodzolInfluence = influence;
                    } else if (neighborState.m_60713_(Blocks.f_49992_) && influence > maxSandInfluence) {
                        maxSandInfluence = influence;
                    } else if (neighborState.m_60713_(Blocks.f_49993_) && influence > maxRedSandInfluence) {
                        maxRedSandInfluence = influence;
                    } else if (neighborState.m_60713_(Blocks.f_49994_) && influence > maxGravelInfluence) {
                        maxGravelInfluence = influence;
                    }
                }
            }
        }
        
        // 应用平滑化函数
        return new BlockInfluence(
            maxGrassInfluence > 0 ? smoothStep(maxGrassInfluence) : 0,
            maxMyceliumInfluence > 0 ? smoothStep(maxMyceliumInfluence) : 0,
            maxPodzolInfluence > 0 ? smoothStep(maxPodzolInfluence) : 0,
            maxSandInfluence > 0 ? smoothStep(maxSandInfluence) : 0,
            maxRedSandInfluence > 0 ? smoothStep(maxRedSandInfluence) : 0,
            maxGravelInfluence > 0 ? smoothStep(maxGravelInfluence) : 0
        );
    }
    
    /**
     * 平滑过渡函数（smoothstep）
     */
    private static float smoothStep(float t) {
        // Smoothstep 3t² - 2t³ keeps 0 at 0 and 1 at 1 but flattens both ends, e.g. raw 0.667
        // (three blocks away) becomes 0.741 and raw 0.333 becomes 0.259.
        return t * t * (3.0f - 2.0f * t);
    }
    
    /**
     * 颜色混合方法
     * @param color1 基础颜色
     * @param color2 混合颜色
     * @param ratio 混合比例 (0.0-1.0)
     * @return 混合后的颜色
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Clamping to 0–1 keeps each resulting channel between the two input channel values.
        ratio = Math.max(0.0f, Math.min(1.0f, ratio));
        
        // 提取RGB分量
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        // 线性混合
        int r = (int) (r1 + (r2 - r1) * ratio);
        int g = (int) (g1 + (g2 - g1) * ratio);
        int b = (int) (b1 + (b2 - b1) * ratio);
        
        // 重新组合颜色
        return (r << 16) | (g << 8) | b;
    }
}
