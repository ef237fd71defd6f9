/*
 * Builds translucent magic-effect geometry (rings, spheres, beams, trails, sigils, helices,
 * tendrils, gas tubes, wire domes) from plain vector math. It writes vertices into a
 * caller-supplied VertexConsumer, transformed by the matrix on top of a caller-supplied PoseStack.
 * Composite shapes break down into line strips and rings, and every drawing path ends in quad,
 * which emits each face in both windings. The class holds no mutable state, so the order of calls
 * only sets the order in which vertices reach the consumer. A few helpers build java.awt.Color
 * values with clamped channels for these calls.
 */
package com.norlatix.lwwwwmod.client.renderer.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 *   PoseStack             位姿矩阵, 由外部传入
 *   ├── VertexConsumer    绘制的Consumer
 *   ├── Color             RGBA
 *   ├── 基元              quad/line/ring/orb/shard
 *   └── 组合              sigil/helix/tendril/wireSphere/gasCylinder/dome/glowLine/trail
 */
public final class DarkMagicRender {
    /**
     * Only static helpers live here; the private constructor prevents instances.
     */
    private DarkMagicRender() {
    }

    /**
     * Unit axes used as defaults and as the fallbacks that normalize returns unchanged, so they
     * must stay unit length.
     */
    public static final Vec3 AXIS_X = new Vec3(1.0, 0.0, 0.0);
    public static final Vec3 AXIS_Y = new Vec3(0.0, 1.0, 0.0);
    public static final Vec3 AXIS_Z = new Vec3(0.0, 0.0, 1.0);
    /**
     * UP is the same instance as AXIS_Y.
     */
    public static final Vec3 UP = AXIS_Y;

    /**
     * Sent as both values of the per-vertex light call, so every vertex here gets this one
     * constant rather than a light value from the caller.
     */
    private static final int FULL_BRIGHT = 240;

    /*
     *  Color 工具
     */

    public static Color rgba(int r, int g, int b, float alpha) {
        // Channels are clamped to 0..255 before the Color constructor sees them, so out-of-range
        // input never throws. Alpha is scaled by 255 and truncated by clamp255 before rounding:
        // 0.5 gives 127.5, which becomes 127.
        return new Color(clamp255(r), clamp255(g), clamp255(b), Math.round(clamp255(alpha * 255.0f)));
    }

    public static Color withAlpha(Color color, float alpha) {
        // The source alpha is discarded; only the new alpha in 0..1 is kept.
        return rgba(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static Color blend(Color from, Color to, float t) {
        // t is clamped to 0..1, so values outside that range return an endpoint colour instead of
        // extrapolating.
        float k = Math.max(0.0f, Math.min(1.0f, t));
        // Each RGB channel is interpolated and rounded. Alpha is interpolated in 0..255 and
        // divided back to 0..1 for rgba. For example, alpha 255 to 0 at t = 0.5 gives 127.5 / 255
        // = 0.5, which rgba turns into 127.
        return rgba(Math.round(from.getRed() + (to.getRed() - from.getRed()) * k),
                Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * k),
                Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * k),
                (from.getAlpha() + (to.getAlpha() - from.getAlpha()) * k) / 255.0f);
    }

    private static int clamp255(float value) {
        // Casting truncates toward zero, so 254.9 becomes 254. NaN fails both comparisons and the
        // cast turns it into 0.
        if (value <= 0.0f) return 0;
        if (value >= 255.0f) return 255;
        return (int) value;
    }

    /*
     *  坐标系
     */

    /** 给定任意方向向量, 构造一组相互垂直的正交基 [u, v] (都与 axis 垂直). */
    public static Vec3[] basis(Vec3 axis) {
        // A zero-length or NaN axis is replaced by AXIS_Y, so the basis is then the one for the
        // vertical axis.
        Vec3 n = normalize(axis, AXIS_Y);
        // When the f_82480_ component of the unit axis exceeds 0.9 in magnitude, the axis is
        // nearly AXIS_Y, and pairing it with AXIS_Y would give an almost-zero perpendicular.
        // AXIS_X is used as the reference instead.
        Vec3 reference = Math.abs(n.f_82480_) > 0.9 ? AXIS_X : AXIS_Y;
        Vec3 u = normalize(n.m_82537_(reference), AXIS_X);
        // v is built from n and u. Its fallback only applies when u itself has collapsed to a
        // degenerate value.
        Vec3 v = normalize(n.m_82537_(u), AXIS_Z);
        return new Vec3[]{u, v};
    }

