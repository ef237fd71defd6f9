/*
 * Loads images from the mod's textures/dialogue/ resources, turns each into a DynamicTexture
 * registered under a lwwwwmod:dynamic/ name, and hands back that name. Callers pass a relative
 * path; normalizePath gives the key shared by the static maps, and textureSizeCache is filled only
 * as a side effect of loading, so getTextureSize answers only after loadTexture or preloadTexture
 * has run for that path. clearCache releases every registered texture and empties the maps so
 * later loads read the files again.
 */
package com.norlatix.lwwwwmod.client.gui;

import com.norlatix.lwwwwmod.LwwwwMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * 对话框图片纹理管理器
 * 负责从模组资源 textures/dialogue/ 加载对话框图片
 */
public class DialogueImageManager {
    private static final String TEXTURE_PATH = "textures/dialogue/";
    // 缓存已加载的纹理
    private static final Map<String, ResourceLocation> textureCache = new HashMap<>();
    private static final Map<String, Boolean> textureLoadAttempted = new HashMap<>();
    private static final Map<String, int[]> textureSizeCache = new HashMap<>(); // 存储图片尺寸
    
    /**
     * 加载对话框图片纹理
     * @param relativePath 相对路径，如 "cover1.png" 或 "npc/avatar.png"
     * @return ResourceLocation 纹理位置，如果加载失败则返回 null
     */
    public static ResourceLocation loadTexture(String relativePath) {
        return loadTextureWithSize(relativePath);
    }
    
    /**
     * 加载对话框图片纹理并缓存尺寸信息
     * @param relativePath 相对路径，如 "cover1.png" 或 "npc/avatar.png"
     * @return ResourceLocation 纹理位置，如果加载失败则返回 null
     */
    public static ResourceLocation loadTextureWithSize(String relativePath) {
        if (relativePath == null || relativePath.trim().isEmpty()) {
            return null;
        }
        
        // 标准化路径
        String normalizedPath = normalizePath(relativePath);
        
        // 检查缓存
        if (textureCache.containsKey(normalizedPath)) {
            // A hit returns the already registered location without touching resources; failed
            // loads are not cached, so a missing file is looked up again on every call.
            return textureCache.get(normalizedPath);
        }
        
        try {
            // 构建资源位置
            ResourceLocation textureLocation = new ResourceLocation("lwwwwmod", TEXTURE_PATH + normalizedPath);
            Optional<Resource> resourceOpt = Minecraft.m_91087_().m_91098_().m_213713_(textureLocation);
            
            if (resourceOpt.isEmpty()) {
                return null;
            }
            
            // 检查图片尺寸并可选地应用最近邻预放大
            try (InputStream inputStream = resourceOpt.get().m_215507_()) {
                NativeImage originalImage = NativeImage.m_85058_(inputStream);

                int origW = originalImage.m_84982_();
                int origH = originalImage.m_85084_();
                // The original size is recorded first; for upscaled images it is replaced below by
                // the enlarged size.
                textureSizeCache.put(normalizedPath, new int[]{origW, origH});

                // 路径名包含 "_hd" 的视为高清图，保留原尺寸，不做预放大
                boolean isHd = normalizedPath.toLowerCase().contains("_hd");
                NativeImage finalImage = originalImage;

                if (!isHd && origW > 0 && origH > 0) {
                    // 目标宽度
                    int targetWidth = 200;
                    // Integer nearest-neighbour scale toward a 200-pixel width, at least 1 and at
                    // most 32: 64 wide gives round(3.125) = 3 and 192 pixels; 5 wide gives 40,
                    // capped to 32, so 160 pixels; 300 wide rounds 0.667 to 1, which still copies
                    // the image pixel for pixel.
                    int scale = Math.max(1, Math.round(targetWidth / (float) origW));
                    // 限制最大放大倍数避免爆炸
                    if (scale > 32) scale = 32;

                    int newW = origW * scale;
                    int newH = origH * scale;
                    NativeImage upscaled = new NativeImage(newW, newH, false);
                    for (int y = 0; y < newH; y++) {
                        for (int x = 0; x < newW; x++) {
                            // Each target pixel maps back to its source pixel by integer division,
                            // so every source pixel becomes a scale × scale block.
                            int srcX = x / scale;
                            int srcY = y / scale;
                            int color = originalImage.m_84985_(srcX, srcY);
                            upscaled.m_84988_(x, y, color);
                        }
                    }
                    finalImage = upscaled;
                    // The source image is closed once copied; from here on only the upscaled image
                    // is used.
                    originalImage.close();
                    // 更新尺寸缓存为放大后的尺寸，供后续布局使用
                    textureSizeCache.put(normalizedPath, new int[]{newW, newH});
                    LwwwwMod.LOGGER.debug("像素图预放大: {}x{} -> {}x{} (倍数 {})", origW, origH, newW, newH, scale);
                }

                // 创建最终纹理并注册
                DynamicTexture texture = new DynamicTexture(finalImage);
                // Slashes and dots become underscores to form the registered name, e.g.
                // npc/avatar.png becomes lwwwwmod:dynamic/npc_avatar_png.
                String textureKey = normalizedPath.replace('/', '_').replace('.', '_');
                ResourceLocation dynamicTextureLocation = new ResourceLocation("lwwwwmod", "dynamic/" + textureKey);
                Minecraft.m_91087_().m_91097_().m_118495_(dynamicTextureLocation, texture);

                // 对于 HD 图保留线性过滤，其他仍用最近邻
                texture.m_117960_(isHd, false);

                textureCache.put(normalizedPath, dynamicTextureLocation);
                return dynamicTextureLocation;
            }
            
        } catch (IOException e) {
            // Read failures are logged and return null without caching, like a missing resource.
            LwwwwMod.LOGGER.error("Failed to load dialogue image: {}", normalizedPath, e);
            return null;
        }
    }
    
