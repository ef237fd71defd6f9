/*
 * Queues lines of text on the client and plays each one as stationary text particles, one
 * character per client tick, at a random open spot near the player. Either trigger overload
 * appends an entry to a shared concurrent queue, and each end-of-tick handler pass advances every
 * entry. On its first pass an entry picks its center point, the direction to the player's eye and
 * a horizontal axis at right angles to it. It then emits one character per tick along that axis.
 * The entry is removed when its characters run out or when no spot is found.
 */
package com.norlatix.lwwwwmod.events.text;

import com.norlatix.lwwwwmod.client.particle.TextParticleOptions;
import com.norlatix.lwwwwmod.util.TranslatedText;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 记忆灌注文字粒子事件
 * 触发文字粒子特效，在玩家周围逐字生成文字粒子
 */
@Mod.EventBusSubscriber(Dist.CLIENT)
public class MemoryInfluxTextParticleEvent {
    
    // 待显示的文字队列（使用线程安全的队列）
    private static final Queue<QueuedText> pendingTexts = new ConcurrentLinkedQueue<>();
    
    // 粒子生成间距（单位：方块）
    private static final double PARTICLE_SPACING = 0.3;
    
    // 粒子生成时间间隔（tick）：每字间隔1tick
    private static final int TIME_BETWEEN_CHARS = 1;
    
    /**
     * Zero keeps characters at the center's height, so the small random jitter added per particle
     * is their only vertical spread.
     */
    private static final double PARTICLE_Y_OFFSET = 0.0; // Y轴偏移为0，与中心位置同高度
    
    // 粒子缩放
    private static final float TEXT_SCALE = 1.5F;
    
    // 距离设置
    private static final double MIN_DISTANCE = 3.0; // 最小距离
    /**
     * The horizontal distance is drawn uniformly from [MIN_DISTANCE, MAX_DISTANCE), which is a
     * ring 3 to 5 blocks around the eye.
     */
    private static final double MAX_DISTANCE = 5.0; // 最大距离
    /**
     * The vertical offset is drawn from [-1.5, 1.5) around eye height.
     */
    private static final double Y_TOLERANCE = 1.5; // Y轴容差（±1.5格）
    
    /**
     * 队列中的文字信息
     */
    private static class QueuedText {
        /** Language key for re-translating when locale changes; null for triggerTextParticleLine(String,...) */
        final String langKey;
        /** Fallback for re-translate when TranslatedText not loaded client; null for string-only overload */
        final String fallback;
        /**
         * Holds the current string; each tick it is replaced when langKey resolves to a non-empty
         * result.
         */
        String text;
        /**
         * This is fixed at first placement, while the character count still comes from text. A
         * later translation of another length keeps the original centering.
         */
        int layoutLength; // 缓存的文本布局长度（用于居中计算）
        int color;
        float alpha;
        long triggerTime; // 触发时间（用于延迟播放）
        /**
         * Spaces and newlines also advance this index, so they leave one spacing-wide gap.
         */
        int particleIndex; // 当前粒子索引（逐字播放）
        /**
         * A null value marks an entry not yet placed; it is set once and kept for the rest of the
         * line.
         */
        Vec3 centerPos; // 随机生成的中心位置
        Vec3 directionToPlayer; // 指向玩家的方向向量
        /**
         * This is always horizontal because it is up crossed with directionToPlayer, so its Y
         * component is zero.
         */
        Vec3 perpendicularDir; // 垂直于玩家视线的方向
        
        /** Passing an i18n key keeps text fresh when player switches locale. */
        QueuedText(String langKey, String fallback, String text, int color, float alpha) {
            // Empty strings become null, so the tick loop's null check alone decides whether
            // re-translation happens.
            this.langKey = (langKey != null && !langKey.isEmpty()) ? langKey : null;
            this.fallback = (fallback != null && !fallback.isEmpty()) ? fallback : null;
            this.text = text != null ? text : "";
            this.layoutLength = this.text.length();
            this.color = color;
            this.alpha = alpha;
            // Wall-clock time, not game ticks, drives the 50 ms start delay.
            this.triggerTime = System.currentTimeMillis();
            this.particleIndex = 0;
            this.centerPos = null; // 将在第一次播放时设置
            this.directionToPlayer = null;
            this.perpendicularDir = null;
        }
    }
    
