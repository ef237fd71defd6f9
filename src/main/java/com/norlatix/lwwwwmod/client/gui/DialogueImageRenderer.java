/*
 * Keeps an ordered list of dialogue images above the dialogue box, each with its own appear,
 * disappear and scroll state. updateImages matches the list against new DialogueImageData entries
 * by path. Paths that are new get an image, which may take its scroll state from an image with the
 * same position and render size. Paths that are gone start their disappear animation, and paths
 * still present are revived or replay their entry. tick advances every image and drops those that
 * report shouldRemove, render draws them in list order, and handleMouseScroll offers the wheel to
 * the topmost image first.
 */
package com.norlatix.lwwwwmod.client.gui;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.dialogue.DialogueImageData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import org.joml.Matrix4f;

/**
 * 对话图片渲染器 - 负责渲染对话框上方的图片
 * 支持超出对话框时的鼠标滚轮滚动
 * 支持 HD 模式（_hd 图片按设定尺寸显示，普通图片保持原尺寸）
 * 支持图片重新播放入场动画
 */
public class DialogueImageRenderer {
    private static final int TARGET_DISPLAY_SIZE = 200;

    /**
     * 活跃图片数据
     */
    private static class ActiveImage {
        /**
         * updateImages matches images to incoming data by exact, case-sensitive equality on this
         * string, and it also decides whether the image is HD.
         */
        final String path;              // 图片路径（唯一标识）
        String position;                // 位置：left, center, right
        float x, y;                     // 当前坐标
        float targetX, targetY;         // 目标坐标
        float startX, startY;           // 起始坐标（用于动画）
        float alpha = 1.0f;             // 透明度
        /**
         * width and height form the 200 by 200 display box and are never reassigned in this class,
         * so layout, mouse hit-testing and the scroll window all use this box, while renderWidth
         * and renderHeight describe the picture actually drawn.
         */
        int width = 200;                // 宽度
        int height = 200;               // 高度
        /**
         * Holds the texture's pixel size or the fallback chosen by loadTexture; only non-HD images
         * draw at this size.
         */
        private int originalWidth = 0;          // 原始图片宽度
        private int originalHeight = 0;         // 原始图片高度
        private int renderWidth = 0;            // 实际渲染宽度（HD 图片为 width x height，普通图片为原尺寸）
        private int renderHeight = 0;           // 实际渲染高度

        // 滚动动画相关
        private float scrollOffset = 0.0f;        // 当前滚动偏移
        /**
         * Only the wheel changes targetScrollOffset; tick then eases scrollOffset toward it, so
         * the drawn offset follows smoothly.
         */
        private float targetScrollOffset = 0.0f;  // 目标滚动偏移（用于平滑过渡）
        /**
         * One wheel notch (delta 1.0) moves the target by 20 pixels.
         */
        private static final float SCROLL_SPEED = 20.0f; // 滚动速度（像素/滚轮刻度）

        private ResourceLocation textureLocation;
        private boolean textureError = false;
        /**
         * True when the lower-cased path contains "_hd" anywhere, e.g. "portrait_HD.png"; it
         * selects both the render size and the texture filter in render.
         */
        private final boolean isHdTexture;  // 是否是 HD 模式

        // 动画
        String appearType = null;
        String disappearType = null;
        int animationTimer = 0;
        /**
         * Shared by appear and disappear, so every animation lasts this many tick calls, and both
         * reuse animationTimer.
         */
        int maxAnimationTime = 20;      // 动画帧数
        boolean isDisappearing = false;
        boolean isAppearing = false;    // 是否正在入场动画
        /**
         * Once set, shouldRemove returns true whatever the alpha, so the manager's tick or the
         * removeIf at the end of updateImages drops the image; updateImages clears it again when
         * the path comes back.
         */
        private boolean immediateRemove = false;  // 标记是否应立即移除（无动画或已播放完消失动画）

        /**
         * Screen size is captured once here, and setTargetPosition and the off-screen start and
         * exit points all use these stored values.
         */
        final int screenWidth;
        final int screenHeight;

