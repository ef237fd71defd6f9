/*
 * Renders a string as a floating particle that is tossed in a random horizontal direction, rises,
 * and falls under its own gravity, while it scales and fades over f_107225_ updates. m_5989_ moves
 * it with private velocity fields instead of the superclass motion, and writes currentScale and
 * f_107230_. m_5744_ reads these each frame to place, size and tint a dark offset copy and then
 * the colored text. Provider takes the string from TranslatedText.resolve and the color and scale
 * from the options.
 */
package com.norlatix.lwwwwmod.client.particle;

import com.norlatix.lwwwwmod.util.TranslatedText;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;

public class SimpleTextParticle extends Particle {
    private final String text;
    private final int textColor;
    private final float textScale;
    private final Font font;

    private double velX, velY, velZ;
    /**
     * Written by m_5989_ and read by m_5744_; it starts at 0, so nothing is drawn before the first
     * update.
     */
    private float currentScale;
    private final float initialScale;

    protected SimpleTextParticle(ClientLevel level, double x, double y, double z, String text, int color, float scale, double vx, double vy, double vz) {
        super(level, x, y, z);
        this.text = text;
        this.textColor = color;
        this.textScale = scale;
        this.font = Minecraft.m_91087_().f_91062_;

        // 设置初始位置（不使用Vec3，直接设置坐标）
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;

        // 完全自定义速度系统
        // 水平运动：随机方向，向各个方向散开
        double angle = this.f_107223_.m_188500_() * 2 * Math.PI; // 随机角度
        double horizontalSpeed = 0.03D + this.f_107223_.m_188500_() * 0.04D; // 水平速度
        // velX and velZ share one angle, so velX² + velZ² equals horizontalSpeed² whatever the
        // direction.
        this.velX = Math.cos(angle) * horizontalSpeed;
        this.velZ = Math.sin(angle) * horizontalSpeed;

        // 垂直运动：先向上飞一段再下落
        this.velY = 0.18D + this.f_107223_.m_188500_() * 0.12D; // 适中的上升高度

        // Gravity is subtracted from velY after each move. Example: velY 0.24 climbs for 14
        // updates, about 14 × 0.24 − 0.018 × 91 ≈ 1.72 blocks, before turning negative.
        this.f_107226_ = 0.018F; // 轻微重力

        // 设置碰撞箱为合适大小
        this.m_107250_(0.5F, 0.5F);

        // 生命周期
        this.f_107225_ = 16 + this.f_107223_.m_188503_(9);

        this.f_107219_ = false; // 不碰撞

        this.initialScale = scale;
        this.currentScale = 0.0F;
        this.f_107230_ = 0.0F; // 从全透明开始
    }

