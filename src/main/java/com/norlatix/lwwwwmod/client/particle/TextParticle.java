/*
 * Client particle that draws its string as black-outlined text and moves it through three phases
 * tracked by phase and phaseTimer. In phases 0 and 1, m_5989_ positions the particle itself,
 * easing from one block below the spawn point up to it and then holding still. Only in phase 2
 * does it run the base tick, with a random outward velocity, and later lower alpha. m_5744_ reads
 * the same phase state each frame to choose scale and a tilt or roll, then draws 25 offset black
 * copies before one colored copy. The Provider builds each particle from TextParticleOptions, with
 * the string taken from TranslatedText.resolve.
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
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Quaternionf;

/**
 * 文本粒子（客户端渲染）
 *
 * 粒子参数:
 * - text: 要显示的文本（由 TextParticleOptions 解析得到）
 * - color: 文本颜色 (RGB int)
 * - scale: 缩放大小 (0.5-3.0)
 *
 * 动画流程：
 * 1. 快速飞入（0.5秒）- 从目标下方1格处减速飞到目标位置
 * 2. 悬浮等待 - 短暂停留
 * 3. 飞出 - 随机方向抛出并逐渐消失
 *
 * 特点：
 * - 每次生成都是独立的新粒子
 * - 黑色描边，确保任何颜色都清晰可见
 *
 * 结构体文件路径：com.norlatix.lwwwwmod.client.particle.TextParticle
 * */
public class TextParticle extends Particle {

    private final String text;
    private final int textColor;
    private final float textScale;
    /**
     * Taken once from the client instance at construction; used both to measure and to draw the
     * string.
     */
    private final Font font;

    // 动画阶段：0=飞入, 1=悬浮, 2=飞出
    private int phase = 0;
    /**
     * Ticks spent in the current phase; reset to 0 on every phase change and also read by m_5744_.
     */
    private int phaseTimer = 0;
    /**
     * Phase 0 actually takes FLY_IN_DURATION + 1 ticks: ticks with phaseTimer 0 to 9 interpolate,
     * and the tick that sees 10 switches to phase 1.
     */
    private static final int FLY_IN_DURATION = 10;   // 飞入阶段时长（ticks）
    private static final int HOVER_DURATION = 45;    // 悬浮阶段时长（ticks）

    // 起始位置和目标位置
    private double startX, startY, startZ;
    /**
     * Fixed at construction; the start differs from the target only on y, one block lower.
     */
    private double targetX, targetY, targetZ;

    // 飞出阶段的随机滚转角度
    private float dropRollAngle = 0.0f;
    /**
     * Ensures the roll is chosen once, at the switch to phase 2.
     */
    private boolean hasSetRoll = false;

    // 飞入过程中的倾斜角度（随机方向）
    private float flyInTiltAngle = 0.0f;

    // 当前缩放（飞入动画）
    private float currentScale = 0.0f;

    protected TextParticle(ClientLevel level, double x, double y, double z,
                           String text, int color, float scale,
                           double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z);
        this.text = text;
        this.textColor = color;
        this.textScale = scale;
        this.font = Minecraft.m_91087_().f_91062_;

        // 设置目标位置
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;

        // 起始位置：目标下方1格
        this.startX = x;
        this.startY = y - 1.0;
        this.startZ = z;

        // 设置初始位置
        this.f_107212_ = startX;
        this.f_107213_ = startY;
        this.f_107214_ = startZ;

        // 碰撞箱大小、寿命与物理
        this.m_107250_(0.5F, 0.5F);
        this.f_107225_ = 200; // 总寿命
        this.f_107219_ = true;

        // 重力
        this.f_107226_ = 1.0F;

        // 无初始速度，飞入阶段由插值控制
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;