        /**
         * The call order below is required: computeRenderSize reads the original size set by
         * loadTexture, and setInitialPositionForAppear reads the targets set by setTargetPosition.
         * An empty appear string counts as no animation, so the "" default from updateImages shows
         * the image at its target at once with alpha 1.
         */
        ActiveImage(String path, String position, String appear, String disappear) {
            this.path = path;
            this.position = position != null ? position : "center";
            this.appearType = appear;
            this.disappearType = disappear;

            // 获取屏幕尺寸
            this.screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
            this.screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

            // 检查是否是 HD 模式
            this.isHdTexture = path != null && path.toLowerCase().contains("_hd");

            // 先加载纹理并获取原始尺寸
            loadTexture();

            // 根据图片类型设置渲染尺寸
            computeRenderSize();

            // 设置目标位置
            setTargetPosition();

            // 判断是否有入场动画
            boolean hasAppear = appearType != null && !appearType.isEmpty();

            // Any non-empty appear string sets isAppearing, even an unknown one; an unknown type
            // is placed at its target with alpha 1 and simply waits out maxAnimationTime ticks.
            if (hasAppear) {
                // 有动画：从初始位置开始
                this.isAppearing = true;
                this.animationTimer = 0;
                setInitialPositionForAppear();
                LwwwwMod.LOGGER.debug("图片开始出现动画: {} 类型: {}", path, appearType);
            } else {
                // 无动画：直接显示
                this.x = targetX;
                this.y = targetY;
                this.alpha = 1.0f;
                this.isAppearing = false;
            }
        }

        /**
         * 创建新的 ActiveImage 并继承旧值
         */
        private ActiveImage(ActiveImage source, String path, String position, String appear, String disappear) {
            // 调用主构造函数
            this(path, position, appear, disappear);

            // 如果提供了源实例且位置和尺寸相同，继承滚动状态
            if (source != null && source.position.equals(position != null ? position : "center")
                    && source.renderWidth == this.renderWidth && source.renderHeight == this.renderHeight) {
                // The full constructor has already run, so the texture is loaded and the render
                // size computed before this comparison; only the two scroll fields are copied, and
                // the position test defaults a null position to "center" just as the main
                // constructor does.
                this.scrollOffset = source.scrollOffset;
                this.targetScrollOffset = source.targetScrollOffset;
                LwwwwMod.LOGGER.debug("继承滚动偏移: path={}, scrollOffset={}", path, scrollOffset);
            }
        }

        /**
         * 检查是否可以继承当前图片的滚动状态
         */
        public boolean canInheritScrollTo(ActiveImage newImage) {
            if (newImage == null) return false;
            // Positions are the stored, already defaulted strings compared case-sensitively, so
            // "Left" and "left" do not match; render sizes must match exactly in both dimensions.
            boolean samePosition = this.position.equals(newImage.position);
            boolean sameSize = this.renderWidth == newImage.renderWidth && this.renderHeight == newImage.renderHeight;
            return samePosition && sameSize;
        }

        /**
         * Every branch sets textureLocation, textureError and the original size: a null or empty
         * path falls back to 16 by 16, and a failed load or a missing size entry to 64 by 64. For
         * non-HD images these fallbacks then become the drawn size.
         */
        private void loadTexture() {
            if (path == null || path.isEmpty()) {
                textureError = true;
                textureLocation = MissingTextureAtlasSprite.m_118071_();
                originalWidth = 16;
                originalHeight = 16;
                return;
            }

            // 使用 DialogueImageManager 加载纹理
            ResourceLocation loadedTexture = DialogueImageManager.loadTextureWithSize(path);
            if (loadedTexture != null) {
                textureLocation = loadedTexture;
                textureError = false;
                // 获取原始图片尺寸
                int[] dimensions = DialogueImageManager.getTextureSize(path);
                if (dimensions != null) {
                    originalWidth = dimensions[0];
                    originalHeight = dimensions[1];
                } else {
                    originalWidth = 64;
                    originalHeight = 64;
                }
            } else {
                textureError = true;
                textureLocation = MissingTextureAtlasSprite.m_118071_();
                originalWidth = 64;
                originalHeight = 64;
                LwwwwMod.LOGGER.warn("Failed to load dialogue image: {}", path);
            }
        }

