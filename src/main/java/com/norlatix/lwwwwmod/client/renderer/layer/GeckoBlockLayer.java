/*
 * Draws vanilla block models on a GeckoLib-rendered entity, one for each block part the entity
 * reports, with each block anchored to the bone its part names. render first builds a LayoutInfo
 * for the whole entity. A BlockComposedMultiEntity supplies its own layer values, a multi-part
 * BlockProjectileEntity gets a layout from a histogram of its parts' rounded Y values, and
 * anything else is treated as single-layer. render then hands every part with a usable block state
 * to renderBlockAtBone. That method pushes the pose, moves to the bone pivot and applies the
 * bone's rotation. It then offsets by the part position, rewriting Y for multi-layer layouts
 * relative to the entity height, recentres the block, draws it and pops the pose.
 */
package com.norlatix.lwwwwmod.client.renderer.layer;

import com.norlatix.lwwwwmod.client.model.tools.BlockModelProvider;
import com.norlatix.lwwwwmod.client.model.tools.BlockModelRenderer;
import com.norlatix.lwwwwmod.entity.block.BlockComposedMultiEntity;
import com.norlatix.lwwwwmod.entity.block.BlockProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * GeckoLib渲染层，用于在实体上渲染方块部件
 * 使用GeckoLib的骨骼系统来获取方块位置
 * 支持多层BlockComposedMultiEntity的渲染
 */
public class GeckoBlockLayer<T extends Entity & BlockModelProvider & GeoAnimatable> extends GeoRenderLayer<T> {
    
    private final Map<T, LayoutInfo> layoutCache = new HashMap<>();
    
    public GeckoBlockLayer(GeoRenderer<T> entityRendererIn) {
        super(entityRendererIn);
    }
    
    /**
     * The layout is rebuilt on every call, before the part loop, so all parts of one entity in one
     * frame share the same layer data.
     */
    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType, 
                      MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // 计算层级信息
        LayoutInfo layout = getLayoutForEntity(animatable);

