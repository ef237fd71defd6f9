/*
 * Draws a string with a layered glitch look, and can also scatter dark streaks and noise across
 * the whole screen. For text, a jittered main copy is drawn first, then red and blue copies whose
 * alpha rises and falls in opposite phase, an occasional green copy, partial streak rows and noise
 * glyphs. The layers are drawn in that order, so later ones sit on top. Each public entry point
 * reseeds the one static RANDOM from its time argument plus the wall clock, so the pattern within
 * a call follows only from that seed and the order of draws.
 */
package com.norlatix.lwwwwmod.client.renderer.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * 自定义故障字体渲染器
 * 实现RGB偏移、文本抖动、扫描线和噪点效果
 */
public class GlitchedFontRenderer {
    /**
     * Shared by every method here; each public entry point reseeds it before drawing, so helpers
     * must be called in the same order to reproduce a pattern.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    
    // 故障效果参数
    private static final float SHAKE_INTENSITY = 1.2f; // 抖动强度
    
    // 横向故障条纹
    private static final float STREAK_WIDTH = 0.5f; // 条纹宽度
    private static final int STREAK_DENSITY = 3; // 每帧条纹数量密度
    
    // 噪点参数
    private static final float NOISE_DENSITY = 0.15f; // 噪点密度
    
    // 频闪参数
    private static final float FLICKER_SPEED = 0.03f; // 频闪速度
    
    // RGB分离参数
    private static final float RGB_SHIFT = 1.2f; // RGB分离距离
    
    // 屏幕级横向高频条纹参数（全屏随机冒出暗色横向条纹）
    private static final int SCREEN_STREAK_DENSITY = 8; // 屏幕同时存在的条纹数量
    private static final float SCREEN_STREAK_LENGTH = 0.3f; // 条纹长度（相对屏幕宽度）
    /**
     * Scales the seconds clock in renderScreenGlitch, so each streak slot's sine completes one
     * cycle in about 3.14 s (2π / 2).
     */
    private static final float SCREEN_STREAK_SPEED = 2.0f; // 条纹出现/消失的速度
    
    // 颜色
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    /**
     * These colours keep only their low 24 RGB bits, because renderColorShift replaces the 0xFF
     * alpha byte.
     */
    private static final int COLOR_RED = 0xFFFF5555;
    private static final int COLOR_BLUE = 0xFF5555FF;
    private static final int COLOR_GREEN = 0xFF55FF55;
    
    /**
     * 渲染故障效果的文本
     */
    public static void renderGlitchedText(GuiGraphics guiGraphics, Component text, int x, int y, int baseColor, long currentTime) {
        Font font = Minecraft.m_91087_().f_91062_;
        String textString = text.getString();
        
        // 更新随机数种子（基于时间）
        RANDOM.m_188584_(currentTime + System.currentTimeMillis() / 50);
        
        // 计算时间相关的变化
        double time = System.currentTimeMillis() / 1000.0;
        // The sine runs at FLICKER_SPEED cycles per second and is mapped into 0..1; at 0.03 a full
        // cycle takes about 33 s, so the red and blue layers slowly trade strength.
        float flicker = (float) Math.sin(time * 2 * Math.PI * FLICKER_SPEED) * 0.5f + 0.5f;
        
        // 1. 绘制主文本（带轻微抖动）
        renderMainLayerWithShake(guiGraphics, font, textString, x, y, baseColor);
        
        // 2. 绘制红色层
        renderColorShift(guiGraphics, font, textString, x - 0, y - 0, COLOR_RED, 0.4f * flicker);
        
        // 3. 绘制蓝色层
        renderColorShift(guiGraphics, font, textString, x + 0, y + 0, COLOR_BLUE, 0.3f * (1 - flicker));
        
        // 4. 绘制绿色闪烁
        if (RANDOM.m_188501_() < 0.3f) {
            // The bound of 3 minus 1 keeps the green copy within one pixel of the text on each
            // axis.
            int greenOffsetX = x + (RANDOM.m_188503_(3) - 1);
            int greenOffsetY = y + (RANDOM.m_188503_(3) - 1);
            renderColorShift(guiGraphics, font, textString, greenOffsetX, greenOffsetY, COLOR_GREEN, 0.2f);
        }
        
        // 5. 渲染横向条纹（每次都渲染当前帧的条纹）
        renderHorizontalStreaks(guiGraphics, font, textString, x, y, baseColor);
        
        // 6. 渲染噪点
        renderNoise(guiGraphics, font, textString, x, y);
    }
    