        /**
         * 计算渲染尺寸
         * HD 模式：使用设定的 width 和 height
         * 普通模式：使用图片实际像素尺寸（原尺寸显示）
         */
        private void computeRenderSize() {
            // An HD image is drawn at the 200 by 200 box size, so renderHeight equals height and
            // it can never count as large or scroll. A normal image keeps its pixel size; for
            // example, a 300 by 500 picture becomes large and scrollable.
            if (isHdTexture) {
                // HD 模式：使用设定的 width 和 height
                this.renderWidth = this.width;
                this.renderHeight = this.height;
            } else {
                // 普通图片：直接使用图片实际像素尺寸
                if (originalWidth > 0 && originalHeight > 0) {
                    this.renderWidth = originalWidth;
                    this.renderHeight = originalHeight;
                } else {
                    // 默认尺寸
                    this.renderWidth = this.width;
                    this.renderHeight = this.height;
                }
            }
        }

        /**
         * Targets come from the fixed box size, not the render size, using integer division. For a
         * 427 by 240 screen, the centre gives targetX 213 - 100 = 113 and targetY 120 - 100 = 20,
         * left gives x 20, and right gives 427 - 200 - 20 = 207. Any other value,
         * case-insensitive, is centred.
         */
        private void setTargetPosition() {
            if (position == null || position.isEmpty()) {
                // 默认居中
                targetX = screenWidth / 2 - width / 2;
                targetY = screenHeight / 2 - height / 2;
                return;
            }

            switch (position.toLowerCase()) {
                case "left":
                    targetX = 20;  // 左侧偏移
                    targetY = screenHeight / 2 - height / 2;
                    break;
                case "right":
                    targetX = screenWidth - width - 20;  // 右侧偏移
                    targetY = screenHeight / 2 - height / 2;
                    break;
                case "center":
                default:
                    targetX = screenWidth / 2 - width / 2;
                    targetY = screenHeight / 2 - height / 2;
                    break;
            }
        }

        /**
         * 设置入场动画的初始位置
         */
        private void setInitialPositionForAppear() {
            if (appearType == null) return;

            // Each directional start lies 100 pixels past the box's far edge off-screen, e.g.
            // from_top starts at y = -200 - 100 = -300. startX and startY record that point for
            // tick, and only fade_in starts transparent.
            switch (appearType.toLowerCase()) {
                case "from_top":
                    x = targetX;
                    y = -height - 100;
                    startX = x;
                    startY = y;
                    alpha = 1.0f;
                    break;
                case "from_bottom":
                    x = targetX;
                    y = screenHeight + height + 100;
                    startX = x;
                    startY = y;
                    alpha = 1.0f;
                    break;
                case "from_left":
                    x = -width - 100;
                    y = targetY;
                    startX = x;
                    startY = y;
                    alpha = 1.0f;
                    break;
                case "from_right":
                    x = screenWidth + width + 100;
                    y = targetY;
                    startX = x;
                    startY = y;
                    alpha = 1.0f;
                    break;
                case "fade_in":
                    x = targetX;
                    y = targetY;
                    startX = x;
                    startY = y;
                    alpha = 0.0f;
                    break;
                default:
                    // 默认不移动，直接显示
                    x = targetX;
                    y = targetY;
                    startX = x;
                    startY = y;
                    alpha = 1.0f;
                    break;
            }
        }

