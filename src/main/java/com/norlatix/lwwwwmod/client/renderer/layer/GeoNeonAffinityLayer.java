/*
 * Draws an energy shell over GeckoLib living entities by rendering the baked model a second time,
 * slightly enlarged and textured with a scrolling swirl. render skips the shell for entities that
 * are invisible, players, not living, or of excluded lwwwwmod types, and for entities whose neon
 * affinity attribute is absent or below 1. It only works with a GeoEntityRenderer. Inside a
 * push/pop pair it reapplies the entity's body and pose rotations through applyEntityRotations,
 * scales by SHELL_SCALE, and recursively renders every top-level bone into a buffer whose UVs
 * scroll with the entity's tick count.
 */
package com.norlatix.lwwwwmod.client.renderer.layer;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * GeckoLib Neon Affinity 夕色逸散特效覆盖层。
 *
 * 以放大 {@value #SHELL_SCALE} 倍重绘 GeckoLib 模型的所有骨骼（通过 {@code renderRecursively}），
 * 使用能量螺旋渲染类型在外壳表面绘制滚动的螺旋纹理，体现能量流动。
 */
public class GeoNeonAffinityLayer<T extends Entity & GeoAnimatable> extends GeoRenderLayer<T> {

    /** 螺旋纹理（使用加法混合叠加） */
    public static final ResourceLocation SHELL_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/neon_affinity_swirl.png");

    /** 外壳放大比例 */
    private static final float SHELL_SCALE = 1.05F;

    public GeoNeonAffinityLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource,
                       VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // 隐身/玩家/特定实体跳过
        if (animatable instanceof LivingEntity living) {
            if (living.m_20145_() || living instanceof Player) return;
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
            // A null registry id passes both checks; otherwise any lwwwwmod type whose path starts
            // with "neon_", or that is queen or queen_phase_2, is skipped.
            if (id != null && "lwwwwmod".equals(id.m_135827_())
                    && id.m_135815_().startsWith("neon_")) return;
            if (id != null && "lwwwwmod".equals(id.m_135827_())
                    && (id.m_135815_().equals("queen") || id.m_135815_().equals("queen_phase_2"))) return;

            // 仅已激活实体渲染
            var attr = living.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
            // The attribute must exist and reach 1.0, e.g. a value of 0.99 draws no shell.
            if (attr == null || attr.m_22135_() < 1.0) return;
        } else {
            // Non-living entities are rejected here, which also guarantees the LivingEntity cast
            // in applyEntityRotations.
            return;
        }

        // 仅支持 GeoEntityRenderer
        if (!(renderer instanceof GeoEntityRenderer<?> raw)) return;

        // The cast lets renderRecursively accept the T-typed animatable.
        @SuppressWarnings("unchecked")
        var geoRenderer = (GeoEntityRenderer<T>) raw;

        // ═══ 整体放大 + 螺旋纹理渲染所有骨骼 ═══
        poseStack.m_85836_();
        // The rotation comes before the scale, so the enlargement happens in the entity's rotated
        // frame; the surrounding push/pop keeps both out of later rendering.
        applyEntityRotations(poseStack, (LivingEntity) animatable, partialTick);
        poseStack.m_85841_(SHELL_SCALE, SHELL_SCALE, SHELL_SCALE);

        // 逐骨骼递归渲染，纹理坐标随 tick 动画滚动
        float uScroll = (animatable.f_19797_ + partialTick) * 0.010F;
        float vScroll = uScroll;
        uScroll = uScroll % 1.0F;
        vScroll = vScroll % 1.0F;

        // packedLight 使用实体传入的光照
        VertexConsumer vc = bufferSource.m_6299_(
                RenderType.m_110436_(SHELL_TEXTURE, uScroll, vScroll));
        // Each bone is passed the shell's own vertex consumer instead of the incoming buffer, with
        // white, fully opaque colour and the entity's light and overlay.
        for (GeoBone bone : bakedModel.topLevelBones()) {
            geoRenderer.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, vc,
                    true, partialTick, packedLight, packedOverlay,
                    1.0F, 1.0F, 1.0F, 1.0F);
        }

        poseStack.m_85849_();
    }
    /**
     * 将实体的世界变换（身体朝向、旋转等）应用到 PoseStack 上，
     * 使 renderRecursively 渲染的骨骼显示在实体的世界位置，而非屏幕中心。
     */
    private static void applyEntityRotations(PoseStack poseStack, LivingEntity living, float partialTick) {
        Pose pose = living.m_20089_();
        // Body yaw is interpolated by partialTick between the previous and the current value.
        float lerpBodyRot = Mth.m_14189_(partialTick, living.f_20884_, living.f_20883_);

        // Sleeping entities skip this yaw turn and are oriented from the bed direction further
        // down.
        if (pose != Pose.SLEEPING)
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - lerpBodyRot));

        if (living.f_20919_ > 0) {
            // The angle grows from (deathTime + partialTick - 1) / 20 * 1.6, e.g. deathTime 10
            // gives 0.72 before the Mth call. The clamp to 1 caps the sideways tilt at 90 degrees.
            float deathRotation = ((float) living.f_20919_ + partialTick - 1.0f) / 20.0f * 1.6f;
            deathRotation = Mth.m_14116_(deathRotation);

            if (deathRotation > 1)
                deathRotation = 1;

            poseStack.m_252781_(Axis.f_252403_.m_252977_(deathRotation * 90.0f));
        } else if (living.m_21209_()) {
            // In the m_21209_ state the model is pitched by -90 minus the entity's pitch and then
            // spun about Y by -75 degrees per tick.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f - living.m_146909_()));
            poseStack.m_252781_(Axis.f_252436_.m_252977_((living.f_19797_ + partialTick) * -75.0f));
        } else if (pose == Pose.SLEEPING) {
            // With no bed direction only the fixed 90 and 270 degree turns below are applied.
            Direction bedDirection = living.m_21259_();

            if (bedDirection != null)
                poseStack.m_252781_(Axis.f_252436_.m_252977_(RenderUtils.getDirectionAngle(bedDirection)));

            poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(270.0f));
        } else if (living.m_8077_()) {
            // Formatting codes are stripped first; "Dinnerbone" must match exactly, while "Grumm"
            // matches in any case. The model is then lifted by the height plus 0.1 and turned 180
            // degrees about Z, which draws it upside down.
            String name = ChatFormatting.m_126649_(living.m_7755_().getString());

            if ("Dinnerbone".equals(name) || "Grumm".equalsIgnoreCase(name)) {
                poseStack.m_252880_(0.0f, living.m_20206_() + 0.1f, 0.0f);
                poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));
            }
        }
    }
}