    /**
     * 触发文字粒子特效（传入i18n key，切换语言后每tick重新翻译生效）
     * @param key 本地化键值
     * @param fallback 客户端尚未加载 TranslatedText 时显示的中文
     */
    @OnlyIn(Dist.CLIENT)
    public static void triggerTextParticleLine(String key, String fallback, int color, float alpha) {
        Minecraft mc = Minecraft.m_91087_();
        
        // With no player the request is dropped, not deferred.
        if (mc.f_91074_ == null) {
            return;
        }
        String resolved = TranslatedText.resolve(key, fallback);
        // An empty resolution queues nothing, so no later re-translation can revive it.
        if (resolved.isEmpty()) {
            return;
        }
        // The concurrent queue lets callers add while the tick loop iterates and removes through
        // its iterator.
        pendingTexts.add(new QueuedText(key, fallback, resolved, color, alpha));
    }
    
    /**
     * 触发文字粒子特效（纯显示用字符串，不绑定可变 i18n key）
     */
    @OnlyIn(Dist.CLIENT)
    public static void triggerTextParticleLine(String text, int color, float alpha) {
        // A null or empty string is ignored before the player check.
        if (text == null || text.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        pendingTexts.add(new QueuedText(null, null, text, color, alpha));
    }
    
    /**
     * 客户端 tick 事件
     */
    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each entry advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        
        // 处理队列中的文字
        Iterator<QueuedText> iterator = pendingTexts.iterator();
        // Every queued entry advances in the same pass, so several lines can play at once, each at
        // its own spot.
        while (iterator.hasNext()) {
            QueuedText queuedText = iterator.next();
            
            // 检查是否到了播放时间（使用系统时间而不是游戏 tick）
            long currentTime = System.currentTimeMillis();
            long timeSinceTrigger = currentTime - queuedText.triggerTime;
            
            // Entries younger than 50 ms are skipped this pass and retried next tick.
            if (timeSinceTrigger < 50) { // 50ms = 1 tick，如果刚触发不到1 tick，等待
                continue;
            }
            
            // 每次更新都重新翻译（确保语言切换后自动更新）
            if (queuedText.langKey != null) {
                String updatedText = TranslatedText.resolve(queuedText.langKey, queuedText.fallback);
                // An empty result keeps the previous text instead of blanking the line.
                if (!updatedText.isEmpty()) {
                    queuedText.text = updatedText;
                }
            }
            
            // 第一次播放：生成随机中心位置
            if (queuedText.centerPos == null) {
                queuedText.centerPos = findRandomCenterAirPosition(mc.f_91074_, mc.f_91073_);
                // With no spot found, the whole line is discarded, not retried later.
                if (queuedText.centerPos == null) {
                    // 无法找到合适位置，跳过此文字
                    iterator.remove();
                    continue;
                }
                
                // 重新计算布局相关参数（基于可能更新后的文字）
                queuedText.layoutLength = queuedText.text.length();
                
                // 计算指向玩家的方向向量
                Vec3 playerEye = mc.f_91074_.m_146892_();
                // This is a unit vector from the center toward the player's eye.
                queuedText.directionToPlayer = playerEye.m_82546_(queuedText.centerPos).m_82541_();
                
                // 计算垂直于玩家视线的水平方向（用于文字排列）
                Vec3 up = new Vec3(0, 1, 0);
                // up × (dx,dy,dz) = (dz, 0, -dx). For example, d=(1,0,0) gives (0,0,-1), so
                // characters run sideways across the player's view.
                queuedText.perpendicularDir = up.m_82537_(queuedText.directionToPlayer).m_82541_();
            }
            
            // 逐字生成粒子
            if (queuedText.particleIndex < queuedText.text.length()) {
                // 检查是否满足时间间隔（基于粒子数量，而不是相对时间）
                // TIME_BETWEEN_CHARS=1，每1个tick播放一个字符
                if (queuedText.particleIndex == 0 || 
                    (mc.f_91074_.f_19797_ % TIME_BETWEEN_CHARS == 0 && 
                     queuedText.particleIndex <= mc.f_91074_.f_19797_ / TIME_BETWEEN_CHARS)) {
                    // With TIME_BETWEEN_CHARS at 1 the modulo test always passes, so a character
                    // is admitted when the index is 0 or the player's tick counter is at least the
                    // index. In practice that is one character per tick.
                    char c = queuedText.text.charAt(queuedText.particleIndex);
                    // Skipped characters still use their tick and their slot in the layout.
                    if (c != ' ' && c != '\n') { // 跳过空格和换行符
                        generateParticleForChar(mc.f_91073_, String.valueOf(c), 
                            queuedText.color, queuedText.alpha, queuedText.particleIndex, 
                            queuedText.layoutLength, queuedText.centerPos, queuedText.perpendicularDir);
                    }
                    queuedText.particleIndex++;
                }
            } else {
                // 播放完成，从队列中移除
                iterator.remove();
            }
        }
    }
    