        /**
         * 开始消失动画
         * @param type 消失动画类型，如果为空/null则不播放动画直接消失
         */
        public void startDisappear(String type) {
            boolean hasDisappear = type != null && !type.isEmpty();

            // 设置 isAppearing = false，防止入场动画继续运行
            isAppearing = false;

            if (!hasDisappear) {
                // 没有消失动画，直接标记为立即移除
                alpha = 0.0f;  // 立即不可见
                isDisappearing = false;
                immediateRemove = true;  // 标记立即移除
                LwwwwMod.LOGGER.debug("图片直接消失（无消失动画）: {}", path);
                return;
            }

            // 有消失动画：播放动画后才结束
            this.disappearType = type;
            this.isDisappearing = true;
            this.animationTimer = 0;
            this.immediateRemove = false;  // 取消立即移除标记

            // 记录起始位置
            startX = x;
            startY = y;

            // 设置目标位置（飞出屏幕）
            switch (type.toLowerCase()) {
                case "to_top":
                    targetX = x;
                    targetY = -height - 500;
                    break;
                case "to_bottom":
                    targetX = x;
                    targetY = screenHeight + height + 500;
                    break;
                case "to_left":
                    targetX = -width - 500;
                    targetY = y;
                    break;
                case "to_right":
                    targetX = screenWidth + width + 500;
                    targetY = y;
                    break;
                case "fade_out":
                    targetX = x;
                    targetY = y;
                    break;
                default:
                    // 未知类型，直接消失
                    alpha = 0.0f;
                    isDisappearing = false;
                    immediateRemove = true;
                    break;
            }
            LwwwwMod.LOGGER.debug("图片开始消失动画: {} 类型: {}", path, type);
        }

        /**
         * 处理鼠标滚轮事件
         * @param delta 滚动量（正数向上，负数向下）
         * @param mouseX 鼠标X坐标
         * @param mouseY 鼠标Y坐标
         * @return 如果滚动被处理返回 true
         */
        public boolean handleMouseScroll(double delta, double mouseX, double mouseY) {
            // 检查图片是否超出显示区域
            if (!isLargeImage()) {
                return false;
            }

            // 检查鼠标是否在图片区域内
            if (!isMouseOver(mouseX, mouseY)) {
                return false;
            }

            // 根据滚轮方向设置目标滚动偏移
            // 滚轮向上（正数）向上滚动，滚轮向下（负数）向下滚动
            float scrollAmount = (float) -delta * SCROLL_SPEED;
            // A positive delta (wheel up) lowers the target. With renderHeight 500 and box height
            // 200 the target stays within 0..300, so one notch down from 0 gives 20 and fifteen
            // notches reach the bottom.
            targetScrollOffset += scrollAmount;

            // 限制滚动范围
            float maxScroll = Math.max(0, renderHeight - height);
            targetScrollOffset = Mth.m_14036_(targetScrollOffset, 0, maxScroll);

            return true;
        }

        /**
         * 检查当前图片是否是大图（超出显示区域）
         */
        public boolean isLargeImage() {
            // Only height matters: a picture wider than the box but not taller is centred and
            // overflows sideways rather than scrolling.
            return renderHeight > height;
        }

        /**
         * 检查鼠标是否在图片区域内
         */
        public boolean isMouseOver(double mouseX, double mouseY) {
            // The test uses the box at the current, possibly animating x and y with the 200 by 200
            // size and inclusive edges, not the bounds of the drawn picture.
            return mouseX >= x && mouseX <= x + width &&
                    mouseY >= y && mouseY <= y + height;
        }

