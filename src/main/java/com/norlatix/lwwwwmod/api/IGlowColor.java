package com.norlatix.lwwwwmod.api;

import org.joml.Vector3f;

/**
 * 发光颜色接口
 * 允许设置自定义发光颜色
 */
public interface IGlowColor {
    
    /**
     * 设置自定义发光颜色
     * @param color 发光颜色 (RGB，范围0.0-1.0)
     */
    void lwmod$setGlowColor(Vector3f color);
    
    /**
     * 获取自定义发光颜色
     * @return 发光颜色
     */
    Vector3f lwmod$getGlowColor();
    
    /**
     * 清除自定义发光颜色，恢复默认
     */
    void lwmod$clearGlowColor();
    
    /**
     * 检查是否有自定义发光颜色
     * @return 是否有自定义颜色
     */
    boolean lwmod$hasCustomGlowColor();
    
    /**
     * 从 RGB 整数值创建颜色向量
     * @param rgb RGB 整数值 (0xRRGGBB)
     * @return 颜色向量 (范围0.0-1.0)
     */
    static Vector3f fromInt(int rgb) {
        // Each channel takes one byte scaled to 0..1, and bits above 0xFFFFFF are ignored. For
        // example, 0xFF8000 gives (1.0, about 0.502, 0.0).
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        return new Vector3f(r, g, b);
    }
}
