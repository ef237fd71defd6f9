/*
 * Draws an animated shield effect around living entities on the client, in the world render pass.
 * addShield registers a shield under its entity's UUID in a shared concurrent map; removeShield
 * starts a 500 ms fade, while forceRemoveShield drops the entry at once. On every level-render
 * event at the AFTER_TRIPWIRE_BLOCKS stage, onRenderLevel copies the entries, sorts them far to
 * near, prunes stale ones and calls renderShield for each remaining shield. renderShield derives
 * radius, height and alpha from the shield's age, layers sigil, dome, bands, pillars and embers
 * through DarkMagicRender, then adds a ring (renderRing/addQuad) and orbiting meteors whose trail
 * points persist in the ActiveShield between frames.
 */
package com.norlatix.lwwwwmod.client.renderer.shield;

import com.norlatix.lwwwwmod.client.renderer.util.DarkMagicRender;
import com.norlatix.lwwwwmod.events.shield.ShieldActivateEvent;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShieldRenderer {
    /**
     * Keyed by the UUID from the entity's m_20148_, so one entity holds at most one shield; the
     * render loop reads a copied snapshot of this map and removes entries here by key.
     */
    private static final Map<UUID, ActiveShield> ACTIVE_SHIELDS = new ConcurrentHashMap<>();
    
    private static final float SHIELD_OPACITY = 1.0F;
    private static final float FLOAT_AMPLITUDE = 0.35F;
    /**
     * Used as cycles per millisecond in sin(age * FLOAT_SPEED * 2π), so the bob repeats about
     * every 4545 ms and swings by ±FLOAT_AMPLITUDE.
     */
    private static final float FLOAT_SPEED = 0.00022F;

    // 护盾配色：血红 / 深红 / 紫色奥术 / 橙色火苗作点缀。
    private static final Color COLOR_BLOOD = new Color(0xD6, 0x16, 0x2E);
    private static final Color COLOR_CRIMSON = new Color(0xFF, 0x4E, 0x5C);
    private static final Color COLOR_VIOLET = new Color(0xA8, 0x52, 0xFF);
    private static final Color COLOR_ARCANE = new Color(0xE8, 0x96, 0xFF);
    private static final Color COLOR_EMBER = new Color(0xFF, 0x7E, 0x40);

    /**
     * Indexed by the band loop in renderShield, so it needs at least three entries.
     */
    private static final Color[] RING_COLORS = { COLOR_CRIMSON, new Color(0xFF, 0x5C, 0xBE), COLOR_VIOLET };

    private static final int METEOR_COUNT = 4;
    /**
     * Radians added per millisecond of age, so each meteor completes an orbit in about 2π / 0.002
     * ≈ 3142 ms.
     */
    private static final double METEOR_SPEED = 0.002;
    /**
     * Maximum number of points kept per meteor trail; one point is added per rendered frame, so
     * the trail's length in time depends on frame rate.
     */
    private static final int TRAIL_LENGTH = 48;
    private static final double METEOR_RADIUS_FACTOR = 0.72;
    private static final double COMET_ORBIT_HEIGHT = 0.62;
    /**
     * Applied as +55° to even-indexed meteors and −55° to odd ones, giving two crossing orbit
     * planes.
     */
    private static final double COMET_TILT = Math.toRadians(55.0);

    /**
     * Milliseconds from startFadeOut until the entry is removed; also the divisor of the fade
     * alpha in renderShield.
     */
    private static final long FADE_OUT_DURATION = 500L;
    /**
     * Serves twice: as the fraction of the bounding-box measure added to the entity height for the
     * shield centre, and as the cut value passed to DarkMagicRender.dome.
     */
    private static final double DOME_TOP_CUT = 0.25;
    private static final double SIGIL_RING_LIFT = 0.4;
    
    /**
     * Per-entity shield state: the triggering event, wall-clock birth time, the dimension recorded
     * at creation, fade-out state and lazily created meteor trails.
     */
    private static class ActiveShield {
        final ShieldActivateEvent event;
        final long birthTime;
        final net.minecraft.resources.ResourceLocation dimension;
        private boolean fadingOut = false;
        private long fadeOutStartTime = 0L;

        /**
         * Left null until the first renderMeteors call allocates METEOR_COUNT lists; a new
         * ActiveShield for the same entity starts with empty trails.
         */
        LinkedList<Vec3>[] meteorTrails;
        
        ActiveShield(ShieldActivateEvent event, net.minecraft.resources.ResourceLocation dimension) {
            this.event = event;
            this.dimension = dimension;
            this.birthTime = System.currentTimeMillis();
        }
        
        /**
         * Idempotent: a second call keeps the first start time, so repeated removals do not extend
         * the fade.
         */
        void startFadeOut() {
            if (!fadingOut) {
                fadingOut = true;
                fadeOutStartTime = System.currentTimeMillis();
            }
        }
        
        boolean isFadingOut() {
            return fadingOut;
        }
        
        /**
         * True once 500 ms or more have passed since the fade began; always false while not
         * fading.
         */
        boolean isFadeOutComplete(long currentTime) {
            return fadingOut && (currentTime - fadeOutStartTime) >= FADE_OUT_DURATION;
        }
    }

    /**
     * A null entity yields a null dimension, which makes the per-frame dimension check skip this
     * shield.
     */
    public static void addShield(ShieldActivateEvent event) {
        net.minecraft.resources.ResourceLocation dimension = event.getEntity() != null ?
                event.getEntity().m_9236_().m_46472_().m_135782_() : null;
        addShield(event, dimension);
    }

    /**
     * Replaces any existing entry for the same entity, which resets birth time, fade state and
     * meteor trails.
     */
    public static void addShield(ShieldActivateEvent event, net.minecraft.resources.ResourceLocation dimension) {
        ACTIVE_SHIELDS.put(event.getEntity().m_20148_(), new ActiveShield(event, dimension));
    }

    /**
     * Unknown UUIDs are ignored; the entry stays in the map and keeps rendering with falling alpha
     * until the render loop sees the fade complete.
     */
    public static void removeShield(UUID entityUuid) {
        ActiveShield shield = ACTIVE_SHIELDS.get(entityUuid);
        if (shield != null && !shield.isFadingOut()) {
            shield.startFadeOut();
        }
    }

    public static void forceRemoveShield(UUID entityUuid) { ACTIVE_SHIELDS.remove(entityUuid); }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Every other render stage returns immediately, so the shields are drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;

        long currentTime = System.currentTimeMillis();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
        
        Level currentLevel = Minecraft.m_91087_().f_91073_;
        // Returning here happens before m_85836_, so the m_85836_/m_85849_ pair below stays
        // balanced.
        if (currentLevel == null) return;
        
        net.minecraft.resources.ResourceLocation currentDimension = currentLevel.m_46472_().m_135782_();
        // One vertex consumer from RenderType.m_110502_() is shared by every shield drawn this
        // frame.
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110502_());

        Vec3 cameraPos = event.getCamera().m_90583_();
        poseStack.m_85836_();
        // Vertices below are given in world coordinates; the negated camera position passed to
        // m_85837_ puts them relative to the camera.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // 由远及近绘制，便于半透明叠加
        List<Map.Entry<UUID, ActiveShield>> sortedShields = new ArrayList<>(ACTIVE_SHIELDS.entrySet());
        // Comparing dist2 to dist1 sorts descending, e.g. squared distances 100 and 25 put the 100
        // entry first.
        sortedShields.sort((e1, e2) -> {
            double dist1 = e1.getValue().event.getEntity().m_20280_(event.getCamera().m_90592_());
            double dist2 = e2.getValue().event.getEntity().m_20280_(event.getCamera().m_90592_());
            return Double.compare(dist2, dist1);
        });

        // The iterator walks the copied list, so iterator.remove alone would not drop a shield;
        // each removal also deletes the key from ACTIVE_SHIELDS.
        Iterator<Map.Entry<UUID, ActiveShield>> iterator = sortedShields.iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveShield> entry = iterator.next();
            ActiveShield shield = entry.getValue();
            LivingEntity entity = shield.event.getEntity();
            
            // Entries whose entity is null or fails m_6084_ are deleted permanently.
            if (entity == null || !entity.m_6084_()) {
                iterator.remove();
                ACTIVE_SHIELDS.remove(entry.getKey());
                continue;
            }
            
            if (shield.isFadingOut() && shield.isFadeOutComplete(currentTime)) {
                iterator.remove();
                ACTIVE_SHIELDS.remove(entry.getKey());
                continue;
            }

            // A shield whose entity's m_9236_ is not the current client Level is deleted, not
            // merely skipped.
            if (entity.m_9236_() != currentLevel) {
                iterator.remove();
                ACTIVE_SHIELDS.remove(entry.getKey());
                continue;
            }
            
            // A dimension mismatch only skips drawing; the entry stays for later frames.
            if (shield.dimension != null && !shield.dimension.equals(currentDimension)) continue;

            renderShield(poseStack, vertexConsumer, entity, shield, currentTime);
        }

        poseStack.m_85849_();
        // Called once after the pose is restored, so all shields' vertices go through the shared
        // buffer source together.
        bufferSource.m_109911_();
    }

    /**
     * Computes placement and opacity from age, then draws its layers in a fixed order; returns
     * early without updating meteor trails when alpha is below 0.01.
     */
    private static void renderShield(PoseStack poseStack, VertexConsumer vertexConsumer,
            LivingEntity entity, ActiveShield shield, long currentTime) {
        // 护盾入场时从实体上方缩小状态下落并展开，之后围绕目标高度上下浮动。
        AABB bb = entity.m_20191_();
        double entityCenterY = entity.m_20182_().f_82480_ + bb.m_82376_() * DOME_TOP_CUT;
        // Example: a largest box measure of 0.6 gives 0.6 * 1.5 + 2.0 = 2.9.
        double baseRadius = Math.max(bb.m_82362_(), bb.m_82385_()) * 1.5 + 2.0;

        long age = currentTime - shield.birthTime;
        // Duration is scaled by 50 ms per unit, e.g. 200 gives 10000 ms, of which the first 10%
        // (1000 ms) is the entry animation.
        float totalDuration = shield.event.getDuration() * 50.0F;
        // With a zero duration the division yields Infinity or NaN; either way the progress < 0.1
        // test fails and the shield skips the entry animation.
        float progress = Math.min(1.0F, (float) age / totalDuration);
        float entryProgress = Math.min(1.0F, progress / 0.1F);

        float fadeProgress = 1.0F;
        if (shield.isFadingOut()) {
            // Falls linearly from 1 to 0 over FADE_OUT_DURATION, e.g. 250 ms into the fade gives
            // 0.5, then clamped to [0, 1].
            fadeProgress = 1.0F - ((float) (currentTime - shield.fadeOutStartTime) / FADE_OUT_DURATION);
            fadeProgress = Math.max(0.0F, Math.min(1.0F, fadeProgress));
        }

        double radius;
        double centerY;
        float alpha;

        // Example: duration 200 and age 500 ms give progress 0.05 and t 0.5, so radius is 0.6 *
        // baseRadius, height is halfway down from the start height and alpha is 0.5.
        if (progress < 0.1F) {
            float t = entryProgress;
            radius = baseRadius * (0.2F + 0.8F * t);
            double startY = entity.m_20182_().f_82480_ + bb.m_82376_() * 2.0;
            centerY = startY + (entityCenterY - startY) * t;
            alpha = t;
        } else {
            radius = baseRadius;
            float floatOffset = (float) (Math.sin(age * FLOAT_SPEED * Math.PI * 2.0) * FLOAT_AMPLITUDE);
            centerY = entityCenterY + floatOffset;
            alpha = 1.0F;
        }

        alpha *= fadeProgress;
        // At age 0 alpha is 0, so nothing is drawn on the first frame of a new shield.
        if (alpha < 0.01F) return;

        Color shieldColor = DarkMagicRender.withAlpha(COLOR_BLOOD, SHIELD_OPACITY * alpha);
        Vec3 center = new Vec3(entity.m_20182_().f_82479_, centerY, entity.m_20182_().f_82481_);

        // 地脉法阵 + 紫色穹壳 + 血红→紫罗兰能量柱 + 火苗。
        float breath = 0.55f + 0.45f * (float) Math.sin(age * 0.0042);
        float fastBreath = 0.5f + 0.5f * (float) Math.sin(age * 0.011);

        // The two vectors returned for UP are reused as the in-plane axes of the sigil, every band
        // and every pillar cap ring.
        Vec3[] groundBasis = DarkMagicRender.basis(DarkMagicRender.UP);
        Vec3 gu = groundBasis[0];
        Vec3 gv = groundBasis[1];
        // 地脉法阵水平铺开，位于中心略下方。
        DarkMagicRender.sigil(poseStack, vertexConsumer, center.m_82520_(0, -0.35, 0),
                DarkMagicRender.UP, gu, gv, radius * 1.25, age * 0.00055,
                DarkMagicRender.withAlpha(COLOR_BLOOD, 0.72f * alpha * breath),
                DarkMagicRender.withAlpha(COLOR_CRIMSON, 0.70f * alpha * breath),
                radius * 0.4);
        DarkMagicRender.dome(poseStack, vertexConsumer, center, radius * 1.05, radius * 1.15,
                DarkMagicRender.withAlpha(COLOR_VIOLET, 0.20f * alpha * (0.6f + 0.4f * breath)), 7, 24,
                DOME_TOP_CUT);

        // 在法阵之上、穹面之内上下流转的环带。
        for (int i = 0; i < 3; i++) {
            // 2.0944 ≈ 2π/3, so the three bands move 120° apart in phase.
            double phase = age * 0.0016 + i * 2.0944;
            double slide = 0.5 + 0.5 * Math.sin(phase);
            double ringY = centerY + slide * radius * 0.60;
            double domeRatio = slide * 0.60 / 1.15;
            // Shrinks the band as it rises, tracing a rounded outline: slide 0 gives about 1.04 *
            // radius, slide 1 gives ratio 0.52 and about 0.89 * radius; the 0.08 floor bounds the
            // square-root argument.
            double ringRadius = radius * 1.05 * Math.sqrt(Math.max(0.08, 1.0 - domeRatio * domeRatio)) * 0.99;
            // Varies between 0 and 0.6 times the shield alpha, offset by 1.2 rad from the height
            // cycle.
            float ringAlpha = alpha * (0.30f + 0.30f * (float) Math.cos(phase + 1.2));
            DarkMagicRender.ring(poseStack, vertexConsumer, new Vec3(center.f_82479_, ringY, center.f_82481_),
                    gu, gv, ringRadius * 0.97, ringRadius,
                    DarkMagicRender.withAlpha(RING_COLORS[i], ringAlpha), 40);
        }

        // 围绕穹面的血红→紫罗兰能量柱。
        int pillarCount = 4;
        for (int i = 0; i < pillarCount; i++) {
            double angle = age * 0.0009 + (Math.PI * 2.0) * i / pillarCount;
            // Four pillars 90° apart on a circle of 0.95 * radius, turning at 0.0009 rad per
            // millisecond.
            Vec3 base = center.m_82520_(Math.cos(angle) * radius * 0.95, 0, Math.sin(angle) * radius * 0.95);
            // Blend factors are 0, 1/3, 2/3 and 1, so the first pillar is pure blood red and the
            // last pure violet; pillarCount must stay at least 2 or the divisor becomes zero.
            Color pillarColor = DarkMagicRender.blend(COLOR_BLOOD, COLOR_VIOLET,
                    (float) i / (pillarCount - 1));
            // The pillar spans from 0.35 below the centre height to 0.75 * radius above it; the
            // width direction (−sin, 0, cos) lies tangent to the circle, and the width never drops
            // below 0.04.
            DarkMagicRender.line(poseStack, vertexConsumer, base.m_82520_(0, -0.35, 0),
                    base.m_82520_(0, radius * 0.75, 0), new Vec3(-Math.sin(angle), 0, Math.cos(angle)),
                    Math.max(0.04, radius * 0.04), DarkMagicRender.withAlpha(pillarColor, 0.50f * alpha * fastBreath));
            DarkMagicRender.ring(poseStack, vertexConsumer, base.m_82520_(0, radius * 0.78, 0),
                    gu, gv, radius * 0.045, radius * 0.075,
                    DarkMagicRender.withAlpha(COLOR_ARCANE, 0.70f * alpha * fastBreath), 16);
        }

        // 上升的火星拖尾，颜色随生命周期由橙色渐变为紫色。
        int emberCount = 10;
        for (int i = 0; i < emberCount; i++) {
            double seed = i * 1.6180339; // golden seed for spread
            // Each ember repeats its rise every 1 / 0.0004 = 2500 ms, offset per ember by its
            // seed; e.g. ember 1 (seed 1.618) starts at life 0.618.
            double life = (age * 0.0004 + seed) % 1.0;
            double angle = seed * 2.4 + age * 0.0005;
            // Keeps each ember between 0.90 and 1.06 times the radius from the centre axis.
            double emberRadius = radius * (0.90 + 0.16 * Math.sin(seed * 3.1));
            Vec3 streakBase = new Vec3(center.f_82479_ + Math.cos(angle) * emberRadius,
                    centerY + life * radius * 1.3,
                    center.f_82481_ + Math.sin(angle) * emberRadius);
            // As life goes from 0 to 1 the streak rises to 1.3 * radius above centre, shortens
            // from 0.30 to 0.16 * radius, fades to transparent and shifts from ember orange to
            // violet.
            renderStreak(poseStack, vertexConsumer, streakBase, radius * (0.16 + 0.14 * (1.0 - life)),
                    Math.max(0.035, radius * 0.018), (float) (1.0 - life) * alpha,
                    DarkMagicRender.blend(COLOR_EMBER, COLOR_VIOLET, (float) life));
        }

        // Drawn with the blood-red colour scaled by SHIELD_OPACITY and the combined alpha, at the
        // current centre height.
        renderRing(poseStack, vertexConsumer, center, radius, shieldColor);
        renderMeteors(poseStack, vertexConsumer, center, radius, age, shield, alpha);
    }

    private static void renderStreak(PoseStack poseStack, VertexConsumer vertexConsumer, Vec3 base,
            double length, double width, float alpha, Color color) {
        // Splits the streak into three stacked segments whose alpha falls as 1, 2/3 and 1/3 of the
        // input, so it fades toward its top end.
        if (alpha <= 0.01f || length <= 0.01) return;
        int steps = 3;
        for (int i = 0; i < steps; i++) {
            double t1 = (double) i / steps;
            double t2 = (double) (i + 1) / steps;
            DarkMagicRender.glowLine(poseStack, vertexConsumer, base.m_82520_(0, length * t1, 0),
                    base.m_82520_(0, length * t2, 0), width,
                    DarkMagicRender.withAlpha(color, alpha * (1.0f - (float) t1)));
        }
    }

    private static void renderMeteors(PoseStack poseStack, VertexConsumer vertexConsumer, Vec3 center, 
            double radius, long age, ActiveShield shield, float alpha) {
        // Example: radius 2.9 gives an orbit radius of about 2.09 and a vertical swing of about
        // ±1.71 from sin(55°).
        double meteorRadius = radius * METEOR_RADIUS_FACTOR;
        double orbitY = center.f_82480_ + radius * COMET_ORBIT_HEIGHT;
        double spin = age * METEOR_SPEED;

        // The raw LinkedList array is created once per ActiveShield on first use, one list per
        // meteor.
        if (shield.meteorTrails == null) {
            shield.meteorTrails = new LinkedList[METEOR_COUNT];
            for (int i = 0; i < METEOR_COUNT; i++) {
                shield.meteorTrails[i] = new LinkedList<>();
            }
        }

        for (int i = 0; i < METEOR_COUNT; i++) {
            double tilt = (i % 2 == 0) ? COMET_TILT : -COMET_TILT;
            // Meteors start π/2 apart and all advance by the same spin.
            double angle = (Math.PI / 2.0) * i + spin;
            double x = center.f_82479_ + Math.cos(angle) * meteorRadius;
            double y = orbitY + Math.sin(angle) * Math.sin(tilt) * meteorRadius;
            double z = center.f_82481_ + Math.sin(angle) * Math.cos(tilt) * meteorRadius;

            LinkedList<Vec3> trail = shield.meteorTrails[i];
            // Newest position goes to the front and the oldest beyond TRAIL_LENGTH are dropped, so
            // getFirst below is the meteor head.
            trail.addFirst(new Vec3(x, y, z));
            while (trail.size() > TRAIL_LENGTH) {
                trail.removeLast();
            }
        }

        for (int i = 0; i < METEOR_COUNT; i++) {
            LinkedList<Vec3> trail = shield.meteorTrails[i];
            // Each trail is passed a crimson colour and a fully transparent violet, with the
            // shield alpha applied only to the crimson.
            DarkMagicRender.trail(poseStack, vertexConsumer, trail, 0.26, 0.015,
                    DarkMagicRender.withAlpha(COLOR_CRIMSON, 0.85f * alpha),
                    DarkMagicRender.withAlpha(COLOR_VIOLET, 0.0f), 2);
            if (!trail.isEmpty()) {
                DarkMagicRender.shard(poseStack, vertexConsumer, trail.getFirst(), 0.22,
                        DarkMagicRender.withAlpha(COLOR_ARCANE, 0.9f * alpha));
            }
        }
    }

    /**
     * Builds a flat band of 72 segments spanning radius ± 0.2 horizontally and centre ± 0.1
     * vertically, emitting an outer side, a top and a bottom quad per segment.
     */
    private static void renderRing(PoseStack poseStack, VertexConsumer vertexConsumer, Vec3 center, double radius, Color shieldColor) {
        int segments = 72;
        double ringWidth = 0.2;
        double ringHeight = 0.1;
        int fullBrightness = 0xF0;

        for (int i = 0; i < segments; i++) {
            // The modulo wraps segment 71 back to angle 0, closing the ring.
            int next = (i + 1) % segments;
            double angle1 = (Math.PI * 2.0) * i / segments;
            double angle2 = (Math.PI * 2.0) * next / segments;

            double x1_outer = center.f_82479_ + Math.cos(angle1) * (radius + ringWidth);
            double z1_outer = center.f_82481_ + Math.sin(angle1) * (radius + ringWidth);
            double x2_outer = center.f_82479_ + Math.cos(angle2) * (radius + ringWidth);
            double z2_outer = center.f_82481_ + Math.sin(angle2) * (radius + ringWidth);
            double x1_inner = center.f_82479_ + Math.cos(angle1) * (radius - ringWidth);
            double z1_inner = center.f_82481_ + Math.sin(angle1) * (radius - ringWidth);
            double x2_inner = center.f_82479_ + Math.cos(angle2) * (radius - ringWidth);
            double z2_inner = center.f_82481_ + Math.sin(angle2) * (radius - ringWidth);

            double yBottom = center.f_82480_ - ringHeight;
            double yTop = center.f_82480_ + ringHeight;

            // The side normal uses only the first edge's angle, so each segment is shaded as flat.
            Vec3 normalOuter = new Vec3(Math.cos(angle1), 0, Math.sin(angle1)).m_82541_();
            Vec3 p1 = new Vec3(x1_outer, yBottom, z1_outer);
            Vec3 p2 = new Vec3(x2_outer, yBottom, z2_outer);
            Vec3 p3 = new Vec3(x2_outer, yTop, z2_outer);
            Vec3 p4 = new Vec3(x1_outer, yTop, z1_outer);
            addQuad(poseStack, vertexConsumer, p1, p2, p3, p4, shieldColor, normalOuter, fullBrightness);

            Vec3 p5 = new Vec3(x1_inner, yTop, z1_inner);
            Vec3 p6 = new Vec3(x2_inner, yTop, z2_inner);
            Vec3 p7 = new Vec3(x2_outer, yTop, z2_outer);
            Vec3 p8 = new Vec3(x1_outer, yTop, z1_outer);
            addQuad(poseStack, vertexConsumer, p5, p6, p7, p8, shieldColor, new Vec3(0, 1, 0), fullBrightness);

            Vec3 p9 = new Vec3(x1_outer, yBottom, z1_outer);
            Vec3 p10 = new Vec3(x2_outer, yBottom, z2_outer);
            Vec3 p11 = new Vec3(x2_inner, yBottom, z2_inner);
            Vec3 p12 = new Vec3(x1_inner, yBottom, z1_inner);
            addQuad(poseStack, vertexConsumer, p9, p10, p11, p12, shieldColor, new Vec3(0, -1, 0), fullBrightness);
        }
    }

    /**
     * Emits p1 to p4 in order with texture corners (0,0), (1,0), (1,1), (0,1), one shared colour,
     * light value and normal, transformed by the current pose matrix (which carries the camera
     * offset); colour channels go in as 0–255 integers from Color.
     */
    private static void addQuad(PoseStack poseStack, VertexConsumer vertexConsumer, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, Color color, Vec3 normal, int lightUV) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        vertexConsumer.m_252986_(matrix, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).m_7421_(0, 0).m_7120_(lightUV, lightUV).m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_).m_5752_();
        vertexConsumer.m_252986_(matrix, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_).m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).m_7421_(1, 0).m_7120_(lightUV, lightUV).m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_).m_5752_();
        vertexConsumer.m_252986_(matrix, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_).m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).m_7421_(1, 1).m_7120_(lightUV, lightUV).m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_).m_5752_();
        vertexConsumer.m_252986_(matrix, (float) p4.f_82479_, (float) p4.f_82480_, (float) p4.f_82481_).m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).m_7421_(0, 1).m_7120_(lightUV, lightUV).m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_).m_5752_();
    }
}