        /**
         * 更新图片状态（动画）
         */
        public void tick() {
            // 更新滚动动画（平滑过渡到目标滚动偏移）
            if (Math.abs(scrollOffset - targetScrollOffset) > 0.5f) {
                // Closes 20% of the remaining gap each tick and snaps once within half a pixel;
                // going from 0 toward 20 gives 4, 7.2, 9.76 and so on.
                scrollOffset += (targetScrollOffset - scrollOffset) * 0.2f;
            } else {
                scrollOffset = targetScrollOffset;
            }

            if (isAppearing) {
                animationTimer++;
                // progress is timer / maxAnimationTime capped at 1, so with 20 ticks, tick 5 gives
                // 0.25 (fade_in alpha 0.25) and tick 20 completes the entry.
                float progress = Math.min(1.0f, (float) animationTimer / maxAnimationTime);

                if (appearType != null) {
                    switch (appearType.toLowerCase()) {
                        case "from_top":
                        case "from_bottom":
                            // Vertical entries change only y, from startY toward targetY by
                            // progress; x already sits at targetX from
                            // setInitialPositionForAppear.
                            y = Mth.m_14179_(progress, startY, targetY);
                            break;
                        case "from_left":
                        case "from_right":
                            x = Mth.m_14179_(progress, startX, targetX);
                            break;
                        case "fade_in":
                            alpha = progress;
                            break;
                    }
                }

                // Setting the exact target and alpha 1 on the last tick leaves the image fully
                // shown at rest whatever the entry type.
                if (animationTimer >= maxAnimationTime) {
                    // 入场动画完成
                    x = targetX;
                    y = targetY;
                    alpha = 1.0f;
                    isAppearing = false;
                }
            }

            if (isDisappearing) {
                animationTimer++;
                float progress = Math.min(1.0f, (float) animationTimer / maxAnimationTime);

                if (disappearType != null) {
                    switch (disappearType.toLowerCase()) {
                        case "to_top":
                        case "to_bottom":
                        case "to_left":
                        case "to_right":
                            // Directional exits update both axes; the unchanged axis has equal
                            // start and target values, so it stays put.
                            x = Mth.m_14179_(progress, startX, targetX);
                            y = Mth.m_14179_(progress, startY, targetY);
                            break;
                        case "fade_out":
                            alpha = 1.0f - progress;
                            break;
                    }
                }

                // After the last tick alpha is 0 and immediateRemove is set, so the manager's tick
                // loop drops the image right after this call returns.
                if (animationTimer >= maxAnimationTime) {
                    // 消失动画完成
                    alpha = 0.0f;
                    isDisappearing = false;
                    immediateRemove = true;  // 播放完消失动画后，应移除
                }
            }
        }

        /**
         * 是否应该被移除
         * 条件：
         * 1. 不可见（alpha <= 0.01f）
         * 2. 没有活动动画（isAppearing, isDisappearing 都为 false）
         * 3. 或者是立即移除标记（无消失动画，或消失动画已播放完）
         */
        public boolean shouldRemove() {
            // 如果是立即移除标记，直接返回 true
            if (immediateRemove) {
                // The alpha test also catches an image left transparent with no animation running.
                // A fade_in at timer 0 has alpha 0 but is still appearing, so it is kept.
                return true;
            }

            // 不可见且没有活动动画
            return !isAppearing && !isDisappearing && alpha <= 0.01f;
        }

        /**
         * 渲染图片
         * 普通图片：直接显示原图大小，不拉伸
         * HD 图片：按设定的 width x height 显示
         * 大图时支持滚动裁剪
         */
        public void render(GuiGraphics guiGraphics) {
            if (alpha <= 0.01f) {
                return;
            }

            if (textureLocation == null) {
                return;
            }

            if (renderWidth <= 0 || renderHeight <= 0) {
                return;
            }

            // 计算渲染位置
            int renderX, renderY;

            // Large images are centred horizontally and shifted up by the scroll. For example,
            // with y 20, offset 300 and renderHeight 500 the picture spans -280 to 220, so the box
            // from 20 to 220 shows its bottom 200 rows.
            if (isLargeImage()) {
                // 大图：顶部对齐，支持滚动
                int offsetX = (width - renderWidth) / 2;
                renderX = (int) x + offsetX;
                // 使用平滑动画后的 scrollOffset 来计算渲染位置
                // 确保滚动偏移不会超出有效范围
                float clampedOffset = Mth.m_14036_(scrollOffset, 0, renderHeight - height);
                renderY = (int) y - (int) clampedOffset;
            } else {
                // 普通图片：居中
                int offsetX = (width - renderWidth) / 2;
                int offsetY = (height - renderHeight) / 2;
                renderX = (int) x + offsetX;
                renderY = (int) y + offsetY;
            }

            // 平移到 Z 轴上方 50 单位，确保在对话框之上
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, 50.0f);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderTexture(0, textureLocation);
            RenderSystem.bindTexture(RenderSystem.getShaderTexture(0));

            // 设置纹理过滤（GL_TEXTURE_2D 的 MIN/MAG 过滤）：HD 图片线性过滤，普通图片最近邻以保持像素感
            RenderSystem.texParameter(3553, 10241, isHdTexture ? 9729 : 9728);
            RenderSystem.texParameter(3553, 10240, isHdTexture ? 9729 : 9728);

