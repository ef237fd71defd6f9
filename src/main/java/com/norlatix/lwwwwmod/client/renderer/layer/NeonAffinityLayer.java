/*
 * Draws an energy shell over living entities that use a vanilla EntityModel, by rendering that
 * model a second time with a scrolling swirl texture and slightly inflated parts. m_6494_ applies
 * the same invisibility, player, entity-type and neon affinity attribute filters as the GeckoLib
 * layer. collectParts gathers every ModelPart reachable from the model's fields through
 * reflection. Before the single model render, each part is mutated in place: flat parts are
 * hidden, and each cube-bearing part without a cube-bearing ancestor is given a per-axis scale and
 * a compensating position shift. A finally block puts back every saved position, scale and
 * visibility value, so the entity's normal render sees the original model.
 */
package com.norlatix.lwwwwmod.client.renderer.layer;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.mixin.ModelPartAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Neon Affinity 夕色逸散 · 能量外壳渲染层。
 *
 * 激活后在身体外呈现一层能量螺旋外壳。
 *
 * 所有模型部件整体放大贴覆于外壳表面，线性滚动 UV 体现能量流动。
 * 无体积的薄片部件在外壳渲染时被隐藏。
 */
public class NeonAffinityLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {

    /** 外壳螺旋纹理 */
    public static final ResourceLocation SWIRL_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/neon_affinity_swirl.png");

    /** 螺旋纹理滚动速度（每 tick 递增的 UV 偏移量） */
    private static final float SCROLL_SPEED = 0.010F;

    /** 外壳向外膨胀尺寸（每面 0.2 模型像素单位，总尺寸 +0.4，形成明显外扩） */
    private static final float SHELL_INFLATE = 0.2F;