    private static Vec3 normalize(Vec3 vector, Vec3 fallback) {
        double length = vector.m_82553_();
        // Lengths under 1e-6 or NaN return the fallback as is, so callers never divide by a
        // near-zero length.
        if (length < 1.0E-6 || Double.isNaN(length)) {
            return fallback;
        }
        return vector.m_82490_(1.0 / length);
    }

    /*
     *  基元绘制
     */

    /** 基元1: 绘制一个任意四边形 (四个顶点逆/顺时针). */
    public static void quad(PoseStack poseStack, VertexConsumer consumer, Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4, Color color) {
        // The normal comes from the two edges leaving v1. A degenerate quad, such as triangle's
        // repeated corner collapsing both edges, falls back to AXIS_Y.
        Vec3 normal = normalize(v2.m_82546_(v1).m_82537_(v4.m_82546_(v1)), AXIS_Y);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        vertex(consumer, matrix, v1, normal, color, 0.0f, 0.0f);
        vertex(consumer, matrix, v2, normal, color, 1.0f, 0.0f);
        vertex(consumer, matrix, v3, normal, color, 1.0f, 1.0f);
        vertex(consumer, matrix, v4, normal, color, 0.0f, 1.0f);
        /* 绘制背面 */
        vertex(consumer, matrix, v4, normal, color, 0.0f, 1.0f);
        vertex(consumer, matrix, v3, normal, color, 1.0f, 1.0f);
        vertex(consumer, matrix, v2, normal, color, 1.0f, 0.0f);
        vertex(consumer, matrix, v1, normal, color, 0.0f, 0.0f);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 pos, Vec3 normal, Color color, float u, float v) {
        // Corner UVs run over 0..1 in each direction. The chained element calls must stay in this
        // order, because each vertex is finished by the last call.
        consumer.m_252986_(matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                .m_7421_(u, v)
                .m_7120_(FULL_BRIGHT, FULL_BRIGHT)
                .m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }

    /** 基元2: 绘制一条有宽度的线段 (条带的宽度方向为线段方向与 planeNormal 的叉积). */
    public static void line(PoseStack poseStack, VertexConsumer consumer, Vec3 from, Vec3 to, Vec3 planeNormal, double thickness, Color color) {
        // A zero or negative thickness draws nothing.
        if (thickness <= 0.0) {
            return;
        }
        Vec3 dir = to.m_82546_(from);
        double length = dir.m_82553_();
        // Endpoints closer than 1e-6 have no direction to build a strip along, so nothing is
        // drawn.
        if (length < 1.0E-6) {
            return;
        }
        Vec3 dirNorm = dir.m_82490_(1.0 / length);
        Vec3 normal = normalize(planeNormal == null ? AXIS_Y : planeNormal, AXIS_Y);
        Vec3 side = dirNorm.m_82537_(normal);
        double sideLength = side.m_82553_();
        // When the plane normal is parallel to the segment, the side vector collapses, so AXIS_X
        // is tried instead. For example, from (0,0,0) to (0,1,0) with a null plane normal takes
        // this path. If the segment is also parallel to AXIS_X, nothing is drawn.
        if (sideLength < 1.0E-6) {
            side = dirNorm.m_82537_(AXIS_X);
            sideLength = side.m_82553_();
            if (sideLength < 1.0E-6) {
                return;
            }
        }
        // The side vector is rescaled to half the thickness, so the strip's edges sit thickness /
        // 2 on each side of the segment and the total width equals thickness.
        side = side.m_82490_((thickness * 0.5) / sideLength);
        quad(poseStack, consumer, from.m_82546_(side), from.m_82549_(side), to.m_82549_(side), to.m_82546_(side), color);
    }

    /**
     * 基元3: 绘制一个圆环 (由 segments 个四边形条带拼成, 位于 center 处, 在 u/v 平面内, 半径内外可分别指定).
     * 圆环由基元 quad 构成.
     */
    public static void ring(PoseStack poseStack, VertexConsumer consumer, Vec3 center, Vec3 u, Vec3 v,
                            double innerRadius, double outerRadius, Color color, int segments) {
        // Fewer than three segments cannot enclose a ring, so nothing is drawn.
        if (segments < 3) {
            return;
        }
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2.0 * i / segments;
            double a2 = Math.PI * 2.0 * (i + 1) / segments;
            // u and v are used as given, not normalized, so non-unit or non-perpendicular axes
            // stretch the ring into an ellipse. An inner radius of 0 turns each band into a pie
            // slice.
            Vec3 d1 = u.m_82490_(Math.cos(a1)).m_82549_(v.m_82490_(Math.sin(a1)));
            Vec3 d2 = u.m_82490_(Math.cos(a2)).m_82549_(v.m_82490_(Math.sin(a2)));
            quad(poseStack, consumer,
                    center.m_82549_(d1.m_82490_(innerRadius)),
                    center.m_82549_(d2.m_82490_(innerRadius)),
                    center.m_82549_(d2.m_82490_(outerRadius)),
                    center.m_82549_(d1.m_82490_(outerRadius)),
                    color);
        }
    }

