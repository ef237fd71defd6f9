/*
 * Draws a floating, camera-facing task panel over a NeonCradleEntity when the player's crosshair
 * is on it, its stage is 3, and it is within 16 blocks. Forge calls the static handler for every
 * level render stage, but it only acts after translucent blocks. Task rows from the entity are
 * measured once to build each row's padded box. They are then drawn in three separately submitted
 * passes: filled backgrounds, border strips, then text, so each layer lies over the previous one.
 * Depth testing is turned off for the panel and restored in the finally block even if a pass
 * throws.
 */
package com.norlatix.lwwwwmod.client.renderer;

import com.norlatix.lwwwwmod.entity.NeonCradleEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 摇篮任务面板渲染器（3D世界空间面板，使用BufferSource）
 *
 * 功能特点：
 * - 使用VertexConsumer系统渲染背景
 * - 瞄准摇篮时显示3D面板
 *
 * 使用方法：
 * - 玩家瞄准摇篮实体时显示面板
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT)
public class NeonCradleTaskRenderer {

    // ========== 配置常量 ==========
    private static final float RENDER_DISTANCE = 16.0f;     // 渲染距离（格）

    // 文字配置
    private static final float LINE_SPACING = 28.0f;        // 行间距
    /**
     * One panel unit equals 0.028 blocks, so the 28-unit LINE_SPACING separates rows by about 0.78
     * blocks.
     */
    private static final float TEXT_SCALE = 0.028f;          // 文字缩放

    // 颜色配置
    private static final int COLOR_COMPLETED_BG = 0xFF2E5C2E;       // 完成-背景（深绿色）
    /**
     * The text colours carry no alpha byte and go to the font call as given. The background and
     * border colours carry 0xFF in their top byte, which drawBackground and drawRect turn into
     * alpha 1.0.
     */
    private static final int COLOR_COMPLETED_TEXT = 0x66FF66;       // 完成-文字（浅绿色）
    private static final int COLOR_INCOMPLETE_BG = 0xFF1A237E;      // 未完成-背景（深紫蓝）
    private static final int COLOR_INCOMPLETE_TEXT = 0xFFFFFF;      // 未完成-文字（白色）
    private static final int COLOR_BORDER = 0xFF66CCFF;             // 边框（霓虹蓝）