    /**
     * 渲染主文本层（带抖动）
     */
    private static void renderMainLayerWithShake(GuiGraphics guiGraphics, Font font, String text, int x, int y, int color) {
        // X uses twice the intensity; for a draw in 0..1 the product lies in -1.2..1.2 and
        // truncation toward zero gives -1, 0 or 1.
        int shakeX = x + (int)((RANDOM.m_188501_() - 0.5f) * SHAKE_INTENSITY * 2);
        int shakeY = y + (int)((RANDOM.m_188501_() - 0.5f) * SHAKE_INTENSITY);
        
        guiGraphics.m_280056_(font, text, shakeX, shakeY, color, false);
    }
    
    /**
     * 渲染颜色偏移层
     */
    private static void renderColorShift(GuiGraphics guiGraphics, Font font, String text, int x, int y, int color, float alpha) {
        // Nearly invisible layers are skipped; when flicker is close to 1, blue's 0.3 * (1 -
        // flicker) falls below 0.01 and that layer is not drawn.
        if (alpha <= 0.01f) return;
        
        int alphaInt = (int)(alpha * 255);
        // Example: alpha 0.4 gives 102 (0x66), so red becomes 0x66FF5555; the alpha must stay
        // within 0..1, or the shifted value spills past the top byte.
        int colorWithAlpha = (color & 0x00FFFFFF) | (alphaInt << 24);
        
        guiGraphics.m_280056_(font, text, x, y, colorWithAlpha, false);
    }
    
    /**
     * 渲染横向故障条纹
     */
    private static void renderHorizontalStreaks(GuiGraphics guiGraphics, Font font, String text, int x, int y, int baseColor) {
        int textWidth = font.m_92895_(text);
        int textHeight = 9; // 字体行高
        
        // 为每个条纹随机选择行
        for (int i = 0; i < STREAK_DENSITY; i++) {
            if (RANDOM.m_188501_() < 0.2f) {
                int streakY = y + (int)(RANDOM.m_188501_() * textHeight);
                int streakHeight = Math.max(1, 0); 
                // The base RGB is kept at a fixed alpha of 0x44, about 27% opacity.
                int streakColor = (baseColor & 0x00FFFFFF) | 0x44000000;
                
                // 在指定行渲染文本的一部分
                for (int j = 0; j < textWidth; j += 2) {
                    if (RANDOM.m_188501_() < 0.3f) {
                        // The pixel column j is turned into a character index by dividing it by
                        // the width of "A" and clamping to the last index; with 6 px glyphs, j =
                        // 14 picks index 2. Empty text has a width of 0, so this loop never runs.
                        String charStr = text.substring(Math.min(j/font.m_92895_("A"), text.length()-1), 
                                                       Math.min(j/font.m_92895_("A")+1, text.length()));
                        int charX = x + j;
                        
                        // 偏移X
                        int colorY = streakY;
                        int colorXOffset = RANDOM.m_188503_(3) - 1;
                        
                        guiGraphics.m_280056_(font, charStr, charX + colorXOffset, colorY, 
                                              streakColor, false);
                    }
                }
            }
        }
    }
    
    /**
     * 渲染噪点效果
     */
    private static void renderNoise(GuiGraphics guiGraphics, Font font, String text, int x, int y) {
        int textWidth = font.m_92895_(text);
        int textHeight = 9; // 字体行高
        
        // 渲染噪点
        for (int i = 0; i < (textWidth * textHeight * NOISE_DENSITY); i++) {
            if (RANDOM.m_188501_() < 0.05f) {
                // The bound of size + 2, minus 1, lets noise land one pixel outside each edge of
                // the text box.
                int noiseX = x + RANDOM.m_188503_(textWidth + 2) - 1;
                int noiseY = y + RANDOM.m_188503_(textHeight + 2) - 1;
                
                // 随机噪点颜色（主要是灰色/白色）
                int noiseColor = 0x22FFFFFF;
                
                // 随机噪点形状
                String noiseChar = String.valueOf((char)(RANDOM.m_188503_(94) + 33)); // 可打印ASCII字符
                
                guiGraphics.m_280056_(font, noiseChar, noiseX, noiseY, noiseColor, false);
            }
        }
    }
    