    /**
     * 基元4: 绘制一颗球体 (由基元 quad 构成的经纬网格).
     */
    public static void orb(PoseStack poseStack, VertexConsumer consumer, Vec3 center, double radius, Color color, int segments, int rings) {
        // The sphere needs at least three segments around and two rings from pole to pole.
        if (radius <= 0.0 || segments < 3 || rings < 2) {
            return;
        }
        for (int r = 0; r < rings; r++) {
            // phi runs from -PI/2 to PI/2, so row 0 starts at the bottom pole and the last row
            // ends at the top pole. The sphere's poles are fixed along the middle coordinate and
            // do not depend on any basis.
            double phi1 = Math.PI * r / rings - Math.PI / 2.0;
            double phi2 = Math.PI * (r + 1) / rings - Math.PI / 2.0;
            double cosPhi1 = Math.cos(phi1);
            double sinPhi1 = Math.sin(phi1);
            double cosPhi2 = Math.cos(phi2);
            double sinPhi2 = Math.sin(phi2);
            for (int s = 0; s < segments; s++) {
                double theta1 = Math.PI * 2.0 * s / segments;
                double theta2 = Math.PI * 2.0 * (s + 1) / segments;
                // In the first and last rows one edge sits at a pole, where cosPhi is about 0. Two
                // corners coincide there, so those quads are effectively triangles. A call with 16
                // segments and 8 rings emits 128 quads.
                Vec3 p1 = center.m_82520_(radius * cosPhi1 * Math.cos(theta1), radius * sinPhi1, radius * cosPhi1 * Math.sin(theta1));
                Vec3 p2 = center.m_82520_(radius * cosPhi1 * Math.cos(theta2), radius * sinPhi1, radius * cosPhi1 * Math.sin(theta2));
                Vec3 p3 = center.m_82520_(radius * cosPhi2 * Math.cos(theta2), radius * sinPhi2, radius * cosPhi2 * Math.sin(theta2));
                Vec3 p4 = center.m_82520_(radius * cosPhi2 * Math.cos(theta1), radius * sinPhi2, radius * cosPhi2 * Math.sin(theta1));
                quad(poseStack, consumer, p1, p2, p3, p4, color);
            }
        }
    }

    /**
     * 基元5: 绘制一个简单的八面体.
     */
    public static void shard(PoseStack poseStack, VertexConsumer consumer, Vec3 center, double size, Color color) {
        if (size <= 0.0) {
            return;
        }
        /* xyz 正负方向上的六个顶点 */
        Vec3 px = center.m_82520_( size, 0.0, 0.0);
        Vec3 nx = center.m_82520_(-size, 0.0, 0.0);
        Vec3 py = center.m_82520_( 0.0,  size, 0.0);
        Vec3 ny = center.m_82520_( 0.0, -size, 0.0);
        Vec3 pz = center.m_82520_( 0.0, 0.0,  size);
        Vec3 nz = center.m_82520_( 0.0, 0.0, -size);
        // The eight faces pair each top or bottom tip with two neighbouring side tips, walking
        // around the middle in the same cyclic order.
        triangle(poseStack, consumer, px, py, pz, color);
        triangle(poseStack, consumer, pz, py, nx, color);
        triangle(poseStack, consumer, nx, py, nz, color);
        triangle(poseStack, consumer, nz, py, px, color);
        triangle(poseStack, consumer, pz, ny, px, color);
        triangle(poseStack, consumer, nx, ny, pz, color);
        triangle(poseStack, consumer, nz, ny, nx, color);
        triangle(poseStack, consumer, px, ny, nz, color);
    }