    public NeonAffinityLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    /**
     * 渲染能量外壳覆盖层。
     *
     * 每个部件按自身包围盒独立放大后重绘整个模型，纹理随 tick 滚动。
     *
     * 隐藏无体积部件（任一维度近似为 0 的薄片）。
     * 通过反射获取模型部件列表以兼容手臂、腿部等独立部件。
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight, T entity,
                        float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // 隐身/玩家/特定 NPC 跳过
        if (entity.m_20145_()) return;
        if (entity instanceof Player) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id != null && "lwwwwmod".equals(id.m_135827_()) && id.m_135815_().startsWith("neon_"))
            return;
        if (id != null && "lwwwwmod".equals(id.m_135827_()) &&
                (id.m_135815_().equals("queen") || id.m_135815_().equals("queen_phase_2")))
            return;

        // 仅已激活实体渲染
        var attr = entity.m_21051_(NeonAffinityAttribute.NEON_AFFINITY.get());
        // A missing attribute, or a value below 1.0, means the shell is not drawn.
        if (attr == null || attr.m_22135_() < 1.0) return;

        // The offset wraps into [0,1), e.g. tick 250 with partialTick 0 gives 2.5 and then 0.5; U
        // and V share it, so the scroll is diagonal.
        float uOffset = (entity.f_19797_ + partialTick) * SCROLL_SPEED % 1.0F;
        VertexConsumer vc = buffer.m_6299_(
                RenderType.m_110436_(SWIRL_TEXTURE, uOffset, uOffset));

        // 反射收集所有模型部件（含子部件）
        @SuppressWarnings("unchecked")
        M model = this.m_117386_();
        // Parts are listed once each, in the order collectParts first reaches them.
        List<ModelPart> parts = NeonAffinityLayer.collectParts(model);

        // Identity maps key the saved state by part instance, so restoration writes back to
        // exactly the parts that were changed.
        Map<ModelPart, float[]> saved = new IdentityHashMap<>();
        Map<ModelPart, Boolean> savedVisible = new IdentityHashMap<>();

        float inflate = SHELL_INFLATE;
        // Each axis grows on both sides, so the box size gains twice the per-side inflation.
        float twoInflate = 2.0F * inflate;

        // Descendants of a cube-bearing part already inherit that part's scale through the pose.
        Set<ModelPart> inheritsScale = Collections.newSetFromMap(new IdentityHashMap<>());
        // skip(1) drops the part itself and marks only its descendants. Those descendants already
        // receive the parent's scale through the pose, so scaling them as well would compound it.
        for (ModelPart part : parts) {
            if (!((ModelPartAccessor) part).getCubes().isEmpty()) {
                part.m_171331_().skip(1).forEach(inheritsScale::add);
            }
        }

        for (ModelPart part : parts) {
            List<ModelPart.Cube> cubes = ((ModelPartAccessor) part).getCubes();
            // Parts without cubes are left untouched and get no saved entry.
            if (cubes.isEmpty()) {
                continue;
            }

            // 计算部件包围盒（所有 cube 的并集）
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
            // The bounds are the union of the part's cubes, in the part's local pixel units.
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (ModelPart.Cube cube : cubes) {
                if (cube.f_104335_ < minX) minX = cube.f_104335_;
                if (cube.f_104336_ < minY) minY = cube.f_104336_;
                if (cube.f_104337_ < minZ) minZ = cube.f_104337_;
                if (cube.f_104338_ > maxX) maxX = cube.f_104338_;
                if (cube.f_104339_ > maxY) maxY = cube.f_104339_;
                if (cube.f_104340_ > maxZ) maxZ = cube.f_104340_;
            }
            float sizeX = maxX - minX;
            float sizeY = maxY - minY;
            float sizeZ = maxZ - minZ;

            // 隐藏无体积的薄片部件（任一维度近似为 0）
            if (sizeX <= 0.001F || sizeY <= 0.001F || sizeZ <= 0.001F) {
                savedVisible.put(part, part.f_104207_);
                part.f_104207_ = false;
                continue;
            }

            if (inheritsScale.contains(part)) {
                continue;
            }

            // 部件局部中心（渲染坐标系）
            float cx = (minX + maxX) * 0.5F;
            float cy = (minY + maxY) * 0.5F;
            float cz = (minZ + maxZ) * 0.5F;

            // 统一膨胀尺寸实现均匀朝外扩展（每面各膨胀 SHELL_INFLATE 模型单位）
            // 例：尺寸 12 → 12.4（每面外扩 0.2），尺寸 3 → 3.4（同样每面外扩 0.2）
            float sx = (sizeX + twoInflate) / sizeX;
            float sy = (sizeY + twoInflate) / sizeY;
            float sz = (sizeZ + twoInflate) / sizeZ;

            // 保存原始变换（position + scale，不保存旋转——旋转保持不变）
            saved.put(part, new float[]{
                    part.f_104200_, part.f_104201_, part.f_104202_,
                    part.f_233553_, part.f_233554_, part.f_233555_,
            });

            // 计算使缩放以包围盒中心为不动点所需的平移量（经部件自身旋转变换）
            Quaternionf rot = new Quaternionf()
                    .rotateZ(part.f_104205_)
                    .rotateY(part.f_104204_)
                    .rotateX(part.f_104203_);
            // Scaling about the part origin would move the box centre c to s·c, and adding (1-s)·c
            // moves it back. The shift is rotated by the part's Z-Y-X rotation because the
            // position is applied before that rotation. Example: cy 4 and sy 1.1 give a Y shift of
            // -0.4 before rotation.
            Vector3f disp = new Vector3f(
                    (1f - sx) * cx,
                    (1f - sy) * cy,
                    (1f - sz) * cz
            ).rotate(rot);

            // Positions are shifted and scales overwritten outright, which is why both were saved
            // beforehand.
            part.f_104200_ += disp.x;
            part.f_104201_ += disp.y;
            part.f_104202_ += disp.z;
            part.f_233553_ = sx;
            part.f_233554_ = sy;
            part.f_233555_ = sz;
        }

        // The finally block restores the model even if rendering throws, so a failure cannot leave
        // parts inflated or hidden.
        try {
            // 以白色顶点色渲染外壳
            model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            // Each entry holds absolute original values, so the restore order does not matter.
            saved.forEach((savedPart, values) -> {
                savedPart.f_104200_ = values[0];
                savedPart.f_104201_ = values[1];
                savedPart.f_104202_ = values[2];
                savedPart.f_233553_ = values[3];
                savedPart.f_233554_ = values[4];
                savedPart.f_233555_ = values[5];
            });
            // Only parts hidden above have an entry, and each gets back exactly its earlier
            // visibility.
            savedVisible.forEach((savedPart, visible) -> savedPart.f_104207_ = visible);
        }
    }

    /**
     * 通过反射遍历模型类层级，收集所有 {@link ModelPart} 字段
     * 及其全部子部件（去重）。
     */
    private static List<ModelPart> collectParts(EntityModel<?> model) {
        List<ModelPart> result = new ArrayList<>();
        Set<ModelPart> seen = Collections.newSetFromMap(new IdentityHashMap<>());

        // The walk climbs the superclass chain while the class is still an EntityModel, so part
        // fields declared on intermediate model classes are also found.
        Class<?> c = model.getClass();
        while (c != null && EntityModel.class.isAssignableFrom(c)) {
            for (Field f : c.getDeclaredFields()) {
                // setAccessible makes private fields readable. Any reflective failure is swallowed
                // and only that field is skipped, and null field values fail the instanceof test.
                if (ModelPart.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(model);
                        if (v instanceof ModelPart part) {
                            part.m_171331_().forEach(p -> {
                                // A part reachable through two fields, such as a root field and a
                                // child field, is added only the first time it is seen.
                                if (seen.add(p)) {
                                    result.add(p);
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            c = c.getSuperclass();
        }
        return result;
    }
}