            Tesselator tessellator = Tesselator.m_85913_();
            BufferBuilder buffer = tessellator.m_85915_();

            RenderSystem.setShader(GameRenderer::m_172820_);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

            // 顶点颜色：纹理加载失败时偏红显示，alpha 控制透明度
            float r = textureError ? 1.0f : 1.0f;
            float g = textureError ? 0.5f : 1.0f;
            float b = textureError ? 0.5f : 1.0f;
            float a = alpha;

            Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
            // The quad runs bottom-left, bottom-right, top-right, top-left with texture
            // coordinates 0 to 1, so the whole texture is mapped onto renderWidth by renderHeight
            // at the transformed position.
            buffer.m_252986_(matrix, renderX, renderY + renderHeight, 0).m_7421_(0, 1).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(matrix, renderX + renderWidth, renderY + renderHeight, 0).m_7421_(1, 1).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(matrix, renderX + renderWidth, renderY, 0).m_7421_(1, 0).m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(matrix, renderX, renderY, 0).m_7421_(0, 0).m_85950_(r, g, b, a).m_5752_();

            // For large images only, the calls before and after the upload bracket it with the box
            // rectangle x..x+width by y..y+height, which gives the crop that scrolling relies on.
            if (isLargeImage()) {
                guiGraphics.m_280588_((int) x, (int) y, (int) x + width, (int) y + height);
            }
            BufferUploader.m_231202_(buffer.m_231175_());
            if (isLargeImage()) {
                guiGraphics.m_280618_();
            }

            guiGraphics.m_280168_().m_85849_();
        }

        // 获取当前滚动偏移（供外部查询）
        public float getScrollOffset() {
            return scrollOffset;
        }

        public float getTargetScrollOffset() {
            return targetScrollOffset;
        }

        // 获取渲染尺寸（供外部查询）
        public int getRenderWidth() {
            return renderWidth;
        }

        public int getRenderHeight() {
            return renderHeight;
        }