    /* 八面体的三角面: 用退化的 quad 按两种绕向各画一次 */
    private static void triangle(PoseStack poseStack, VertexConsumer consumer, Vec3 v1, Vec3 v2, Vec3 v3, Color color) {
        // Repeating v3 turns a quad into a triangle. The second call swaps v2 and v3, which flips
        // the computed normal, so both normal directions are emitted.
        quad(poseStack, consumer, v1, v2, v3, v3, color);
        quad(poseStack, consumer, v1, v3, v2, v2, color);
    }

    /*
     *  发光线与拖尾
     */

    /**
     * 一条发光线: 由线段方向求出一组正交基, 沿两个基向量各绘制一条 line,
     * 形成十字交叉的两个平面, 看起来更像光束.
     */
    public static void glowLine(PoseStack poseStack, VertexConsumer consumer, Vec3 from, Vec3 to, double width, Color color) {
        Vec3 dir = to.m_82546_(from);
        // Segments shorter than 1e-4 or with a non-positive width are skipped. This threshold is
        // stricter than the 1e-6 that line itself uses.
        if (dir.m_82553_() < 1.0E-4 || width <= 0.0) {
            return;
        }
        // The two basis vectors are perpendicular to the segment and to each other, so the two
        // strips cross along the segment. The beam stays visible edge-on from any side.
        Vec3[] segmentBasis = basis(dir);
        line(poseStack, consumer, from, to, segmentBasis[0], width, color);
        line(poseStack, consumer, from, to, segmentBasis[1], width, color);
    }

    /**
     * 多节段发光轨迹: 把点序列每隔 step 个点相连 (由 glowLine 叠成细长光带).
     * 宽度由 headWidth 线性插值到 tailWidth, 颜色 (含 alpha) 由 headColor 渐变至 tailColor.
     */
    public static void trail(PoseStack poseStack, VertexConsumer consumer, List<Vec3> points, double headWidth, double tailWidth, Color headColor, Color tailColor, int step) {
        if (points == null || points.size() < 2) {
            return;
        }
        // A step of 0 or less is treated as 1, which connects every consecutive point.
        int stride = Math.max(1, step);
        int count = points.size();
        // The last stride is shortened so it ends at the final point. With 6 points and step
        // 2, segments are 0-2, 2-4 and 4-5.
        for (int i = 0; i < count - 1; i += stride) {
            int next = Math.min(i + stride, count - 1);
            // t is the start index over the last index. With 6 points and step 2, the segments
            // take t = 0, 0.4 and 0.8, so width and colour are sampled at each segment's start.
            double t = (double) i / (count - 1);
            double width = headWidth + (tailWidth - headWidth) * t;
            glowLine(poseStack, consumer, points.get(i), points.get(next), width, blend(headColor, tailColor, (float) t));
        }
    }

    /*
     *  魔法阵
     */

    /** 魔法阵 */
    public static void sigil(PoseStack poseStack, VertexConsumer consumer, Vec3 center, Vec3 axis, Vec3 u, Vec3 v, double radius, double rotation, Color ringColor, Color glyphColor) {
        // Same as the full overload with no lift, so the spokes are drawn.
        sigil(poseStack, consumer, center, axis, u, v, radius, rotation, ringColor, glyphColor, 0.0);
    }

    /** 魔法阵: 外环沿 axis 抬起 outerLift; 抬起时不画辐条. */
    public static void sigil(PoseStack poseStack, VertexConsumer consumer, Vec3 center, Vec3 axis, Vec3 u, Vec3 v, double radius, double rotation, Color ringColor, Color glyphColor, double outerLift) {
        // Radii of 0.01 or less draw nothing.
        if (radius <= 0.01) {
            return;
        }
        Vec3 normal = normalize(axis, AXIS_Y);
        // Only the outer ring moves along the axis. The spokes and triangle stay at the original
        // centre.
        Vec3 liftedCenter = center.m_82549_(normal.m_82490_(outerLift));
        // A thin rim 5% of the radius wide, in 36 segments. For radius 2 it spans 1.9 to 2.
        ring(poseStack, consumer, liftedCenter, u, v, radius * 0.95, radius, ringColor, 36);
        int spokes = 8;
        // Spokes are drawn only when the lift is effectively zero. They end at 0.95 of the radius,
        // which would leave them disconnected from a lifted rim.
        if (outerLift <= 0.001) {
            for (int i = 0; i < spokes; i++) {
                double angle = rotation + Math.PI * 2.0 * i / spokes;
                Vec3 dir = u.m_82490_(Math.cos(angle)).m_82549_(v.m_82490_(Math.sin(angle)));
                // Each spoke runs from 0.78 to 0.95 of the radius with width 0.05 of the radius.
                // For radius 2 that is 1.56 to 1.9, 0.1 wide.
                line(poseStack, consumer, center.m_82549_(dir.m_82490_(radius * 0.78)), center.m_82549_(dir.m_82490_(radius * 0.95)), normal, radius * 0.05, glyphColor);
            }
        }
        int points = 3;
        Vec3[] vertices = new Vec3[points];
        for (int i = 0; i < points; i++) {
            // The triangle turns 1.5 times as fast as the spokes and sits at 0.55 of the radius.
            // Its edges close back to the first vertex through the modulo.
            double angle = rotation * 1.5 + Math.PI * 2.0 * i / points;
            vertices[i] = center.m_82549_(u.m_82490_(Math.cos(angle) * radius * 0.55)).m_82549_(v.m_82490_(Math.sin(angle) * radius * 0.55));
        }
        for (int i = 0; i < points; i++) {
            line(poseStack, consumer, vertices[i], vertices[(i + 1) % points], normal, radius * 0.05, glyphColor);
        }
    }