    @Override
    public void m_5989_() {
        // 保存当前位置用于插值
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // 应用速度（完全自定义）
        this.f_107212_ += this.velX;
        this.f_107213_ += this.velY;
        this.f_107214_ += this.velZ;

        // 应用重力
        this.velY -= this.f_107226_;

        // 轻微的阻力（水平方向逐渐减速）
        this.velX *= 0.995;
        this.velZ *= 0.995;

        // 计算生命周期进度
        float lifeProgress = (float) this.f_107224_ / this.f_107225_;

        // 更快的大小变化动画：前期快速膨胀，后期快速收缩
        if (lifeProgress < 0.08F) { // 0-8%：快速膨胀
            // Example: with f_107225_ 20, only progress 0 and 0.05 land here. Progress 0 gives 20%
            // of initialScale; 0.05 gives t 0.625, easeOut ≈ 0.859 and about 89%.
            float t = lifeProgress / 0.08F;
            float easeOut = 1.0F - (float) Math.pow(1.0F - t, 2.0F);
            this.currentScale = this.initialScale * (0.2F + 0.8F * easeOut); // 从20%到100%
        } else if (lifeProgress > 0.55F) { // 后期：快速收缩
            // Example: progress 0.95 gives shrinkT ≈ 0.889 and a scale of 1 − 0.8 = 20% of
            // initialScale.
            float shrinkT = (lifeProgress - 0.55F) / 0.45F;
            this.currentScale = this.initialScale * (1.0F - shrinkT * 0.9F); // 收缩到10%
        } else {
            this.currentScale = this.initialScale; // 稳定阶段
        }

        // 更快的透明度动画：快速显现，快速开始消散
        if (lifeProgress < 0.03F) { // 0-3%：快速显现
            // With f_107225_ 20, only the first update lands here, at alpha 0, and the next one
            // jumps straight to full alpha.
            this.f_107230_ = lifeProgress / 0.03F;
        } else if (lifeProgress > 0.5F) { // 较早开始消散
            // 使用加快的消散曲线
            float fadeT = (lifeProgress - 0.5F) / 0.5F;
            // Example: progress 0.95 gives fadeT 0.9 and alpha 1 − 0.9^1.4 ≈ 0.14.
            this.f_107230_ = 1.0F - (float) Math.pow(fadeT, 1.4F); // 加快消散
        } else {
            this.f_107230_ = 1.0F; // 稳定阶段
        }

        // 更新生命周期
        this.f_107224_++;
        // Counting after the curves means progress runs from 0 up to (f_107225_ − 1) / f_107225_,
        // so the shrink and fade curves end just short of their final values.
        if (this.f_107224_ >= this.f_107225_) {
            this.m_107274_();
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        // 跳过渲染如果完全透明或尺寸太小
        if (this.f_107230_ <= 0.01F) return;
        if (this.currentScale <= 0.01F) return;

        // 计算相对摄像机的渲染位置
        float x, y, z;

        // Position is blended between the previous and current points by partialTicks and taken
        // relative to the camera, which is where the pose stack is later translated.
        x = (float) (this.f_107209_ + (this.f_107212_ - this.f_107209_) * partialTicks - camera.m_90583_().f_82479_);
        y = (float) (this.f_107210_ + (this.f_107213_ - this.f_107210_) * partialTicks - camera.m_90583_().f_82480_);
        z = (float) (this.f_107211_ + (this.f_107214_ - this.f_107211_) * partialTicks - camera.m_90583_().f_82481_);

        // 计算文字居中偏移
        float textWidth = this.font.m_92895_(this.text);
        float xOffset = -textWidth / 2.0F;
        float yOffset = -this.font.f_92713_ / 2.0F;

        // 根据距离相机的远近计算缩放
        float distance = (float) Math.sqrt(x * x + y * y + z * z);
        // Nearer text is enlarged: distance 10 gives 1.05 and distance 2 gives 1.25, and at
        // distance 1 or less the value is capped at 1.5.
        float distanceScale = Math.min(1.5F, 1.0F + 0.5F / Math.max(0.5F, distance)); // 距离越远缩放越小
        // Example: currentScale 1 at distance 10 gives 1 × 1.05 × 0.025 = 0.02625.
        float finalScale = this.currentScale * distanceScale * 0.025F;

        // 计算动画颜色（恢复透明度）
        int alpha = Math.round(this.f_107230_ * 255.0F);
        // Any alpha byte in textColor is dropped and replaced by the animated alpha; alpha 0.5
        // rounds to 128, which is 0x80 in the top byte.
        int baseColor = this.textColor & 0xFFFFFF;
        int colorWithAlpha = (alpha << 24) | baseColor;

        // 禁用背面剔除以确保文字正面可见
        RenderSystem.disableCull();

        // 启用混合模式以支持透明度
        RenderSystem.enableBlend();
        // The disabled culling and the blending set here are set back by the disableBlend and
        // enableCull calls at the end of this method.
        RenderSystem.defaultBlendFunc();

        // 创建局部变换矩阵
        PoseStack poseStack = new PoseStack();
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);

        // 关键：让文字面向摄像机
        poseStack.m_252781_(camera.m_253121_());

        // ==================== 应用缩放并修正方向 ====================
        // 1. 翻转文字方向
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        // 2. 缩放文字
        poseStack.m_85841_(finalScale, finalScale, finalScale);
        // ==================== 缩放应用完毕 ====================

        // ==================== 渲染文字阴影 ====================
        // 渲染文字阴影（半透明黑色）
        MultiBufferSource.BufferSource shadowBufferSource = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
        // The shadow follows the same fade with a maximum of 180, and its 0.5 offset sits in the
        // same scaled, mirrored space as the text.
        int shadowAlpha = Math.round(this.f_107230_ * 180.0F); // 阴影稍微透明一点
        int shadowColor = (shadowAlpha << 24) | 0x000000; // 纯黑色阴影
        this.font.m_271703_(
                this.text,
                xOffset + 0.5f, // 阴影偏移
                yOffset + 0.5f, // 阴影偏移
                shadowColor,
                false, // 不使用阴影变体
                poseStack.m_85850_().m_252922_(),
                shadowBufferSource,
                Font.DisplayMode.NORMAL,
                0,
                LightTexture.f_109885_
        );
        // Each draw gets its own buffer source, closed by m_109911_ right after use, and the
        // shadow goes first so the colored text is drawn after it.
        shadowBufferSource.m_109911_();

        // ==================== 渲染文字本体 ====================
        MultiBufferSource.BufferSource textBufferSource = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
        this.font.m_271703_(
                this.text,
                xOffset,
                yOffset,
                colorWithAlpha,
                false, // 不使用阴影变体
                poseStack.m_85850_().m_252922_(),
                textBufferSource,
                Font.DisplayMode.NORMAL,
                0,
                LightTexture.f_109885_
        );
        textBufferSource.m_109911_();

        poseStack.m_85849_();

        // 恢复渲染状态
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107433_;
    }

    @Override
    protected int m_6355_(float partialTicks) {
        return LightTexture.f_109885_; // 满亮度
    }

    public static class Provider implements ParticleProvider<SimpleTextParticleOptions> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleTextParticleOptions options, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            // 创建新的粒子实例
            return new SimpleTextParticle(level, x, y, z, TranslatedText.resolve(options), options.getColor(), options.getScale(), vx, vy, vz);
        }
    }
}
