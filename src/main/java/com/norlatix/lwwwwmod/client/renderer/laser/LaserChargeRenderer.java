/*
 * Draws a client-side charge effect above each tracked MurderGodEntity. track keeps a ChargeState
 * in CHARGING while the skill tick count is inside the charge window and drops it otherwise, and
 * clear drops one entry by UUID. At the AFTER_TRIPWIRE_BLOCKS stage, onRenderLevel walks the map
 * and evicts dead or unrefreshed entries. renderCharge draws the remaining ones with
 * DarkMagicRender primitives. track supplies the tick count, while rendering advances each state's
 * phase.
 */
package com.norlatix.lwwwwmod.client.renderer.laser;

import com.norlatix.lwwwwmod.client.renderer.util.DarkMagicRender;
import com.norlatix.lwwwwmod.entity.MurderGodEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 堕神技能蓄力期渲染。
 *     发射点位于 Boss 头顶上方 MUZZLE_HEIGHT_OFFSET 格：
 *     - 由 DarkMagicRender 绘制的紫色魔法视觉
 *     - 收束流线 + 线框球壳 + 结晶核心 + 核心外围刺芒
 *     - 从四面八方向核心汇聚的光点
 *     脉动频率随蓄力进度升高。
 *
 * 状态存于客户端状态表，半秒未刷新即过期。
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LaserChargeRenderer {

    /**
     * Keyed by the entity's m_20148_ value. A ConcurrentHashMap lets onRenderLevel remove entries
     * through the entry-set iterator.
     */
    private static final Map<UUID, ChargeState> CHARGING = new ConcurrentHashMap<>();
    /** 发射点相对 boss 头顶的向上偏移。 */
    private static final double MUZZLE_HEIGHT_OFFSET = 3.0;
    /** 超过该时间未刷新的状态视为过期，从表中移除。 */
    private static final long STALE_MILLIS = 500L;

    /** 技能处于蓄力窗口时记录状态，否则删除。 */
    public static void track(MurderGodEntity god) {
        int skillTicks = god.getSkillTicks();
        // The window is ticks 56 through 166 inclusive. Outside it, or when isUsingSkill is false,
        // the entry is dropped at once instead of waiting to go stale.
        if (god.isUsingSkill() && skillTicks > 55 && skillTicks <= 166) {
            ChargeState state = CHARGING.get(god.m_20148_());
            if (state == null) {
                state = new ChargeState(god);
                CHARGING.put(god.m_20148_(), state);
            }
            // An existing state is reused so that its phase and lastFrame carry over and the pulse
            // stays continuous.
            state.ticks = skillTicks;
            state.lastUpdate = System.currentTimeMillis();
        } else {
            CHARGING.remove(god.m_20148_());
        }
    }

    /** 移除指定实体的蓄力状态。 */
    public static void clear(UUID uuid) {
        CHARGING.remove(uuid);
    }

    // ==================== 渲染分派 ====================

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only one stage draws, so the effect is emitted once per frame. The empty check skips
        // pose and buffer setup when nothing is charging.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;
        if (CHARGING.isEmpty()) return;

        long now = System.currentTimeMillis();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();

        poseStack.m_85836_();
        // Translating by the negated camera position lets renderCharge use world coordinates
        // directly. This push is matched by the pop after the loop.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());

        for (Iterator<Map.Entry<UUID, ChargeState>> it = CHARGING.entrySet().iterator(); it.hasNext(); ) {
            ChargeState state = it.next().getValue();
            MurderGodEntity god = state.god;
            // An entry is removed when its entity is null, fails either entity check, or was
            // refreshed more than 500 ms ago, for example after track stops being called.
            if (god == null || god.m_213877_() || !god.m_6084_() || now - state.lastUpdate > STALE_MILLIS) {
                it.remove();
                continue;
            }
            renderCharge(poseStack, vc, god, state, now);
        }

        poseStack.m_85849_();
        bufferSource.m_109911_();
    }

    private static void renderCharge(PoseStack poseStack, VertexConsumer vc,
                                     MurderGodEntity god, ChargeState state, long now) {
        // 0 (刚入场) -> 1 (即将发射)
        float progress = (float) (166 - state.ticks) / 111.0f;
        // Tick 166 maps to 0 and tick 56 maps to 110/111, about 0.99. The clamp keeps the formulas
        // below in range.
        progress = Math.max(0.0f, Math.min(1.0f, progress));
        // The phase rate rises from 0.004 to 0.026 radians per millisecond as progress grows, so
        // the pulse speeds up sixfold. For example, 16 ms at progress 0.5 adds 16 × 0.015 = 0.24.
        state.phase += (now - state.lastFrame) * (0.004 + 0.022 * progress);
        state.lastFrame = now;
        float pulse = 0.5f + 0.5f * (float) Math.sin(state.phase);

        // ---- 发射点：Boss 头顶上 + MUZZLE_HEIGHT_OFFSET 格 ----
        Vec3 muzzle = new Vec3(god.m_20185_(),
                god.m_20186_() + god.m_20206_() + MUZZLE_HEIGHT_OFFSET,
                god.m_20189_());

        // 以视线方向为轴，构造与之正交的平面
        Vec3 look = god.m_20154_();
        if (look.m_82556_() < 0.01) look = new Vec3(0, 0, 1);
        look = look.m_82541_();
        Vec3[] ortho = DarkMagicRender.basis(look);
        Vec3 right = ortho[0];
        Vec3 up = ortho[1];

        float baseAlpha = 0.45f + 0.45f * progress;

        // ---- 流线束与刺芒的颜色 ----
        Color beamOuter = DarkMagicRender.rgba(198, 96, 255, baseAlpha * (0.55f + 0.35f * pulse));
        Color beamInner = DarkMagicRender.rgba(255, 190, 255, baseAlpha * (0.6f  + 0.4f  * pulse));

        // 流线半径系数，随进度增大
        double spanMul = 0.35 + 0.65 * progress;

        // 绘制流线束
        int lineCount = 14;
        // Lines reach farther early in the charge: at progress 0, farR reaches 13.5 × 0.35 ≈ 4.7,
        // while at progress 1 it reaches 3.5 × 1.0 = 3.5.
        double outerDist = 3.5 + 10.0 * (1.0 - progress);
        for (int i = 0; i < lineCount; i++) {
            double angle = i * 2.399 + now * 0.0013;
            // distrib cycles from 0 to 1 every 625 ms, offset by 0.137 per line. As it grows, a
            // segment moves inward, slides from −1 to +1 along look, and fades.
            double distrib = ((now * 0.0016) + (i * 0.137)) % 1.0;
            Vec3 dir = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            double farR = outerDist * (1.0 - distrib * 0.8) * spanMul;
            double nearR = farR * 0.55;
            double axisOffset = (distrib - 0.5) * 2.0;
            Vec3 far  = muzzle.m_82549_(dir.m_82490_(farR)).m_82549_(look.m_82490_(axisOffset));
            Vec3 near = muzzle.m_82549_(dir.m_82490_(nearR)).m_82549_(look.m_82490_(axisOffset));
            double radius = 0.09 + 0.07 * progress;
            Color lineColor = DarkMagicRender.rgba(255, 130, 255,
                    baseAlpha * 0.75f * (float) (0.35 + 0.65 * (1.0 - distrib)));
            DarkMagicRender.glowLine(poseStack, vc, far, near, radius, lineColor);
        }

        // ---- 核心球壳 + 结晶 ----
        double coreR = 0.5 + 1.7 * progress + 0.25 * pulse;

        // 线框球壳
        DarkMagicRender.wireSphere(poseStack, vc, muzzle, coreR, beamInner, 5, 12);

        // 核心结晶
        DarkMagicRender.shard(poseStack, vc, muzzle, coreR * 0.42,
                DarkMagicRender.rgba(255, 225, 255, baseAlpha));

        // 核心外围刺芒
        int spikes = 10;
        // With coreR between 0.5 and 2.45, each of the 10 evenly spaced spikes runs from 1.05 to
        // between 1.45 and 1.8 times coreR. No spike is thinner than 0.03.
        for (int i = 0; i < spikes; i++) {
            double angle = (i * Math.PI * 2 / spikes) + now * 0.0011;
            Vec3 dir = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            Vec3 base = muzzle.m_82549_(dir.m_82490_(coreR * 1.05));
            Vec3 tip  = muzzle.m_82549_(dir.m_82490_(coreR * (1.45 + 0.35 * pulse)));
            DarkMagicRender.glowLine(poseStack, vc, base, tip, Math.max(0.03, coreR * 0.11), beamOuter);
        }

        // ---- 远处向核心汇聚的光点 ----
        int dotCount = 22;
        // Motes start up to 30 blocks out at progress 0, but only 10 × 0.45 = 4.5 at progress 1.
        double mote = 10.0 + 20.0 * (1.0 - progress);
        for (int i = 0; i < dotCount; i++) {
            // Each mote repeats its flight about every 2381 ms, staggered by 1/22. The 1.7 power
            // makes motes slow down as they near the core.
            double fly = ((now * 0.00042) + (i / (double) dotCount)) % 1.0;
            double dist = mote * Math.pow(1.0 - fly, 1.7) * (0.45 + 0.55 * (1.0 - progress));
            // cosT steps evenly from 21/22 to −21/22, and phi steps by about 2.4 radians. Together
            // they spread the motes over a sphere around the muzzle.
            double cosT = 1.0 - 2.0 * ((i + 0.5) / dotCount);
            double sinT = Math.sqrt(Math.max(0.0, 1.0 - cosT * cosT));
            double phi = i * 2.3999632 + now * 0.0009;
            Vec3 dir = look.m_82490_(cosT)
                    .m_82549_(right.m_82490_(sinT * Math.cos(phi)))
                    .m_82549_(up.m_82490_(sinT * Math.sin(phi)));
            Vec3 pos = muzzle.m_82549_(dir.m_82490_(dist));
            double size = (0.2 + 0.26 * progress) * (1.0 - fly * 0.45);
            float alpha = (float) (0.2 + 0.8 * fly) * baseAlpha;
            DarkMagicRender.orb(poseStack, vc, pos, size,
                    DarkMagicRender.rgba(255, 180, 255, alpha), 6, 4);
        }
    }

    private static class ChargeState {
        final MurderGodEntity god;
        int ticks;
        long lastUpdate;
        double phase;
        long lastFrame;

        ChargeState(MurderGodEntity god) {
            this.god = god;
            this.ticks = god.getSkillTicks();
            this.lastUpdate = System.currentTimeMillis();
            this.lastFrame = this.lastUpdate;
        }
    }
}