    /*
     *  螺旋带
     *  由相连的一段段 line 节拼成.
     */

    /**
     * 螺旋带: 从 {@code start} 沿 {@code axis} 前进 {@code length}, 绕轴旋转 {@code turns} 圈 (相位由 phase 控制), 半径 {@code radius}.
     */
    public static void helix(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 axis, Vec3 u, Vec3 v,
                             double length, double radius, double turns, double phase, double thickness, Color color, int segments) {
        // At least two chords, a length over 0.01 and a positive radius are required.
        if (segments < 2 || length <= 0.01 || radius <= 0.0) {
            return;
        }
        Vec3 dir = normalize(axis, AXIS_Y);
        for (int i = 0; i < segments; i++) {
            // Segment i spans fractions i/segments to (i+1)/segments of both the length and the
            // turning angle. For example, 2 turns in 32 segments gives 22.5 degrees per chord.
            double t1 = (double) i / segments;
            double t2 = (double) (i + 1) / segments;
            double a1 = phase + turns * 2.0 * Math.PI * t1;
            double a2 = phase + turns * 2.0 * Math.PI * t2;
            Vec3 r1 = u.m_82490_(Math.cos(a1)).m_82549_(v.m_82490_(Math.sin(a1)));
            Vec3 r2 = u.m_82490_(Math.cos(a2)).m_82549_(v.m_82490_(Math.sin(a2)));
            Vec3 p1 = start.m_82549_(dir.m_82490_(length * t1)).m_82549_(r1.m_82490_(radius));
            Vec3 p2 = start.m_82549_(dir.m_82490_(length * t2)).m_82549_(r2.m_82490_(radius));
            // The sum of the two radial directions points outward at the chord's middle and is the
            // plane normal for the strip. A chord spanning half a turn makes this sum zero, and
            // line then falls back to AXIS_Y.
            line(poseStack, consumer, p1, p2, r1.m_82549_(r2), thickness, color);
        }
    }

    /*
     *  触手
     */