    /**
     * 获取图片尺寸
     * @param relativePath 相对路径
     * @return [width, height] 数组，如果没有缓存则返回 null
     */
    public static int[] getTextureSize(String relativePath) {
        if (relativePath == null) return null;
        String normalizedPath = normalizePath(relativePath);
        // Returns the cached array itself, or null when the path has not been loaded since the
        // last clearCache.
        return textureSizeCache.get(normalizedPath);
    }
    
    /**
     * 标准化路径，确保使用正斜杠
     */
    private static String normalizePath(String path) {
        String normalized = path.trim();
        // 移除开头的斜杠
        while (normalized.startsWith("/") || normalized.startsWith("\\")) {
            normalized = normalized.substring(1);
        }
        // 替换反斜杠为正斜杠
        normalized = normalized.replace('\\', '/');
        return normalized;
    }
    
    /**
     * 清除纹理缓存（可在重新加载时调用）
     */
    public static void clearCache() {
        // 释放动态纹理资源
        for (ResourceLocation location : textureCache.values()) {
            // Each release is wrapped on its own so one failure is logged and the remaining
            // textures are still released.
            try {
                Minecraft.m_91087_().m_91097_().m_118513_(location);
            } catch (Exception e) {
                LwwwwMod.LOGGER.warn("Failed to release texture: {}", location, e);
            }
        }
        textureCache.clear();
        textureLoadAttempted.clear();
        textureSizeCache.clear();
        LwwwwMod.LOGGER.debug("Cleared dialogue texture cache");
    }
    
    /**
     * 检查纹理是否已加载
     */
    public static boolean isTextureLoaded(String relativePath) {
        String normalizedPath = normalizePath(relativePath);
        // Only consults the cache and never triggers a load.
        return textureCache.containsKey(normalizedPath);
    }
    
    /**
     * 预加载纹理（可在资源重载时使用）
     */
    public static void preloadTexture(String relativePath) {
        if (relativePath != null && !relativePath.trim().isEmpty()) {
            loadTextureWithSize(relativePath);
        }
    }
}