        // 随机飞入倾斜方向
        this.flyInTiltAngle = (this.f_107223_.m_188499_() ? 1 : -1) * (10.0f);
    }

    @Override
    public void m_5989_() {
        // The previous position is saved before anything moves, so m_5744_ can interpolate from it
        // toward the position set below.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.phase == 0) {
            // === 阶段1：飞入（Ease Out Cubic 缓动 - 减速到达） ===
            float progress = (float) phaseTimer / FLY_IN_DURATION;

            // At progress 1 the particle snaps to the exact target and full textScale, so easing
            // rounding cannot leave it short.
            if (progress >= 1.0f) {
                // 飞入结束，到达目标位置
                this.phase = 1;
                this.phaseTimer = 0;
                this.f_107212_ = this.targetX;
                this.f_107213_ = this.targetY;
                this.f_107214_ = this.targetZ;
                this.currentScale = this.textScale;
                this.f_107215_ = 0;
                this.f_107216_ = 0;
                this.f_107217_ = 0;
            } else {
                // Ease Out Cubic: 1 - (1-t)^3
                // 开始较快，然后减速到达目标
                float easeOut = 1.0f - (float) Math.pow(1.0f - progress, 3.0);

                // 插值位置
                this.f_107212_ = this.startX + (this.targetX - this.startX) * easeOut;
                // Example: progress 0.5 gives easeOut 1 - 0.125 = 0.875, so y sits 0.125 below the
                // target.
                this.f_107213_ = this.startY + (this.targetY - this.startY) * easeOut;
                this.f_107214_ = this.startZ + (this.targetZ - this.startZ) * easeOut;

                // 缩放同样缓慢减速放大（先快后慢，与飞行进度同步）
                this.currentScale = this.textScale * easeOut;

                // Incremented after use, so this tick's position belongs to phaseTimer - 1, which
                // m_5744_ relies on.
                this.phaseTimer++;
            }

        } else if (this.phase == 1) {
            // === 阶段2：悬浮等待 ===
            this.f_107212_ = this.targetX;
            this.f_107213_ = this.targetY;
            this.f_107214_ = this.targetZ;
            this.currentScale = this.textScale;  // 悬浮阶段稳定在目标大小

            // 悬浮时静止
            this.f_107215_ = 0.0D;
            this.f_107216_ = 0.0D;
            this.f_107217_ = 0.0D;

            // The hold ends on the tick that brings phaseTimer to HOVER_DURATION, after 45 ticks
            // in this phase.
            this.phaseTimer++;

            // 检查是否应该进入飞出阶段
            if (this.phaseTimer >= HOVER_DURATION) {
                this.phase = 2;
                this.phaseTimer = 0;

                // 设置飞出速度（向随机方向，带一点向上的速度）
                this.f_107215_ = (this.f_107223_.m_188500_() - 0.5D) * 0.2D;
                // x and z speeds fall between -0.1 and 0.1; from here on only the base tick in
                // phase 2 changes motion.
                this.f_107216_ = 0.2D;  // 向上飞出
                this.f_107217_ = (this.f_107223_.m_188500_() - 0.5D) * 0.2D;

                // 飞出时设定随机滚转角度
                if (!this.hasSetRoll) {
                    // Roll lies between 0 and 360 degrees and stays fixed for the rest of the
                    // particle's life.
                    this.dropRollAngle = this.f_107223_.m_188501_() * 360.0f;
                    this.hasSetRoll = true;
                }
            }

        } else {
            // === 阶段3：飞出并消失 ===
            super.m_5989_();

            // 飞出 60 ticks 后在 30 ticks 内淡出
            if (this.phaseTimer > 60) {
                // Example: phaseTimer 75 gives (75 - 60) / 30 = 0.5, so alpha is 0.5; from 90 on
                // alpha is 0, and m_5744_ stops drawing.
                float fadeProgress = (float) (this.phaseTimer - 60) / 30.0f;
                this.f_107230_ = 1.0f - Math.min(1.0f, fadeProgress);
            }

            this.phaseTimer++;
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        // 计算插值后的位置
        float x = (float) (this.f_107209_ + (this.f_107212_ - this.f_107209_) * partialTicks - camera.m_90583_().f_82479_);
        // Each axis is interpolated between the previous and current tick with partialTicks, then
        // made relative to the camera position.
        float y = (float) (this.f_107210_ + (this.f_107213_ - this.f_107210_) * partialTicks - camera.m_90583_().f_82480_);
        float z = (float) (this.f_107211_ + (this.f_107214_ - this.f_107211_) * partialTicks - camera.m_90583_().f_82481_);

        int light = 15728880;

        // 计算倾斜角度（用于飞入阶段）
        float tiltAngle = 0.0f;

        // 计算当前阶段的缩放
        float renderScale;
        // Scale is worked out here from partialTicks, so growth is smooth between ticks; the -1
        // matches phaseTimer having been incremented after the tick's position was set. Example:
        // phaseTimer 5 and partialTicks 0.5 give progress 0.45 and easeOut ≈ 0.834.
        if (this.phase == 0) {
            // 飞入阶段：使用相同的缓动，与位置插值同步
            float progress = ((float) (phaseTimer - 1) + partialTicks) / FLY_IN_DURATION;
            // Clamping keeps progress within 0 to 1; phaseTimer 0 would otherwise give a negative
            // value.
            if (progress < 0) progress = 0;
            if (progress > 1) progress = 1;

            // Ease Out Cubic 缓动（与位置插值一致）
            float easeOut = 1.0f - (float) Math.pow(1.0f - progress, 3.0);

            // 缩放同步跟随位置移动（先快后慢，而不是线性）
            renderScale = this.textScale * easeOut;

            // 倾斜角度逻辑：
            // 前半段（progress 0-0.5）：角度从 0 逐渐增加到 flyInTiltAngle
            // 后半段（progress 0.5-1.0）：角度从 flyInTiltAngle 越过 0 往反方向回弹再回正
            if (progress <= 0.5f) {
                // 前50%：角度从0到最大（同方向）
                float tiltProgress = progress * 2.0f; // 映射到 0-1
                // Example: flyInTiltAngle 10 at progress 0.25 gives a tilt of 5 degrees.
                tiltAngle = this.flyInTiltAngle * tiltProgress;
            } else {
                // 后50%：角度从最大越过0然后回归到0（带回弹效果）
                float tiltProgress = (progress - 0.5f) * 2.0f; // 映射到 0-1

                // 回弹效果：角度从正值到负值再回到0
                float bounceProgress = 1.0f - (float) Math.pow(1.0f - tiltProgress, 2.0);
                // 从 flyInTiltAngle 开始，到超过0（负值）
                float overshoot = -this.flyInTiltAngle * 0.5f; // 过冲量
                // Example with flyInTiltAngle 10: tiltProgress 0.5 gives bounce 0.75 and a tilt of
                // 2.5 - 3.75 = -1.25; at 0.8 bounce is 0.96 and the tilt is -4.4.
                tiltAngle = this.flyInTiltAngle * (1.0f - bounceProgress) + overshoot * bounceProgress;

                // 最终稳定到0
                if (tiltProgress > 0.8f) {
                    // Over the last fifth the tilt is scaled down linearly, from full at 0.8 to 0
                    // at 1.0, so the -5 overshoot never remains at the end.
                    float dampProgress = (tiltProgress - 0.8f) / 0.2f;
                    tiltAngle *= (1.0f - dampProgress);
                }
            }
        } else {
            // Phases 1 and 2 always draw at the full textScale.
            renderScale = this.textScale;
        }

        // 如果缩放太小，不渲染（避免不必要的渲染调用）
        if (renderScale <= 0.01f) {
            return;
        }

        // 透明度 - 完全透明时不渲染
        if (this.f_107230_ <= 0.01f) {
            return;
        }

        // Example: alpha 0.5 gives round(127.5) = 128; it becomes the top byte of an ARGB value,
        // and any high bits already in textColor are masked off.
        int alpha = Math.round(this.f_107230_ * 255.0f);

        // 文字本体颜色（带透明度）
        int colorWithAlpha = (alpha << 24) | (this.textColor & 0x00FFFFFF);

        // 描边颜色（黑色）：飞出阶段 60 ticks 后淡出，其余时候完全不透明
        int outlineAlpha;
        // The outline fades over 15 ticks while the text takes 30, so from phaseTimer 75 only the
        // colored text is drawn; at 61 the outline alpha is round(255 * 14/15) = 238.
        if (this.phase == 2 && this.phaseTimer > 60) {
            // 飞出阶段描边淡出：从完全不透明到完全消失
            float outlineFadeProgress = (float) (this.phaseTimer - 60) / 15.0f;  // 15 ticks内淡出
            outlineAlpha = Math.round(255 * (1.0f - Math.min(1.0f, outlineFadeProgress)));
        } else {
            outlineAlpha = 255;
        }
        int outlineColor = (outlineAlpha << 24) | (0x000000 & 0x00FFFFFF);  // 黑色描边

        float textWidth = this.font.m_92895_(this.text);
        float xOffset = -textWidth / 2.0f;
        // Centers the string on the particle: half the measured width to the left and half of
        // font.f_92710_ upward.
        float yOffset = -(float) this.font.f_92710_ / 2.0f;

        // 根据距离调整缩放（近处略大）
        float distance = (float) Math.sqrt(x * x + y * y + z * z);
        // Example: distance 4 gives 0.8 + 0.25 = 1.05; any distance under 0.5 is capped at 0.8 + 2
        // = 2.8.
        float distanceScale = 0.8f + (1.0f / Math.max(0.5f, distance));

        // 基础缩放系数（配合 renderScale 使用）
        float finalScale = renderScale * distanceScale * 0.025f;

        // 禁用背面剔除
        RenderSystem.disableCull();

        // 描边偏移位置（圆形分布，确保所有方向都有偏移）
        // 内圈8个点 + 外圈16个点 + 中心1个点 = 25个偏移位置
        float[][] outlineOffsets = new float[25][2];
        int index = 0;

        // 内圈：8个点，半径0.5
        for (int i = 0; i < 8; i++) {
            // Offsets are in font units, before scaling: the inner ring has points 45 degrees
            // apart at radius 0.5, and the outer ring has them 22.5 degrees apart at radius 1.0.
            double angle = 2.0 * Math.PI * i / 8.0;
            float ox = (float) (Math.cos(angle) * 0.5);
            float oy = (float) (Math.sin(angle) * 0.5);
            outlineOffsets[index++] = new float[]{ox, oy};
        }

        // 外圈：16个点，半径1.0
        for (int i = 0; i < 16; i++) {
            double angle = 2.0 * Math.PI * i / 16.0;
            float ox = (float) (Math.cos(angle) * 1.0);
            float oy = (float) (Math.sin(angle) * 1.0);
            outlineOffsets[index++] = new float[]{ox, oy};
        }

        // 中心点
        outlineOffsets[index++] = new float[]{0.0f, 0.0f};

        // 先渲染黑色描边
        PoseStack outlineMatrixStack = new PoseStack();
        outlineMatrixStack.m_85836_();
        outlineMatrixStack.m_252880_(x, y, z);
        // Tilt and roll are applied after the camera rotation, as turns about the local z axis.
        outlineMatrixStack.m_252781_(camera.m_253121_());

        // 按照飞入倾斜角度旋转
        if (this.phase == 0 && Math.abs(tiltAngle) > 0.01f) {
            // Angles are kept in degrees and turned into radians here; tilts of 0.01 degrees or
            // less are skipped.
            outlineMatrixStack.m_252781_(new Quaternionf().rotateZ(tiltAngle * (float) Math.PI / 180.0f));
        }
        // 飞出阶段按照滚转角度旋转
        if (this.phase == 2) {
            outlineMatrixStack.m_252781_(new Quaternionf().rotateZ(this.dropRollAngle * (float) Math.PI / 180.0f));
        }

        // Only the outline stack gets this 0.001 shift on local z; otherwise the colored stack
        // repeats the same steps, so both layers line up apart from it.
        outlineMatrixStack.m_252880_(0.0f, 0.0f, 0.001f);
        outlineMatrixStack.m_85841_(-1.0f, -1.0f, 1.0f);
        // finalScale is applied last, so the outline offsets of 0.5 and 1.0 scale along with the
        // glyphs.
        outlineMatrixStack.m_85841_(finalScale, finalScale, finalScale);

        MultiBufferSource.BufferSource outlineBufferSource = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());

        // Font 会把 alpha 过低的颜色当作不透明绘制，描边淡出到此程度时不再绘制
        if (outlineAlpha >= 4) {
            // Each of the 25 offsets draws the whole string again.
            for (float[] offset : outlineOffsets) {
                font.m_271703_(this.text, xOffset + offset[0], yOffset + offset[1], outlineColor,
                        false, outlineMatrixStack.m_85850_().m_252922_(),
                        outlineBufferSource, Font.DisplayMode.NORMAL, 0, light);
            }
        }

        // The outline pass is finished before the colored pass is built, so the colored text is
        // submitted after it.
        outlineBufferSource.m_109911_();
        outlineMatrixStack.m_85849_();

        // 后渲染彩色文字（在描边之上）
        PoseStack matrixStack = new PoseStack();
        matrixStack.m_85836_();
        matrixStack.m_252880_(x, y, z);
        matrixStack.m_252781_(camera.m_253121_());

        // 按照飞入倾斜角度旋转
        if (this.phase == 0 && Math.abs(tiltAngle) > 0.01f) {
            matrixStack.m_252781_(new Quaternionf().rotateZ(tiltAngle * (float) Math.PI / 180.0f));
        }
        // 飞出阶段按照滚转角度旋转
        if (this.phase == 2) {
            matrixStack.m_252781_(new Quaternionf().rotateZ(this.dropRollAngle * (float) Math.PI / 180.0f));
        }

        matrixStack.m_85841_(-1.0f, -1.0f, 1.0f);
        matrixStack.m_85841_(finalScale, finalScale, finalScale);

        MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());

        font.m_271703_(this.text, xOffset, yOffset, colorWithAlpha,
                false, matrixStack.m_85850_().m_252922_(),
                bufferSource, Font.DisplayMode.NORMAL, 0, light);

        bufferSource.m_109911_();
        matrixStack.m_85849_();

        // 重新启用背面剔除
        RenderSystem.enableCull();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107433_;
    }

    @Override
    protected int m_6355_(float partialTicks) {
        return 15728880;
    }

    /**
     * 自定义粒子提供者（客户端渲染专用）
     */
    public static class Provider implements ParticleProvider<TextParticleOptions> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(TextParticleOptions options, ClientLevel level,
                               double x, double y, double z,
                               double xSpeed, double ySpeed, double zSpeed) {
            // The string is resolved once here and kept in a final field, so particles already
            // alive keep their text; the speeds are accepted, but the constructor sets velocity to
            // 0.
            return new TextParticle(level, x, y, z,
                    TranslatedText.resolve(options),
                    options.getColor(), options.getScale(), xSpeed, ySpeed, zSpeed);
        }
    }
}