    /**
     * 渲染全屏故障效果（可选）
     */
    public static void renderScreenGlitch(GuiGraphics guiGraphics, int screenWidth, int screenHeight, long time) {
        Font font = Minecraft.m_91087_().f_91062_;
        // This uses 100 ms steps, unlike the 50 ms steps used for text, so the screen pattern
        // changes at half that rate.
        RANDOM.m_188584_(time + System.currentTimeMillis() / 100);
        
        // 计算动画参数 - 时间相关，横向条纹出现
        double currentTime = System.currentTimeMillis() / 1000.0 * SCREEN_STREAK_SPEED;
        
        // 渲染多个暗色故障条纹（横向、无规则、循环出现）
        for (int i = 0; i < SCREEN_STREAK_DENSITY; i++) {
            // 利用sin函数让条纹周期性地出现
            float streakPhase = (float) Math.sin(currentTime + i * 2) * 0.5f + 0.5f;
            
            // 随机决定是否显示这个条纹
            if (RANDOM.m_188501_() < 0.3f * streakPhase) {
                // 随机位置和大小 - 完全随机
                int streakY = (int)(RANDOM.m_188501_() * screenHeight);
                // Length is 10% to 50% of the width, so screenWidth - streakLength stays positive
                // for any positive width and the streak ends on screen.
                int streakLength = (int)(screenWidth * (0.1f + RANDOM.m_188501_() * 0.4f));
                int streakX = RANDOM.m_188503_(screenWidth - streakLength);
                int streakHeight = 1 + RANDOM.m_188503_(3);
                
                // 暗色调：主要用深灰色，少量深红
                int streakColor = 0x33FFFFFF; // 默认深灰色
                if (RANDOM.m_188501_() < 0.3f) {
                    streakColor = 0x33FF5555; // 少量深红色，更暗的红色
                }
                
                // 渲染无规则条纹文本 - 使用更随机的字符
                String streakChar = "";
                // Stepping by the width of the block glyph places the glyphs side by side along
                // the streak.
                for (int j = 0; j < streakLength; j += font.m_92895_("█")) {
                    // 每个位置有70%的概率显示字符，形成更自然的断续效果
                    if (RANDOM.m_188501_() < 0.7f) {
                        int posX = streakX + j;
                        // Subtracting half the height centres the jitter, e.g. a height of 3 gives
                        // an offset of -1..1.
                        int posY = streakY + RANDOM.m_188503_(streakHeight) - streakHeight/2; // 随机Y偏移增加自然感
                        
                        // 随机选择字符，形成更好的幻影效果
                        if (RANDOM.m_188501_() < 0.5f) {
                            streakChar = "█"; // 实心块
                        } else {
                            streakChar = "▒"; // 点阵块
                        }
                        
                        // 设置较暗的颜色 - 大幅提高透明度
                        int alpha = 0x22 + RANDOM.m_188503_(0x33); // 0x22到0x54之间，更暗更透明
                        // The 0x33 alpha in streakColor is replaced here by the per-glyph alpha,
                        // so only its RGB matters.
                        int finalColor = (streakColor & 0x00FFFFFF) | (alpha << 24);
                        guiGraphics.m_280056_(font, streakChar, posX, posY, finalColor, false);
                    }
                }
            }
        }
        
        // 2. 全屏大噪点效果
        for (int i = 0; i < 20; i++) {
            if (RANDOM.m_188501_() < 0.1f) {
                // Subtracting 10 keeps the noise origin at least 10 px from the right and bottom
                // edges; this needs the screen to be more than 10 px in each dimension.
                int noiseX = RANDOM.m_188503_(screenWidth - 10);
                int noiseY = RANDOM.m_188503_(screenHeight - 10);
                int noiseSize = 1 + RANDOM.m_188503_(3);
                
                // 渲染噪点方块 - 少量暗色
                String noiseChar = String.valueOf((char)(RANDOM.m_188503_(94) + 33));
                int noiseColor = 0x22FFFFFF; // 更透明的深灰色
                
                // Repeats one glyph across a noiseSize by noiseSize grid, stepping by the width of
                // "A" across and 9 px down, and each cell is drawn only if it passes a 0.5 test.
                for (int dx = 0; dx < noiseSize; dx++) {
                    for (int dy = 0; dy < noiseSize; dy++) {
                        // 再添加一层随机性
                        if (RANDOM.m_188501_() < 0.5f) {
                            guiGraphics.m_280056_(font, noiseChar, 
                                                  noiseX + dx * font.m_92895_("A"), noiseY + dy * 9, 
                                                  noiseColor, false);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 简化版本，不需要指定时间
     */
    public static void renderGlitchedText(GuiGraphics guiGraphics, Component text, int x, int y, int color) {
        // The wall clock is passed as currentTime, so the seed becomes the current time plus the
        // current time in 50 ms steps.
        renderGlitchedText(guiGraphics, text, x, y, color, System.currentTimeMillis());
    }
}