    /**
     * 由相连的一段段 line 节拼成离开轴线的正弦弯曲, 在两个垂直于轴线的方向上偏移.
     * 振幅由 sin(t·PI) 包络, 两端为 0, 中点最大.
     */
    public static void tendril(PoseStack poseStack, VertexConsumer consumer, Vec3 from, Vec3 to, Vec3 planeNormal,
                               double amplitude, double frequency, double phase, double thickness, Color color, int segments) {
        // Zero amplitude would draw a straight line, so it and fewer than two segments are
        // skipped.
        if (segments < 2 || amplitude <= 0.0) {
            return;
        }
        Vec3 dir = to.m_82546_(from);
        double length = dir.m_82553_();
        if (length < 0.01) {
            return;
        }
        Vec3 normal = normalize(planeNormal, AXIS_Y);
        // u and v are perpendicular to the from-to direction. If planeNormal is parallel to it, u
        // falls back to AXIS_X.
        Vec3 u = normalize(dir.m_82537_(normal), AXIS_X);
        Vec3 v = normalize(dir.m_82537_(u), AXIS_Z);
        Vec3 previous = from;
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            // The envelope sin(t·PI) is 0 at both ends and 1 at the middle, so the curve leaves
            // from and reaches to with almost no offset.
            double envelope = Math.sin(t * Math.PI);
            // frequency counts half-waves over the length, so frequency 2 gives one full wave. The
            // second offset uses 0.7 of the frequency, 1.3 of the phase and 0.6 of the amplitude,
            // so the two directions do not move in step.
            double offsetA = Math.sin(t * Math.PI * frequency + phase) * amplitude * envelope;
            double offsetB = Math.cos(t * Math.PI * frequency * 0.7 + phase * 1.3) * amplitude * 0.6 * envelope;
            // dir is not normalized, so scaling it by t walks the whole from-to distance.
            Vec3 point = from.m_82549_(dir.m_82490_(t)).m_82549_(u.m_82490_(offsetA)).m_82549_(v.m_82490_(offsetB));
            // Each piece gets two crossed strips, one widened toward u and one toward v, as in
            // glowLine.
            line(poseStack, consumer, previous, point, u, thickness, color);
            line(poseStack, consumer, previous, point, v, thickness, color);
            previous = point;
        }
    }

    /*
     *  线框球
     *  由基元 line 绘制的经纬线.
     */

    /**
     * 由基元 line 绘制的球框: latitudes - 1 个纬圈, 子午线按 longitudes / 12 的步长抽取.
     */
    public static void wireSphere(PoseStack poseStack, VertexConsumer consumer, Vec3 center, double radius, Color color, int latitudes, int longitudes) {
        // latitudes must be at least 1, but a value of 1 draws no latitude rings, only meridians.
        if (radius <= 0.01 || latitudes < 1 || longitudes < 3) {
            return;
        }
        // The strip width is 5% of the radius, never below 0.01.
        double thickness = Math.max(0.01, radius * 0.05);
        /* 纬圈 */
        for (int lat = 1; lat < latitudes; lat++) {
            // phi is measured from the top pole. Rings sit at lat/latitudes of PI, so latitudes 4
            // gives three rings at 45, 90 and 135 degrees.
            double phi = Math.PI * lat / latitudes;
            double ringRadius = radius * Math.sin(phi);
            double y = radius * Math.cos(phi);
            for (int lon = 0; lon < longitudes; lon++) {
                double a1 = Math.PI * 2.0 * lon / longitudes;
                double a2 = Math.PI * 2.0 * (lon + 1) / longitudes;
                Vec3 p1 = center.m_82520_(Math.cos(a1) * ringRadius, y, Math.sin(a1) * ringRadius);
                Vec3 p2 = center.m_82520_(Math.cos(a2) * ringRadius, y, Math.sin(a2) * ringRadius);
                double mid = (a1 + a2) * 0.5;
                line(poseStack, consumer, p1, p2, new Vec3(Math.cos(mid), 0.0, Math.sin(mid)), thickness, color);
            }
        }
        /* 子午线 */
        int step = Math.max(1, longitudes / 12);
        // Meridians are thinned by longitudes / 12. For example, 24 longitudes draw 12 meridians
        // and 30 draw 15.
        for (int lon = 0; lon < longitudes; lon += step) {
            double a = Math.PI * 2.0 * lon / longitudes;
            Vec3 radial = new Vec3(Math.cos(a), 0.0, Math.sin(a));
            Vec3 planeNormal = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
            // Each meridian runs from the top (phi 0) to the bottom (phi PI) in latitudes pieces.
            for (int lat = 0; lat < latitudes; lat++) {
                double phi1 = Math.PI * lat / latitudes;
                double phi2 = Math.PI * (lat + 1) / latitudes;
                Vec3 p1 = center.m_82549_(radial.m_82490_(radius * Math.sin(phi1))).m_82520_(0.0, radius * Math.cos(phi1), 0.0);
                Vec3 p2 = center.m_82549_(radial.m_82490_(radius * Math.sin(phi2))).m_82520_(0.0, radius * Math.cos(phi2), 0.0);
                line(poseStack, consumer, p1, p2, planeNormal, thickness, color);
            }
        }
    }

    /*
     *  气体缠绕
     *  气体是连贯的体, 用 quad 拼成带宽度的 tube, 表面由程序化噪声取凹凸
     */

    /** 程序化噪声: 四个不同空间频率的正弦叠加, 返回值在 -1~1. */
    public static double noise(double axial, double angle, double time, double seed) {
        // The amplitudes 1, 0.62, 0.42 and 0.26 sum to 2.3. The angle multipliers are whole
        // numbers, so the value repeats exactly every 2·PI of angle and a tube's seam closes.
        double value = Math.sin(axial * 2.3 + angle + time * 1.0 + seed)
                + 0.62 * Math.sin(axial * 4.1 - angle * 2.0 - time * 1.35 + seed * 1.7)
                + 0.42 * Math.sin(axial * 7.7 + angle * 3.0 + time * 1.85 + seed * 2.3)
                + 0.26 * Math.sin(axial * 12.3 - angle * 5.0 - time * 2.4 + seed * 3.1);
        // Dividing by the amplitude sum keeps the result within -1..1.
        return value / 2.3;
    }

    /**
     * 沿 start→end 的气体管: 半径为 coreRadius 加上噪声调制的厚度, 随轴向位置、角度与时间变化.
     */
    public static void gasCylinder(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 u, Vec3 v,
                                   double coreRadius, double maxThickness, double noiseDetail, double time, double seed,
                                   Color color, int segments, int lengthSegments) {
        // Non-positive core radius or thickness draws nothing. Tubes shorter than 0.05 are skipped
        // below.
        if (coreRadius <= 0 || maxThickness <= 0) {
            return;
        }
        Vec3 direction = end.m_82546_(start);
        double length = direction.m_82553_();
        if (length < 0.05) {
            return;
        }
        // At least three points around and two slices along the tube. The tube ends are left open.
        int rings = Math.max(3, segments);
        int slices = Math.max(2, lengthSegments);
        Vec3 dirNorm = direction.m_82490_(1.0 / length);
        for (int l = 0; l < slices; l++) {
            double t1 = (double) l / slices;
            double t2 = (double) (l + 1) / slices;
            Vec3 sliceStart = start.m_82549_(dirNorm.m_82490_(length * t1));
            Vec3 sliceEnd = start.m_82549_(dirNorm.m_82490_(length * t2));
            for (int i = 0; i < rings; i++) {
                double a1 = Math.PI * 2.0 * i / rings;
                double a2 = Math.PI * 2.0 * (i + 1) / rings;
                // Each corner radius is recomputed from the same axial position and angle that the
                // neighbouring quads use, so adjacent quads share edges exactly. The seed also
                // shifts the axial coordinate.
                double r1a = gasRadius(coreRadius, maxThickness, noiseDetail, length * t1 + seed, a1, time, seed);
                double r1b = gasRadius(coreRadius, maxThickness, noiseDetail, length * t1 + seed, a2, time, seed);
                double r2a = gasRadius(coreRadius, maxThickness, noiseDetail, length * t2 + seed, a1, time, seed);
                double r2b = gasRadius(coreRadius, maxThickness, noiseDetail, length * t2 + seed, a2, time, seed);
                // u and v come from the caller and are not normalized here.
                Vec3 d1a = u.m_82490_(Math.cos(a1)).m_82549_(v.m_82490_(Math.sin(a1)));
                Vec3 d1b = u.m_82490_(Math.cos(a2)).m_82549_(v.m_82490_(Math.sin(a2)));
                Vec3 p1 = sliceStart.m_82549_(d1a.m_82490_(r1a));
                Vec3 p2 = sliceStart.m_82549_(d1b.m_82490_(r1b));
                Vec3 p3 = sliceEnd.m_82549_(d1b.m_82490_(r2b));
                Vec3 p4 = sliceEnd.m_82549_(d1a.m_82490_(r2a));
                quad(poseStack, consumer, p1, p2, p3, p4, color);
            }
        }
    }

    /* 气厚度计算 核心半径 + 噪声过的厚度 (厚度恒 <= maxThickness, 故气体不会穿出 envelope). */
    private static double gasRadius(double coreRadius, double maxThickness, double noiseDetail,
                                    double axial, double angle, double time, double seed) {
        // The axial coordinate is scaled by 0.45, which lowers the spatial frequency along the
        // tube.
        double n = noise(axial * 0.45, angle, time, seed);
        // This maps noise in -1..1 onto k in 0..1.
        double k = 0.5 + 0.5 * n;
        if (noiseDetail > 0.0) {
            // The exponent 1/(1 + 1.35·noiseDetail) is below 1, which raises k toward 1 and makes
            // the gas puffier. With noiseDetail 1 the exponent is about 0.426, and k = 0.25
            // becomes about 0.55.
            k = Math.pow(k, 1.0 / (1.0 + noiseDetail * 1.35));
        }
        // k stays within 0..1, so the radius stays between coreRadius and coreRadius +
        // maxThickness.
        return coreRadius + maxThickness * k;
    }

    /**
     * 线框半球 (不截断)
     */
    public static void dome(PoseStack poseStack, VertexConsumer consumer, Vec3 center, double radius, double height,
                            Color color, int latitudes, int longitudes) {
        // No cut, so the meridians reach the top.
        dome(poseStack, consumer, center, radius, height, color, latitudes, longitudes, 0.0);
    }

    /**
     * 线框半球（顶部可截断）
     */
    public static void dome(PoseStack poseStack, VertexConsumer consumer, Vec3 center, double radius, double height,
                                   Color color, int latitudes, int longitudes, double topCut) {
        // radius sets the horizontal extent and height the vertical one, so unequal values give a
        // flattened or stretched dome.
        if (radius <= 0.01 || height <= 0.01 || latitudes < 1 || longitudes < 3) {
            return;
        }
        double thickness = Math.max(0.01, radius * 0.035);
        // The cut is clamped to 0..0.95, so phiMax ranges from asin(0.05) up to PI/2.
        double cut = Math.max(0.0, Math.min(0.95, topCut));
        /* phi 为 0 是底部，PI/2 为顶部 */
        double phiMax = Math.asin(1.0 - cut);
        // For example, with latitudes 4 and cut 0.5, phiMax = asin(0.5) = PI/6. The ring at PI/8
        // is drawn, and the one at PI/4 stops the loop.
        for (int lat = 1; lat < latitudes; lat++) {
            double phi = (Math.PI / 2.0) * lat / latitudes;
            if (phi > phiMax) {
                break;
            }
            domeRing(poseStack, consumer, center, radius * Math.cos(phi), height * Math.sin(phi), longitudes, thickness, color);
        }
        int step = Math.max(1, longitudes / 12);
        double meridianStep = (Math.PI / 2.0) / latitudes;
        // Pieces are counted up to phiMax; subtracting 1e-6 keeps an exact multiple from rounding
        // up to an extra piece. In the same example, PI/6 divided by PI/8 gives 1.33, which rounds
        // up to 2 pieces. With no cut it gives exactly 4.
        int meridianSegments = Math.max(1, (int) Math.ceil(phiMax / meridianStep - 1.0E-6));
        for (int lon = 0; lon < longitudes; lon += step) {
            double a = Math.PI * 2.0 * lon / longitudes;
            Vec3 radial = new Vec3(Math.cos(a), 0.0, Math.sin(a));
            Vec3 planeNormal = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
            for (int lat = 0; lat < meridianSegments; lat++) {
                double phi1 = meridianStep * lat;
                // The last piece is clamped so that it ends on the cut height.
                double phi2 = Math.min(phiMax, meridianStep * (lat + 1));
                Vec3 p1 = center.m_82549_(radial.m_82490_(radius * Math.cos(phi1))).m_82520_(0.0, height * Math.sin(phi1), 0.0);
                Vec3 p2 = center.m_82549_(radial.m_82490_(radius * Math.cos(phi2))).m_82520_(0.0, height * Math.sin(phi2), 0.0);
                line(poseStack, consumer, p1, p2, planeNormal, thickness, color);
            }
        }
        // With a cut, a closing ring is drawn at phiMax to mark the open top.
        if (cut > 0.0) {
            domeRing(poseStack, consumer, center, radius * Math.cos(phiMax), height * Math.sin(phiMax), longitudes, thickness, color);
        }
    }

    /**
     * Draws a horizontal circle at height y above the centre from longitudes strips.
     */
    private static void domeRing(PoseStack poseStack, VertexConsumer consumer, Vec3 center, double ringRadius,
                                 double y, int longitudes, double thickness, Color color) {
        for (int lon = 0; lon < longitudes; lon++) {
            double a1 = Math.PI * 2.0 * lon / longitudes;
            double a2 = Math.PI * 2.0 * (lon + 1) / longitudes;
            Vec3 p1 = center.m_82520_(Math.cos(a1) * ringRadius, y, Math.sin(a1) * ringRadius);
            Vec3 p2 = center.m_82520_(Math.cos(a2) * ringRadius, y, Math.sin(a2) * ringRadius);
            double mid = (a1 + a2) * 0.5;
            // The plane normal points outward at each strip's middle angle. This is the same
            // scheme as the latitude rings of wireSphere.
            line(poseStack, consumer, p1, p2, new Vec3(Math.cos(mid), 0.0, Math.sin(mid)), thickness, color);
        }
    }
}