    /**
     * 在玩家附近随机位置找到合适的中心位置
     */
    private static Vec3 findRandomCenterAirPosition(Player player, Level level) {
        Vec3 playerEye = player.m_146892_();
        // A new RandomSource is created on every call.
        RandomSource random = RandomSource.m_216327_();
        
        double minDistance = MIN_DISTANCE;  // 最小距离
        double maxDistance = MAX_DISTANCE;  // 最大距离
        
        // 随机尝试找到一个空气方块
        for (int attempt = 0; attempt < 30; attempt++) {
            // 随机选择距离（在最小和最大之间）
            double distance = minDistance + random.m_188500_() * (maxDistance - minDistance);
            
            // 随机选择角度（水平方向）
            double horizontalAngle = random.m_188500_() * 2.0 * Math.PI;
            
            // 计算水平位置
            double x = playerEye.f_82479_ + Math.cos(horizontalAngle) * distance;
            // Example: angle 0 and distance 4 put the point 4 blocks along +X with Z unchanged.
            double z = playerEye.f_82481_ + Math.sin(horizontalAngle) * distance;
            
            // Y轴在允许范围内随机选择
            double yOffset = (random.m_188500_() - 0.5) * (Y_TOLERANCE * 2.0);
            double y = playerEye.f_82480_ + yOffset;
            
            // Coordinates are floored to the containing cell. For example, x=10.7 maps to 10 and
            // x=-0.3 maps to -1; the returned center adds 0.5 to each axis.
            BlockPos blockPos = BlockPos.m_274561_(x, y, z);
            
            // 检查该位置及其上方是否为空气
            if (level.m_46859_(blockPos) && 
                !level.m_8055_(blockPos).m_280296_() &&
                level.m_46859_(blockPos.m_7494_())) {
                // This is returned only when the cell and the cell above it pass the checks. After
                // 30 failed attempts, null is returned instead.
                return new Vec3(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5);
            }
        }
        
        // 如果找不到合适位置，返回null
        return null;
    }

    /**
     * 为单个字符生成粒子
     */
    @OnlyIn(Dist.CLIENT)
    private static void generateParticleForChar(Level level, String character, 
            int color, float alpha, int charIndex, int totalLength, Vec3 centerPos, Vec3 perpendicularDir) {
        // Without a player, nothing is spawned.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        
        // 计算粒子位置（水平排列，在中心位置两侧）
        double totalWidth = (totalLength - 1) * PARTICLE_SPACING;
        // Example: totalLength 5 gives totalWidth 1.2 and startOffset -0.6. Index 0 then sits at
        // -0.6, index 2 at 0, and index 4 at +0.6 around the center.
        double startOffset = -totalWidth / 2.0;
        double offset = startOffset + charIndex * PARTICLE_SPACING;
        
        // 计算粒子位置
        Vec3 particlePos = centerPos;
        
        // 沿着垂直于玩家视线的方向排列（确保水平排布）
        double particleX = particlePos.f_82479_ + perpendicularDir.f_82479_ * offset;
        double particleY = particlePos.f_82480_ + PARTICLE_Y_OFFSET;
        // Only X and Z of perpendicularDir are applied, since its Y is zero.
        double particleZ = particlePos.f_82481_ + perpendicularDir.f_82481_ * offset;
        
        // 添加轻微的Y轴随机偏移
        RandomSource random = RandomSource.m_216327_();
        // This adds up to ±0.04 blocks of vertical jitter per character.
        particleY += (random.m_188500_() - 0.5) * 0.08;
        
        // 生成文字粒子
        TextParticleOptions particleOptions = new TextParticleOptions(
            character, color, TEXT_SCALE
        );
        
        // Zero velocity on all three axes leaves each character where it spawns.
        level.m_7106_(particleOptions, 
            particleX, particleY, particleZ,
            0, 0, 0 // 所有方向速度都为0，粒子静止
        );
    }
}