        // 获取位置（供外部查询）
        public String getPosition() {
            return position;
        }
    }

    /**
     * List order is both draw order and scroll priority: render walks it forward, so later images
     * are drawn over earlier ones, and handleMouseScroll walks it backward. updateImages appends
     * new images at the end.
     */
    private final List<ActiveImage> currentImages = new ArrayList<>();

    /**
     * 更新图片列表
     * - 新图片：出现 + 显示
     * - 已存在图片：继续显示
     * - 不再需要：消失
     * - 相同图片被重新播放（之前消失了）：重新播放入场动画
     * - 继承旧图片的滚动状态到新图片（如果位置和尺寸相同）
     */
    public void updateImages(List<DialogueImageData> newImages) {
        // An empty or null list starts each image's own disappear. Images without a disappear type
        // are only flagged here and leave on the next tick, because this branch returns before the
        // removeIf at the end.
        if (newImages == null || newImages.isEmpty()) {
            // 清除所有图片（触发消失动画，根据各自的 disappear 字段决定动画类型）
            for (ActiveImage img : currentImages) {
                if (!img.isDisappearing) {
                    String disappearType = img.disappearType;
                    img.startDisappear(disappearType);
                }
            }
            return;
        }

        // 获取新图片列表路径
        List<String> newPaths = new ArrayList<>();
        // 保存新的消失类型
        Map<String, String> newImageDisappearTypes = new HashMap<>();
        // 保存新的出现类型
        Map<String, String> newImageAppearTypes = new HashMap<>();
        // 保存新的位置
        Map<String, String> newImagePositions = new HashMap<>();
        // newPaths decides which current images must leave; entries with a null or empty path are
        // ignored in this loop and in both later loops over newImages.
        for (DialogueImageData imgData : newImages) {
            if (imgData != null && imgData.getPath() != null && !imgData.getPath().isEmpty()) {
                newPaths.add(imgData.getPath());
                if (imgData.getDisappear() != null) {
                    newImageDisappearTypes.put(imgData.getPath(), imgData.getDisappear());
                }
                if (imgData.getAppear() != null) {
                    newImageAppearTypes.put(imgData.getPath(), imgData.getAppear());
                }
                if (imgData.getPosition() != null) {
                    newImagePositions.put(imgData.getPath(), imgData.getPosition());
                }
            }
        }

        // 处理新图片：添加新图片（如果不存在）
        List<DialogueImageData> imagesToAdd = new ArrayList<>();
        // Existence is checked against currentImages, including images already disappearing, so a
        // path that is leaving is revived in the later loop instead of being created again.
        for (DialogueImageData imgData : newImages) {
            if (imgData == null || imgData.getPath() == null || imgData.getPath().isEmpty()) {
                continue;
            }

            // 检查图片是否已存在
            boolean exists = false;
            for (ActiveImage img : currentImages) {
                if (img.path.equals(imgData.getPath())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                imagesToAdd.add(imgData);
            }
        }

        // 添加新图片（并继承滚动状态）
        for (DialogueImageData imgData : imagesToAdd) {
            // 准备新图片的属性
            String newPosition = imgData.getPosition() != null ? imgData.getPosition() : "center";
            String newAppear = imgData.getAppear() != null ? imgData.getAppear() : "";
            String newDisappear = imgData.getDisappear() != null ? imgData.getDisappear() : "";

            // 查找可以继承滚动状态的现有图片
            ActiveImage sourceForInherit = null;

            // 创建临时 ActiveImage 以便比较尺寸（尺寸只与图片本身有关）
            ActiveImage tempImg = new ActiveImage(imgData.getPath(), newPosition, newAppear, newDisappear);

            // 比较尺寸和位置
            for (ActiveImage img : currentImages) {
                if (img.canInheritScrollTo(tempImg)) {
                    sourceForInherit = img;
                    LwwwwMod.LOGGER.debug("找到可继承滚动状态的图片: {} -> {}", img.path, imgData.getPath());
                    break;
                }
            }

            // 使用带继承功能的构造函数
            ActiveImage newImg;
            if (sourceForInherit != null) {
                newImg = new ActiveImage(sourceForInherit, imgData.getPath(), newPosition, newAppear, newDisappear);
                LwwwwMod.LOGGER.debug("创建新图片并继承滚动偏移: path={}, scrollOffset={}",
                    imgData.getPath(), newImg.getScrollOffset());
            } else {
                newImg = new ActiveImage(imgData.getPath(), newPosition, newAppear, newDisappear);
            }
            currentImages.add(newImg);
        }

        // 处理消失：不在新列表中的图片（使用各自的 disappear 字段）
        for (ActiveImage img : currentImages) {
            // Images just appended are in newPaths, so only images missing from the new list start
            // leaving, and images already disappearing keep their running animation.
            if (!newPaths.contains(img.path) && !img.isDisappearing) {
                // 使用图片自己的 disappear 字段，如果没有则直接消失
                String disappearType = img.disappearType;
                img.startDisappear(disappearType);
            }
        }

        // 处理已存在的图片 + 重新播放入场动画 + 更新消失类型 + 更新出现类型 + 更新位置
        for (DialogueImageData imgData : newImages) {
            if (imgData == null || imgData.getPath() == null || imgData.getPath().isEmpty()) {
                continue;
            }

            for (ActiveImage img : currentImages) {
                if (img.path.equals(imgData.getPath())) {
                    // 始终更新 disappearType（用于后续消失时使用）
                    if (imgData.getDisappear() != null && !imgData.getDisappear().isBlank()) {
                        img.disappearType = imgData.getDisappear();
                    }

                    // 取消立即移除标记（因为图片又出现了）
                    img.immediateRemove = false;

                    // A leaving image turns back into an entering one. Its targets are recomputed
                    // because startDisappear replaced them with off-screen points. A null appear
                    // becomes "", which places it at its target with alpha 1 for a motionless
                    // entry of maxAnimationTime ticks. An image flagged for removal without an
                    // animation is not disappearing, so it takes the next branch and is shown
                    // again with alpha 1.
                    if (img.isDisappearing) {
                        // 重新显示正在消失的图片
                        img.isDisappearing = false;
                        img.isAppearing = true;
                        img.animationTimer = 0;

                        // 更新位置（如果提供了新位置）
                        if (imgData.getPosition() != null) {
                            img.position = imgData.getPosition();
                        }
                        // 消失动画改写了目标坐标，需重新计算
                        img.setTargetPosition();

                        // 更新 appearType 用于动画方向
                        img.appearType = imgData.getAppear() != null ? imgData.getAppear() : "";

                        // 重新设置初始位置，让动画行为与初始出现一致
                        img.setInitialPositionForAppear();
                    } else if (!img.isAppearing && !img.isDisappearing) {
                        // 图片已经完全显示：检查是否需要重新播放入场动画
                        img.alpha = 1.0f;
                        // 更新位置（如果位置发生了改变）
                        if (imgData.getPosition() != null && !imgData.getPosition().equals(img.position)) {
                            // Only a changed position recomputes the target here; images still
                            // entering skip this branch entirely and keep their running animation.
                            img.position = imgData.getPosition();
                            img.setTargetPosition();
                        }

                        // 检查是否有入场动画指令
                        String newAppear = imgData.getAppear();
                        // A non-blank appear replays the entry from that type's off-screen start,
                        // even for an image already shown. A newly added image with no appear also
                        // reaches this branch but does not replay.
                        if (newAppear != null && !newAppear.isBlank()) {
                            // 重新播放入场动画
                            img.appearType = newAppear;
                            img.isAppearing = true;
                            img.animationTimer = 0;
                            img.immediateRemove = false;  // 取消立即移除

                            // 重新设置初始位置，让动画行为与初始出现一致
                            img.setInitialPositionForAppear();

                            LwwwwMod.LOGGER.debug("图片重新播放入场动画: {} 类型: {}", img.path, newAppear);
                        }
                    }
                    // Only the first current image with this path is updated.
                    break;
                }
            }
        }

        // 清理应移除的图片
        currentImages.removeIf(ActiveImage::shouldRemove);
    }

    /**
     * 处理鼠标滚轮事件
     * @param delta 滚动量（正数向上，负数向下）
     * @param mouseX 鼠标X坐标
     * @param mouseY 鼠标Y坐标
     * @return 如果滚动被处理返回 true
     */
    public boolean handleMouseScroll(double delta, double mouseX, double mouseY) {
        // 从后向前遍历（最后添加的图片在最上层）
        for (int i = currentImages.size() - 1; i >= 0; i--) {
            // The topmost large image under the mouse takes the wheel and images below it get
            // nothing; false tells the caller that no image used the event.
            if (currentImages.get(i).handleMouseScroll(delta, mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 每帧更新
     */
    public void tick() {
        // Removing through the iterator drops images that finished disappearing, or were flagged
        // with no disappear type, in the same pass that ticks them.
        Iterator<ActiveImage> iterator = currentImages.iterator();
        while (iterator.hasNext()) {
            ActiveImage img = iterator.next();
            img.tick();
            if (img.shouldRemove()) {
                iterator.remove();
            }
        }
    }

    /**
     * 渲染所有图片
     */
    public void render(GuiGraphics guiGraphics) {
        for (ActiveImage img : currentImages) {
            img.render(guiGraphics);
        }
    }

    /**
     * 开始所有图片的消失动画
     * @return 是否有图片播放消失动画（用于判断是否需要延迟关闭对话框）
     */
    public boolean startAllDisappear() {
        // Returns true if any image is disappearing afterwards, counting ones that already were.
        // Images with no or an unknown disappear type are flagged for removal instead and do not
        // count, so false means nothing is left to animate.
        boolean animated = false;
        for (ActiveImage img : currentImages) {
            if (!img.isDisappearing) {
                img.startDisappear(img.disappearType);
            }
            // 检查是否有图片播放了消失动画
            if (img.isDisappearing) {
                animated = true;
            }
        }
        return animated;
    }

    /**
     * 清除所有图片
     */
    public void clear() {
        // Drops every image at once with no disappear animation, unlike startAllDisappear.
        currentImages.clear();
    }

    /**
     * 是否有图片正在显示
     */
    public boolean hasImages() {
        return !currentImages.isEmpty();
    }
}
