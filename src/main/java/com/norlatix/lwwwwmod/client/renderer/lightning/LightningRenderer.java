/*
 * Keeps a client-side table of timed lightning strikes and draws each one as a jagged, glowing
 * bolt with random side branches. Callers queue strikes through addStrike. At one render stage per
 * frame, the handler walks the shared map, drops strikes older than duration × 50 ms and skips
 * strikes from another dimension. For each remaining strike it builds a randomized zigzag path
 * whose segment count, jitter, branch count and branch length grow with the strike's length, then
 * emits three coloured tube layers per path. Paths are regenerated from fresh random numbers on
 * every pass, so a bolt's shape changes each frame while its endpoints stay fixed.
 */
package com.norlatix.lwwwwmod.client.renderer.lightning;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registers the class on the Forge event bus for the client side only, so the static onRenderLevel
 * handler receives render events.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LightningRenderer {
    /**
     * Shared between addStrike/clearAll, which write entries, and renderLightnings, which is the
     * only place entries expire. ConcurrentHashMap lets the render loop remove entries through its
     * iterator while other code keeps adding.
     */
    private static final Map<String, ActiveLightning> ACTIVE_LIGHTNINGS = new ConcurrentHashMap<>();
    /**
     * Drives all per-frame jitter and branch placement. addStrike builds its own Random for keys
     * instead.
     */
    private static final Random RANDOM = new Random();
    
    // 渲染参数
    private static final float EXTEND_INNER = 0.05f;
    /**
     * Each tube segment is lengthened by its extend value past both of its endpoints, so
     * neighbouring segments overlap by twice that amount at every joint. The outer layer overlaps
     * the most.
     */
    private static final float EXTEND_GLOW = 0.15f;
    private static final float EXTEND_OUTER = 0.3f;
    /**
     * Multiplies every width given to renderLightningBolt before its minimum check. For example, a
     * 0.5 outer width becomes a 0.3 offset on each side of the centre line.
     */
    private static final float BOLT_WIDTH_SCALE = 0.6f;

    /**
     * Equal inputs give equal ids, because only the caster's m_20148_ string (or "none") and the
     * two vectors' hash codes are used. addStrike therefore appends a time and a random suffix.
     */
    private static String generateId(LivingEntity caster, Vec3 start, Vec3 end) {
        String casterId = caster != null ? caster.m_20148_().toString() : "none";
        return casterId + "_" + start.hashCode() + "_" + end.hashCode();
    }

    // 使用施法者所在维度添加闪电
    public static void addStrike(LivingEntity caster, Vec3 start, Vec3 end, int duration, boolean isMagic) {
        // A null caster yields a null dimension, which renderLightnings treats as visible in every
        // dimension.
        addStrike(caster, start, end, duration, isMagic, caster != null ? caster.m_9236_().m_46472_().m_135782_() : null);
    }

    public static void addStrike(LivingEntity caster, Vec3 start, Vec3 end, int duration) {
        // Defaults to a normal (non-magic) strike.
        addStrike(caster, start, end, duration, false);
    }

    // 每次添加都使用包含时间戳和随机数的唯一键，确保每次都是新的闪电
    public static void addStrike(LivingEntity caster, Vec3 start, Vec3 end, int duration, boolean isMagic, 
                              ResourceLocation dimension) {
        // 创建一个唯一ID，包含时间戳
        String id = generateId(caster, start, end) + "_" + System.currentTimeMillis() + "_" + new Random().nextInt();
        // Because of the millisecond time and random int in the key, repeated identical strikes
        // are normally stored side by side. A full key collision would overwrite the older entry.
        // duration counts 50 ms units, so 20 lasts 1000 ms.
        ACTIVE_LIGHTNINGS.put(id, new ActiveLightning(caster, start, end, duration, isMagic, dimension));
    }

    /**
     * Drops every queued strike at once, including ones that have not yet expired.
     */
    public static void clearAll() {
        ACTIVE_LIGHTNINGS.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for many stages, so this guard keeps drawing and expiry to a single pass
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;
        Level currentLevel = Minecraft.m_91087_().f_91073_;
        // While no level exists, nothing is drawn and expired strikes are not pruned either.
        if (currentLevel == null) return; // 安全检查：确保 level 已初始化
        ResourceLocation currentDimension = currentLevel.m_46472_().m_135782_();
        // Read once so that every strike in this pass uses the same clock for expiry and fade.
        long currentTime = System.currentTimeMillis();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 cameraPos = event.getCamera().m_90583_();

        poseStack.m_85836_();
        // The negated camera position is applied to the freshly pushed pose. The matrix that
        // renderLightningBolt later reads carries this offset, which lets strike coordinates stay
        // in world space.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // 传递当前维度和时间给 renderLightnings
        renderLightnings(poseStack, bufferSource, currentTime, currentDimension);

        // Pops the pose pushed above, so later stages see it unchanged. The buffer source call
        // follows only after every strike has been written.
        poseStack.m_85849_();
        bufferSource.m_109911_();
    }

    // 根据距离计算分段数，有上下限
    private static int calculateSegments(double distance) {
        // 上下限设置
        final double MIN_DIST = 0.5;
        final double MAX_DIST = 15.0;
        final int MIN_SEG = 2;
        final int MAX_SEG = 10;
        
        // Results run from 2 to 10, so a path holds 3 to 11 points.
        if (distance <= MIN_DIST) return MIN_SEG;
        if (distance >= MAX_DIST) return MAX_SEG;
        
        // 在范围内按幂曲线插值
        double t = Math.pow((distance - MIN_DIST) / (MAX_DIST - MIN_DIST), 0.7);
        // Worked example: distance 8 gives (7.5/14.5)^0.7 ≈ 0.63, then 2 + 0.63 × 8 ≈ 7.04, which
        // rounds to 7 segments.
        return (int)Math.round(MIN_SEG + t * (MAX_SEG - MIN_SEG));
    }

    // 根据距离计算位移幅度
    private static float calculateDisplacement(double distance) {
        // 上下限设置
        final double MIN_DIST = 0.5;
        final double MAX_DIST = 15.0;
        final float MIN_DISP = 0.10f;
        final float MAX_DISP = 0.80f;
        
        if (distance <= MIN_DIST) return MIN_DISP;
        if (distance >= MAX_DIST) return MAX_DISP;
        
        // 在范围内线性插值
        double t = (distance - MIN_DIST) / (MAX_DIST - MIN_DIST);
        // Worked example: distance 8 gives t ≈ 0.517, so the result is 0.10 + 0.517 × 0.70 ≈ 0.46.
        return (float)(MIN_DISP + t * (MAX_DISP - MIN_DISP));
    }

    // 根据距离计算分支数，有上下限
    private static int calculateBranchCount(double distance) {
        // 上下限设置
        final double MIN_DIST = 1.0;
        final double MAX_DIST = 12.0;
        final int MIN_BRANCHES = 0;
        final int MAX_BRANCHES = 4;
        
        if (distance <= MIN_DIST) return MIN_BRANCHES;
        if (distance >= MAX_DIST) return MAX_BRANCHES;
        
        // 使用幂曲线，使得小距离分支少，大距离分支多
        double t = Math.pow((distance - MIN_DIST) / (MAX_DIST - MIN_DIST), 1.5);
        // The 1.5 exponent keeps counts low for mid lengths. Worked example: distance 8 gives
        // (7/11)^1.5 ≈ 0.51, then 4 × 0.51 ≈ 2.03, which rounds to 2 branches.
        return (int)Math.round(MIN_BRANCHES + t * (MAX_BRANCHES - MIN_BRANCHES));
    }

    // 计算分支长度，有上下限
    private static double calculateBranchLength(double mainDistance) {
        // 上下限设置
        final double MIN_DIST = 1.0;
        final double MAX_DIST = 12.0;
        final double MIN_LEN = 0.5;
        final double MAX_LEN = 3.0;
        
        if (mainDistance <= MIN_DIST) return MIN_LEN;
        if (mainDistance >= MAX_DIST) return MAX_LEN;
        
        // 在范围内线性插值
        double t = (mainDistance - MIN_DIST) / (MAX_DIST - MIN_DIST);
        // Worked example: distance 8 gives 0.5 + (7/11) × 2.5 ≈ 2.09.
        return MIN_LEN + t * (MAX_LEN - MIN_LEN);
    }

    // 逐个渲染闪电，并移除已过期的闪电
    private static void renderLightnings(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, 
                                         long currentTime, ResourceLocation currentDimension) {
        // Entries are removed through this iterator, which removes them from the map itself.
        Iterator<Map.Entry<String, ActiveLightning>> iterator = ACTIVE_LIGHTNINGS.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<String, ActiveLightning> entry = iterator.next();
            ActiveLightning lightning = entry.getValue();
            
            // Expiry is tested before the dimension filter, so strikes belonging to other
            // dimensions are still pruned here.
            if (currentTime - lightning.birthTime > lightning.duration * 50) {
                iterator.remove();
                continue;
            }
            // 维度过滤：只渲染与当前维度一致的闪电
            if (lightning.dimension != null && !lightning.dimension.equals(currentDimension)) {
                continue;
            }

            float age = (float) (currentTime - lightning.birthTime) / (lightning.duration * 50);
            // Alpha stays at 1 for the first 60% of the lifetime, then falls linearly to 0. For
            // example, age 0.8 gives (1 − 0.8) / 0.4 = 0.5.
            float alpha = age < 0.6f ? 1.0f : Math.max(0.0f, (1.0f - age) / 0.4f);

            // 计算主闪电参数
            double mainDistance = lightning.startPos.m_82554_(lightning.endPos);
            int mainSegments = calculateSegments(mainDistance);
            float displacement = calculateDisplacement(mainDistance);
            int branchCount = calculateBranchCount(mainDistance);
            double branchLen = calculateBranchLength(mainDistance);

            // 生成主闪电路径
            List<Vec3> path = generateLightningPath(
                lightning.startPos,
                lightning.endPos,
                mainSegments,
                displacement
            );

            // All layers and branches of this strike are written to one consumer. Each width is k
            // × min(1, mainDistance / 2) with a floor, so bolts shorter than 2 thin out. For
            // example, mainDistance 1 gives a magic outer width of 0.25, which becomes 0.15 after
            // scaling. Layers are drawn outer, middle, inner, with colour alpha scaled by the
            // fade.
            VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110502_());

            // 渲染主闪电 - 宽度随距离自适应
            if (lightning.isMagic) {
                // 魔法闪电 - 紫色系
                // 外层
                renderLightningBolt(poseStack, vertexConsumer, path, 
                    new Color(160, 50, 255, (int)(80 * alpha)),
                    Math.max(0.05f, 0.5f * (float)Math.min(1.0, mainDistance / 2.0)),
                    EXTEND_OUTER);
                    
                // 中层
                renderLightningBolt(poseStack, vertexConsumer, path, 
                    new Color(230, 150, 255, (int)(200 * alpha)),
                    Math.max(0.02f, 0.1f * (float)Math.min(1.0, mainDistance / 2.0)),
                    EXTEND_GLOW);
                    
                // 内层
                renderLightningBolt(poseStack, vertexConsumer, path, 
                    new Color(200, 100, 255, (int)(255 * alpha)),
                    Math.max(0.05f, 0.25f * (float)Math.min(1.0, mainDistance / 2.0)),
                    EXTEND_INNER);
                    
                // 渲染魔法分支
                for (int i = 0; i < branchCount; i++) {
                    // The path never changes inside this loop, so either every branch is drawn or
                    // none is. Fewer than 5 points means fewer than 4 segments.
                    if (path.size() < 5) break; // 确保有足够点位
                    
                    // 随机选择分支起点
                    int branchIndex = 2 + RANDOM.nextInt(Math.max(1, path.size() - 4));
                    // The start index runs from 2 to size − 3, which keeps branches off the first
                    // two and last two points. For example, 8 points give 2 + nextInt(4), so
                    // indexes 2 to 5.
                    Vec3 branchStart = path.get(branchIndex);
                    
                    // 生成分支终点
                    Vec3 branchEnd = branchStart.m_82520_(
                        (RANDOM.nextDouble() - 0.5) * branchLen * 2.0,
                        (RANDOM.nextDouble() - 0.5) * branchLen * 0.8,
                        (RANDOM.nextDouble() - 0.5) * branchLen * 2.0
                    );
                    
                    // 计算分支参数
                    double bDist = branchStart.m_82554_(branchEnd);
                    // The branch end lies within ±branchLen horizontally but only ±0.4 × branchLen
                    // vertically. Its own length then goes through the same calculators.
                    int bSeg = Math.max(2, calculateSegments(bDist));
                    // Branch jitter is 70% of what an equally long main bolt would get.
                    float bDisp = calculateDisplacement(bDist) * 0.7f;
                    
                    // 生成分支路径
                    List<Vec3> bPath = generateLightningPath(branchStart, branchEnd, bSeg, bDisp);
                    
                    // 渲染分支 - 紫色系
                    // 外层
                    renderLightningBolt(poseStack, vertexConsumer, bPath, 
                        new Color(180, 80, 255, (int)(150 * alpha * 0.7f)),
                        Math.max(0.02f, 0.12f * (float)Math.min(1.0, mainDistance / 2.0)),
                        EXTEND_OUTER * 0.7f);
                        
                    // 中层
                    renderLightningBolt(poseStack, vertexConsumer, bPath, 
                        new Color(210, 130, 255, (int)(120 * alpha * 0.7f)),
                        Math.max(0.01f, 0.06f * (float)Math.min(1.0, mainDistance / 2.0)),
                        EXTEND_GLOW * 0.7f);
                        
                    // 内层
                    renderLightningBolt(poseStack, vertexConsumer, bPath, 
                        new Color(200, 100, 255, (int)(180 * alpha * 0.7f)),
                        Math.max(0.02f, 0.15f * (float)Math.min(1.0, mainDistance / 2.0)),
                        EXTEND_INNER * 0.7f);
                }
            } else {
                // 普通闪电 - 黄色系
                // 外层
                renderLightningBolt(poseStack, vertexConsumer, path, 
                    new Color(255, 200, 50, (int)(80 * alpha)),
                    Math.max(0.05f, 0.4f * (float)Math.min(1.0, mainDistance / 2.0)),
                    EXTEND_OUTER);

                // 中层
                renderLightningBolt(poseStack, vertexConsumer, path, 
                    new Color(255, 255, 200, (int)(200 * alpha)),
                    Math.max(0.02f, 0.08f * (float)Math.min(1.0, mainDistance / 2.0)),
                    EXTEND_GLOW);

                // 内层 - 黄色
                renderLightningBolt(poseStack, vertexConsumer, path, 
                    new Color(255, 255, 0, (int)(255 * alpha)),
                    Math.max(0.05f, 0.2f * (float)Math.min(1.0, mainDistance / 2.0)),
                    EXTEND_INNER);

                // 渲染分支 - 随机长度和方向
                for (int i = 0; i < branchCount; i++) {
                    // Same rule as the magic branches: no branches on paths shorter than 5 points.
                    if (path.size() < 5) break; // 确保有足够点位
                    
                    // 随机选择分支起点
                    int branchIndex = 2 + RANDOM.nextInt(Math.max(1, path.size() - 4));
                    // Same index range as the magic branch: 2 to size − 3.
                    Vec3 branchStart = path.get(branchIndex);
                    
                    // 生成分支终点 - 随机长度和方向
                    Vec3 branchEnd = branchStart.m_82520_(
                        (RANDOM.nextDouble() - 0.5) * branchLen * 2.0,
                        (RANDOM.nextDouble() - 0.5) * branchLen * 0.8,
                        (RANDOM.nextDouble() - 0.5) * branchLen * 2.0
                    );
                    
                    // 计算分支参数
                    double bDist = branchStart.m_82554_(branchEnd);
                    // Branch segment count comes from the branch's own length, not the main
                    // bolt's.
                    int bSeg = Math.max(2, calculateSegments(bDist));
                    // As with magic branches, jitter is reduced to 70%.
                    float bDisp = calculateDisplacement(bDist) * 0.7f;
                    
                    // 生成分支路径
                    List<Vec3> bPath = generateLightningPath(branchStart, branchEnd, bSeg, bDisp);
                    
                    // 渲染分支 - 黄色
                    // 外层
                    renderLightningBolt(poseStack, vertexConsumer, bPath, 
                        new Color(255, 220, 50, (int)(150 * alpha * 0.7f)),
                        Math.max(0.02f, 0.1f * (float)Math.min(1.0, mainDistance / 2.0)),
                        EXTEND_OUTER * 0.7f);
                        
                    // 中层
                    renderLightningBolt(poseStack, vertexConsumer, bPath, 
                        new Color(255, 255, 150, (int)(120 * alpha * 0.7f)),
                        Math.max(0.01f, 0.05f * (float)Math.min(1.0, mainDistance / 2.0)),
                        EXTEND_GLOW * 0.7f);
                        
                    // 内层
                    renderLightningBolt(poseStack, vertexConsumer, bPath, 
                        new Color(255, 255, 0, (int)(180 * alpha * 0.7f)),
                        Math.max(0.02f, 0.12f * (float)Math.min(1.0, mainDistance / 2.0)),
                        EXTEND_INNER * 0.7f);
                }
            }
        }
    }

    /**
     * Returns start, then segments − 1 jittered interior points, then end, so segments + 1 points
     * in total. The first and last points are never moved.
     */
    private static List<Vec3> generateLightningPath(Vec3 start, Vec3 end, int segments, float displacement) {
        List<Vec3> points = new ArrayList<>();
        points.add(start);
        
        // With fewer than 2 segments, or near-zero length, only the two endpoints are returned.
        // This also keeps getPerpendicularVector from dividing by a zero length.
        if (segments < 2) {
            points.add(end);
            return points;
        }
        
        Vec3 direction = end.m_82546_(start);
        double totalLength = direction.m_82553_();
        if (totalLength < 0.01) {
            points.add(end);
            return points;
        }
        
        // 生成点
        for (int i = 1; i < segments; i++) {
            double t = (double) i / segments;
            // Base points are evenly spaced along the straight line. offsetScale is sin(t·π) ×
            // displacement × a random factor from 0.3 to 1.0, so it vanishes at the ends and peaks
            // midway. For example, t = 0.5 with displacement 0.46 gives 0.14 to 0.46.
            Vec3 basePos = start.m_82549_(direction.m_82490_(t));
            
            // 计算位移大小 - 在中间段更大，两端更小
            double offsetScale = Math.sin(t * Math.PI) * displacement * (0.3 + RANDOM.nextDouble() * 0.7);
            
            // 在垂直平面上生成随机位移
            Vec3 perp1 = getPerpendicularVector(direction);
            // perp1 and perp2 are recomputed on every iteration from the same direction, so all
            // points are offset within the same plane across the line.
            Vec3 perp2 = direction.m_82537_(perp1).m_82541_();
            
            double angle = RANDOM.nextDouble() * 2 * Math.PI;
            // A random angle spreads the offset evenly around the line, with length offsetScale.
            double offsetX = Math.cos(angle) * offsetScale;
            double offsetZ = Math.sin(angle) * offsetScale;
            
            Vec3 offset = perp1.m_82490_(offsetX).m_82549_(perp2.m_82490_(offsetZ));
            
            // 添加一些垂直分量
            double vertOffset = (RANDOM.nextDouble() - 0.5) * offsetScale * 0.3;
            // Adds a world-vertical nudge of up to ±0.15 × offsetScale on top of the in-plane
            // offset.
            offset = offset.m_82549_(new Vec3(0, vertOffset, 0));
            
            points.add(basePos.m_82549_(offset));
        }
        
        points.add(end);
        return points;
    }
    
    private static Vec3 getPerpendicularVector(Vec3 vec) {
        // 找一个与向量垂直的非零向量
        Vec3 up = new Vec3(0, 1, 0);
        
        // 如果向量接近垂直，使用另一个向量
        if (Math.abs(vec.f_82480_ / vec.m_82553_()) > 0.9) {
            // When the vector's vertical share exceeds 0.9, combining it with straight up would
            // give a near-zero result, so the x axis is used instead. The normalisation divides by
            // the length, so callers must pass a non-zero vector.
            up = new Vec3(1, 0, 0);
        }
        
        return vec.m_82537_(up).m_82541_();
    }

    /**
     * Draws each consecutive point pair as an open square tube, built from four side quads with no
     * end caps. The final width is used as an offset on both sides, so the square's side is 2 ×
     * width after scaling.
     */
    private static void renderLightningBolt(PoseStack poseStack, VertexConsumer vertexConsumer, 
                                     List<Vec3> points, Color color, float width, float extend) {
        // 全局宽度缩放
        width *= BOLT_WIDTH_SCALE;
        
        // 最小宽度检查
        if (points.size() < 2 || width < 0.001f) return;
        
        // Read once, so every segment uses the camera-offset pose set up in onRenderLevel.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        
        float red = color.getRed() / 255f;
        float green = color.getGreen() / 255f;
        float blue = color.getBlue() / 255f;
        float alpha = color.getAlpha() / 255f;
        
        for (int i = 0; i < points.size() - 1; i++) {
            Vec3 p1 = points.get(i);
            Vec3 p2 = points.get(i + 1);
            
            Vec3 direction = p2.m_82546_(p1);
            double length = direction.m_82553_();
            // Segments shorter than 0.01 are skipped, which keeps the normalisation away from zero
            // lengths.
            if (length < 0.01) continue;
            
            Vec3 dirNorm = direction.m_82541_();
            Vec3 p1Ext = p1.m_82546_(dirNorm.m_82490_(extend));
            Vec3 p2Ext = p2.m_82549_(dirNorm.m_82490_(extend));
            
            Vec3 up = new Vec3(0, 1, 0);
            // Same near-vertical switch as getPerpendicularVector, but tested directly on the
            // normalised y component.
            if (Math.abs(dirNorm.f_82480_) > 0.9) up = new Vec3(1, 0, 0);
            
            Vec3 right = dirNorm.m_82537_(up).m_82541_();
            Vec3 perp = right.m_82537_(dirNorm).m_82541_();
            
            Vec3[] corners = new Vec3[4];
            // The four corners lie at (±width, ±width) in the right/perp frame, visited in
            // rotating order. For example, a normal outer width of 0.24 gives a 0.48-wide square.
            corners[0] = p1Ext.m_82549_(right.m_82490_(width)).m_82549_(perp.m_82490_(width));
            corners[1] = p1Ext.m_82549_(right.m_82490_(-width)).m_82549_(perp.m_82490_(width));
            corners[2] = p1Ext.m_82549_(right.m_82490_(-width)).m_82549_(perp.m_82490_(-width));
            corners[3] = p1Ext.m_82549_(right.m_82490_(width)).m_82549_(perp.m_82490_(-width));
            
            // Each quad joins one edge of the start square to the matching edge at the far end,
            // with the far corners listed in reverse order so the four vertices walk the quad's
            // perimeter.
            addQuad(vertexConsumer, matrix, corners[0], corners[1],
                   p2Ext.m_82549_(right.m_82490_(-width)).m_82549_(perp.m_82490_(width)),
                   p2Ext.m_82549_(right.m_82490_(width)).m_82549_(perp.m_82490_(width)),
                   red, green, blue, alpha);
                   
            addQuad(vertexConsumer, matrix, corners[1], corners[2],
                   p2Ext.m_82549_(right.m_82490_(-width)).m_82549_(perp.m_82490_(-width)),
                   p2Ext.m_82549_(right.m_82490_(-width)).m_82549_(perp.m_82490_(width)),
                   red, green, blue, alpha);
                   
            addQuad(vertexConsumer, matrix, corners[2], corners[3],
                   p2Ext.m_82549_(right.m_82490_(width)).m_82549_(perp.m_82490_(-width)),
                   p2Ext.m_82549_(right.m_82490_(-width)).m_82549_(perp.m_82490_(-width)),
                   red, green, blue, alpha);
                   
            addQuad(vertexConsumer, matrix, corners[3], corners[0],
                   p2Ext.m_82549_(right.m_82490_(width)).m_82549_(perp.m_82490_(width)),
                   p2Ext.m_82549_(right.m_82490_(width)).m_82549_(perp.m_82490_(-width)),
                   red, green, blue, alpha);
        }
    }
    
    private static void addQuad(VertexConsumer buffer, Matrix4f matrix, 
                         Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4,
                         float r, float g, float b, float a) {
        // Every vertex receives the same colour and the same constant pairs 240,240 and 0,0,1.
        // Only the second pair of numbers varies, in the order (0,0), (1,0), (1,1), (0,1) across
        // v1 to v4.
        buffer.m_252986_(matrix, (float)v1.f_82479_, (float)v1.f_82480_, (float)v1.f_82481_)
              .m_85950_(r, g, b, a).m_7421_(0, 0).m_7120_(240, 240)
              .m_5601_(0, 0, 1).m_5752_();
              
        buffer.m_252986_(matrix, (float)v2.f_82479_, (float)v2.f_82480_, (float)v2.f_82481_)
              .m_85950_(r, g, b, a).m_7421_(1, 0).m_7120_(240, 240)
              .m_5601_(0, 0, 1).m_5752_();
              
        buffer.m_252986_(matrix, (float)v3.f_82479_, (float)v3.f_82480_, (float)v3.f_82481_)
              .m_85950_(r, g, b, a).m_7421_(1, 1).m_7120_(240, 240)
              .m_5601_(0, 0, 1).m_5752_();
              
        buffer.m_252986_(matrix, (float)v4.f_82479_, (float)v4.f_82480_, (float)v4.f_82481_)
              .m_85950_(r, g, b, a).m_7421_(0, 1).m_7120_(240, 240)
              .m_5601_(0, 0, 1).m_5752_();
    }

    /**
     * Holds one queued strike's settings. All fields are final.
     */
    private static class ActiveLightning {
        final LivingEntity caster;
        final Vec3 startPos;
        final Vec3 endPos;
        /**
         * Counts 50 ms units. The lifetime in milliseconds is duration × 50.
         */
        final int duration;
        final long birthTime;
        final boolean isMagic;
        /**
         * A null value makes the strike render in every dimension.
         */
        final ResourceLocation dimension; // 记录闪电生成时的维度

        ActiveLightning(LivingEntity caster, Vec3 startPos, Vec3 endPos, int duration, boolean isMagic, ResourceLocation dimension) {
            this.caster = caster;
            this.startPos = startPos;
            this.endPos = endPos;
            this.duration = duration;
            // Age is measured from construction, which happens inside addStrike.
            this.birthTime = System.currentTimeMillis();
            this.isMagic = isMagic;
            this.dimension = dimension;
        }
    }
}