    /**
     * 渲染事件处理器
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // 只在半透明方块渲染阶段之后渲染
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn unless all three client fields are set. These returns happen before the
        // pose stack is touched, so no cleanup is needed on these paths.
        if (mc.f_91074_ == null || mc.f_91077_ == null || mc.f_91073_ == null) return;
        // Only an entity hit continues; a block hit or a miss ends the handler.
        if (!(mc.f_91077_ instanceof EntityHitResult entityHit)) return;

        if (!(entityHit.m_82443_() instanceof NeonCradleEntity)) return;

        NeonCradleEntity entity = (NeonCradleEntity) entityHit.m_82443_();

        // Only stage 3 shows the panel; any other stage value hides it.
        if (entity.getCurrentStage() != 3) return;

        // The distance is compared with RENDER_DISTANCE in blocks: at exactly 16.0 the panel still
        // draws, at 16.5 it is skipped.
        double distance = mc.f_91074_.m_20270_(entity);
        if (distance > RENDER_DISTANCE) return;


        // Each element must be an Object[] of at least five entries: condition key String, reward
        // key String, completed Boolean, progress String and an Item. A wrong type throws
        // ClassCastException inside the try, where it is printed and the finally still restores
        // state. An empty or null array ends the handler here.
        Object[] taskInfo = entity.getTaskDisplayInfo();
        if (taskInfo == null || taskInfo.length == 0) return;

        PoseStack poseStack = event.getPoseStack();
        // All three passes draw into a buffer source from this same call, fetched again before the
        // border and text passes.
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        // Everything after this runs inside try/finally, so the closing pose stack call and the
        // depth and blend reset happen on every path from here on.
        poseStack.m_85836_();

        try {
            // 计算相机位置
            Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
            Vec3 centerPos = entity.m_20191_().m_82399_();

            // The panel is placed at the bounding-box centre minus the camera position. For
            // example, a centre at (100.5, 65, 20.5) with the camera at (98, 64, 20) gives a
            // translation of (2.5, 1, 0.5).
            double x = centerPos.f_82479_ - cameraPos.f_82479_;
            double y = centerPos.f_82480_ - cameraPos.f_82480_;
            double z = centerPos.f_82481_ - cameraPos.f_82481_;

            poseStack.m_85837_(x, y, z);

            // 面向相机
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-mc.f_91063_.m_109153_().m_90590_()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(mc.f_91063_.m_109153_().m_90589_()));
            // The extra 180-degree turn flips both panel axes, so text laid out with y growing
            // downward appears upright.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));

            // 缩放
            poseStack.m_85841_(TEXT_SCALE, TEXT_SCALE, TEXT_SCALE);

            // With depth testing off, the panel draws over anything between it and the camera. The
            // finally block re-enables depth testing and turns blending off.
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            Font font = mc.f_91062_;

            // 计算布局（缩放后的坐标）
            float centerY = 53.571426f;
            float startX = 28.571428f;
            float totalHeight = taskInfo.length * LINE_SPACING;
            // Rows are centred on centerY. With 3 rows, totalHeight is 84, so startY = 53.571426 −
            // 42 = 11.571426, and the rows sit at 11.57, 39.57 and 67.57.
            float startY = centerY - totalHeight / 2f;

            // 第一步：使用VertexConsumer渲染背景
            float[][] bounds = new float[taskInfo.length][4];

            // First pass: for each row, build the same string the text pass will draw, measure it,
            // store its padded box in bounds, and emit one filled quad. The border pass then
            // reuses those exact boxes.
            for (int i = 0; i < taskInfo.length; i++) {
                Object[] info = (Object[]) taskInfo[i];
                String conditionKey = (String) info[0];
                String rewardKey = (String) info[1];
                boolean completed = (Boolean) info[2];
                String progress = (String) info[3];

                Component conditionComp = Component.m_237115_(conditionKey);
                Component rewardComp = Component.m_237115_(rewardKey);

                String conditionName = conditionComp.getString();
                String rewardName = rewardComp.getString();

                // 计算y位置
                float lineY = startY + i * LINE_SPACING;

                // This string must match what the text pass draws. For incomplete rows, that pass
                // draws progress, " • ", condition plus " → ", and reward as pieces that join into
                // this same string, so the measured width covers them.
                String text;
                if (completed) {
                    text = String.format("✔ %s → %s", conditionName, rewardName);
                } else {
                    text = String.format("%s • %s → %s", progress, conditionName, rewardName);
                }

                float textWidth = font.m_92895_(text);

                // Six units of padding are added on each side: a 100-unit-wide string gives a box
                // starting at startX − 6 with width 112. A line height of h gives a box height of
                // h + 12.
                float bgX = startX - 6;
                float bgY = lineY - 6;
                float bgWidth = textWidth + 12;
                float bgHeight = font.f_92714_ + 12;

                bounds[i][0] = bgX;
                bounds[i][1] = bgY;
                bounds[i][2] = bgWidth;
                bounds[i][3] = bgHeight;

                int bgColor = completed ? COLOR_COMPLETED_BG : COLOR_INCOMPLETE_BG;

                // The pose does not change inside the loop, so every row is transformed by the
                // same matrix.
                Matrix4f matrix = poseStack.m_85850_().m_252922_();
                VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_286086_());
                drawBackground(matrix, consumer, bgX, bgY, bgWidth, bgHeight, bgColor);
            }

            // 提交背景
            bufferSource.m_109911_();

            // 第二步：渲染边框
            bufferSource = mc.m_91269_().m_110104_();
            // Second pass: four 1.5-unit strips run along the inner edges of each stored box (top,
            // bottom, left, right). For example, box (22.57, 5.57, 112, 21) gives a top strip from
            // y 5.57 to 7.07 and a right strip from x 133.07 to 134.57.
            float borderThickness = 1.5f;
            for (int i = 0; i < taskInfo.length; i++) {
                float bgX = bounds[i][0];
                float bgY = bounds[i][1];
                float bgWidth = bounds[i][2];
                float bgHeight = bounds[i][3];

                Matrix4f matrix = poseStack.m_85850_().m_252922_();
                VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_286086_());
                drawRect(matrix, consumer, bgX, bgY, bgX + bgWidth, bgY + borderThickness, COLOR_BORDER);
                drawRect(matrix, consumer, bgX, bgY + bgHeight - borderThickness, bgX + bgWidth, bgY + bgHeight, COLOR_BORDER);
                drawRect(matrix, consumer, bgX, bgY, bgX + borderThickness, bgY + bgHeight, COLOR_BORDER);
                drawRect(matrix, consumer, bgX + bgWidth - borderThickness, bgY, bgX + bgWidth, bgY + bgHeight, COLOR_BORDER);
            }

            // Submitting borders before the text pass starts keeps the layer order: backgrounds,
            // then borders, then text.
            bufferSource.m_109911_();

            // 第三步：渲染文字
            bufferSource = mc.m_91269_().m_110104_();

            for (int i = 0; i < taskInfo.length; i++) {
                Object[] info = (Object[]) taskInfo[i];
                String conditionKey = (String) info[0];
                String rewardKey = (String) info[1];
                boolean completed = (Boolean) info[2];
                String progress = (String) info[3];
                new ItemStack((Item) info[4]);

                Component conditionComp = Component.m_237115_(conditionKey);
                Component rewardComp = Component.m_237115_(rewardKey);

                String conditionName = conditionComp.getString();
                String rewardName = rewardComp.getString();

                // 计算y位置（与背景一致）
                float lineY = startY + i * LINE_SPACING;
                float lineX = startX;

                // Completed rows use light green for the whole line. Incomplete rows draw each
                // piece in white, and the reward piece's literal 0xFFFFFF equals
                // COLOR_INCOMPLETE_TEXT, so the whole incomplete row is white.
                int textColor = completed ? COLOR_COMPLETED_TEXT : COLOR_INCOMPLETE_TEXT;

                Matrix4f matrix = poseStack.m_85850_().m_252922_();

                // 已完成：渲染整行文字（单行格式）
                if (completed) {
                    String text = String.format("✔ %s → %s", conditionName, rewardName);
                    // No drop shadow is drawn. SEE_THROUGH mode with the fixed 0xF000F0 light
                    // keeps the text bright whatever the world light at the panel.
                    font.m_271703_(text, lineX, lineY, textColor,
                        false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                } else {
                    // 未完成：分段渲染文字
                    // 进度指示器
                    String progressStr = progress;
                    font.m_271703_(progressStr, lineX, lineY, textColor,
                        false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    // Each piece moves lineX forward by its measured width, so the next piece
                    // starts where the previous one ended. Together they span the width measured
                    // in the first pass and stay inside the box.
                    lineX += font.m_92895_(progressStr);
                    // 分隔符
                    String separator = " • ";
                    font.m_271703_(separator, lineX, lineY, textColor,
                        false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    lineX += font.m_92895_(separator);
                    // 条件名称
                    String condPart = conditionName + " → ";
                    font.m_271703_(condPart, lineX, lineY, textColor,
                        false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    lineX += font.m_92895_(condPart);
                    // 物品名称（白色）
                    font.m_271703_(rewardName, lineX, lineY, 0xFFFFFF,
                        false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                }

            }

            // The text pass is submitted here, while depth testing is still off.
            bufferSource.m_109911_();

        } catch (Exception e) {
            // An exception is printed and swallowed rather than propagated out of the render
            // event. Any pass already submitted in this frame stays drawn.
            e.printStackTrace();
        } finally {
            // These reset calls run on every path after the push. Depth testing ends enabled and
            // blending disabled, whatever their state before the handler ran.
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
            poseStack.m_85849_();
        }
    }

    /**
     * 使用VertexConsumer绘制背景
     */
    private static void drawBackground(Matrix4f matrix, VertexConsumer consumer, float x, float y, float width, float height, int color) {
        // The ARGB int is split into 0–1 floats. For example, 0xFF1A237E gives red 26/255 ≈ 0.10,
        // green 35/255 ≈ 0.14, blue 126/255 ≈ 0.49 and alpha 1.0.
        float red = ((color >> 16) & 0xFF) / 255.0f;
        float green = ((color >> 8) & 0xFF) / 255.0f;
        float blue = (color & 0xFF) / 255.0f;
        float alpha = ((color >> 24) & 0xFF) / 255.0f;

        // Four vertices at z 0, in the order (x, y+h), (x+w, y+h), (x+w, y), (x, y), are
        // transformed by matrix and form one quad.
        consumer.m_252986_(matrix, x, y + height, 0).m_85950_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x + width, y + height, 0).m_85950_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x + width, y, 0).m_85950_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x, y, 0).m_85950_(red, green, blue, alpha).m_5752_();
    }

    /**
     * 绘制矩形
     */
    private static void drawRect(Matrix4f matrix, VertexConsumer consumer, float x1, float y1, float x2, float y2, int color) {
        // Same colour split and vertex order as drawBackground, but this method takes opposite
        // corners instead of origin plus size. For example, the top border of box (22.57, 5.57,
        // 112, 21) spans x 22.57 to 134.57 and y 5.57 to 7.07.
        float red = ((color >> 16) & 0xFF) / 255.0f;
        float green = ((color >> 8) & 0xFF) / 255.0f;
        float blue = (color & 0xFF) / 255.0f;
        float alpha = ((color >> 24) & 0xFF) / 255.0f;

        consumer.m_252986_(matrix, x1, y2, 0).m_85950_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x2, y2, 0).m_85950_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x2, y1, 0).m_85950_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x1, y1, 0).m_85950_(red, green, blue, alpha).m_5752_();
    }

}