        // 渲染所有方块部件
        for (BlockModelRenderer blockPart : animatable.getBlockParts()) {
            BlockState blockState = blockPart.getBlockState();
            // A null state, or one matched by m_60795_, draws nothing and leaves the pose stack
            // untouched.
            if (blockState == null || blockState.m_60795_()) {
                continue;
            }

            // Only the Y of this offset can be replaced later, and only when the layout is
            // multi-layer; X and Z are always used as given.
            Vec3 additionalOffset = blockPart.getRelativePosition();

            // 渲染方块（使用GeckoLib骨骼系统获取位置）
            renderBlockAtBone(poseStack, bakedModel, blockPart, blockState,
                             bufferSource, packedLight, packedOverlay, additionalOffset, layout, animatable);
        }
    }

    /**
     * 获取实体的层级布局信息
     */
    private LayoutInfo getLayoutForEntity(T animatable) {
        // 检查是否是BlockComposedMultiEntity（多层实体）
        if (animatable instanceof BlockComposedMultiEntity blockEntity) {
            // isMultiLayer is always true for this type, so the Y rewrite in renderBlockAtBone
            // applies even when the entity has a single layer.
            return new LayoutInfo(
                blockEntity.getTopLayerY(),
                blockEntity.getTopLayerYLevel(),
                blockEntity.getBottomLayerY(),
                blockEntity.m_20206_(),
                true
            );
        }
        
        // 检查是否是BlockProjectileEntity（可能也是多层的）
        if (animatable instanceof BlockProjectileEntity projectile) {
            // 如果有多个部件，计算它们的Y坐标范围
            if (projectile.getBlockParts().size() > 1) {
                // Only reached with at least two parts, so the min/max and histogram loops always
                // see real positions.
                return calculateProjectileLayout(projectile);
            }
            // 单个部件，按单层处理
            return new LayoutInfo(0.0, 0, 0.0, projectile.m_20206_(), false);
        }
        
        // 默认：单层实体
        return new LayoutInfo(0.0, 0, 0.0, animatable.m_20206_(), false);
    }
    
    /**
     * 计算BlockProjectileEntity的层级布局
     */
    private LayoutInfo calculateProjectileLayout(BlockProjectileEntity projectile) {
        // Starting from the extremes lets the first part set both bounds.
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        Map<Integer, Integer> yLevelCounts = new HashMap<>();
        
        // 计算Y坐标范围并统计每层的方块数量
        for (BlockModelRenderer part : projectile.getBlockParts()) {
            Vec3 pos = part.getRelativePosition();
            minY = Math.min(minY, pos.f_82480_);
            maxY = Math.max(maxY, pos.f_82480_);
            
            // Math.round rounds halves upward, e.g. 0.5 gives level 1, -0.5 gives 0 and 1.4 gives
            // 1.
            int yLevel = (int) Math.round(pos.f_82480_);
            yLevelCounts.merge(yLevel, 1, Integer::sum);
        }
        
        // 找到方块数量最多的Y等级，作为顶层
        int topYLevel = 0;
        int maxCount = 0;
        // The chosen level is the most populated one, not necessarily the highest. For parts at Y
        // 0, 0 and 1 the counts are {0:2, 1:1}, so level 0 wins. A strict comparison keeps the
        // first entry seen on a tie, and HashMap iteration order decides which that is.
        for (Map.Entry<Integer, Integer> entry : yLevelCounts.entrySet()) {
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                topYLevel = entry.getKey();
            }
        }
        
        // 计算该层的平均Y坐标
        double topY = 0.0;
        int topLevelCount = 0;
        // Averages the real Y values of the parts on the chosen level, e.g. parts at 0.9 and 1.1
        // both round to 1 and give topY 1.0.
        for (BlockModelRenderer part : projectile.getBlockParts()) {
            Vec3 pos = part.getRelativePosition();
            if ((int) Math.round(pos.f_82480_) == topYLevel) {
                topY += pos.f_82480_;
                topLevelCount++;
            }
        }
        // The count is above zero whenever any part exists, because the chosen level came from
        // those parts; the else branch only covers an empty part list.
        if (topLevelCount > 0) {
            topY /= topLevelCount;
        } else {
            topY = topYLevel;
        }
        
        return new LayoutInfo(topY, topYLevel, minY, projectile.m_20206_(), true);
    }
    
    /**
     * 在指定骨骼位置渲染方块
     * 支持多层渲染
     */
    private void renderBlockAtBone(PoseStack poseStack, BakedGeoModel bakedModel, BlockModelRenderer blockPart,
                                   BlockState blockState, MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                                   Vec3 additionalOffset, LayoutInfo layout, T animatable) {
        // A part whose bone is absent from the baked model is skipped before the push, which keeps
        // the stack balanced.
        GeoBone bone = bakedModel.getBone(blockPart.getBoneName()).orElse(null);
        if (bone == null) {
            return;
        }
        
        // 保存当前矩阵状态
        poseStack.m_85836_();
        
        // 1. 移动到骨骼枢轴点
        poseStack.m_252880_(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        
        // 2. 应用骨骼旋转
        // 如果模型旋转了，方块也需要相应旋转
        if (bone.getRotZ() != 0) {
            // Rotations are applied Z, then Y, then X, and zero angles are skipped. The pivot
            // above was divided by 16 to turn model pixels into block units, while the part
            // offsets below are already used as block units.
            poseStack.m_252781_(Axis.f_252403_.m_252961_(bone.getRotZ()));
        }
        if (bone.getRotY() != 0) {
            poseStack.m_252781_(Axis.f_252436_.m_252961_(bone.getRotY()));
        }
        if (bone.getRotX() != 0) {
            poseStack.m_252781_(Axis.f_252529_.m_252961_(bone.getRotX()));
        }
        
        // 3. 应用部件的相对位置（相对于根骨骼）
        double offsetX = additionalOffset.f_82479_;
        double offsetY = additionalOffset.f_82480_;
        double offsetZ = additionalOffset.f_82481_;
        
        // 根据层级调整Y坐标，确保多层实体的每一层都在正确的位置
        // 多层实体的每一层都整体向上偏移，保持相对位置
        if (layout != null && layout.isMultiLayer) {
            // 计算当前部件在Y轴上的相对位置（相对于最上层）
            int blockYLevel = (int) Math.round(additionalOffset.f_82480_);
            // Layer membership uses the same rounding as calculateProjectileLayout, compared
            // against the layout's topYLevel.
            boolean isTopLayer = (blockYLevel == layout.topYLevel);
            
            // Worked example: entity height 2.0 and topY 1.0. A top-layer part gets offsetY 1.5. A
            // part at Y 0.0 has relativeY -1.0 and gets 0.5. After the half-block recentre below,
            // the top block spans 1.0 to 2.0 and the lower block spans 0.0 to 1.0.
            if (isTopLayer) {
                // 最上层的部件：放在实体高度减去半格处，让它位于实体边界框内
                offsetY = animatable.m_20206_() - 0.5;
            } else {
                // 其他层：在实体高度减去半格的基础上，加上相对于最上层的偏移
                double relativeY = additionalOffset.f_82480_ - layout.topY;
                offsetY = animatable.m_20206_() - 0.5 + relativeY;
            }
        }
        
        // Together with the recentre below, this makes the offset name the block's centre, since
        // the block model is drawn from its corner.
        poseStack.m_85837_(offsetX, offsetY, offsetZ);
        
        // 5. 居中方块（方块中心对齐）
        poseStack.m_85837_(-0.5, -0.5, -0.5);
        
        // 6. 渲染方块
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        // Uses the light and overlay passed to render, with the buffer source supplying each
        // block's own buffer.
        dispatcher.m_110912_(blockState, poseStack, bufferSource, packedLight, packedOverlay);
        
        // 7. 恢复矩阵状态
        poseStack.m_85849_();
    }
    
    /**
     * 实体层级布局信息
     */
    private static class LayoutInfo {
        /**
         * topY is the mean Y of the top layer's parts and topYLevel is its rounded level;
         * renderBlockAtBone reads these only when isMultiLayer is set.
         */
        final double topY;
        final int topYLevel;
        /**
         * bottomY is the lowest part Y for projectiles, the entity's own bottom-layer value for
         * composed entities, and 0 for single-layer layouts.
         */
        final double bottomY;
        final double totalHeight;
        final boolean isMultiLayer;
        
        LayoutInfo(double topY, int topYLevel, double bottomY, double totalHeight, boolean isMultiLayer) {
            this.topY = topY;
            this.topYLevel = topYLevel;
            this.bottomY = bottomY;
            this.totalHeight = totalHeight;
            this.isMultiLayer = isMultiLayer;
        }
    }
}
