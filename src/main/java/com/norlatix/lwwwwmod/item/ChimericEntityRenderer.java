/*
 * Draws a textured square above one selected living entity while the local player satisfies
 * m_6047_ and holds a ChimericContractItem from m_21205_. At each AFTER_ENTITIES stage, the
 * handler first checks the player, the item and that flag. It then reads the stored entity ID from
 * ChimericContractItem, finds the matching living entity near the player, and passes it to
 * renderLiberateImage. That method moves the pose stack to the entity relative to the camera and
 * turns the quad toward the camera. It then scales the quad by entity height and draws it with
 * depth testing off.
 */
package com.norlatix.lwwwwmod.item;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only for the client side, so the handler is not subscribed on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT)
public class ChimericEntityRenderer {

    /**
     * The same texture is used both to get the vertex buffer and to end that buffer's batch.
     */
    private static final ResourceLocation LIBERATE_TEXTURE =
            new ResourceLocation("lwwwwmod", "textures/entity/liberate.png");

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // 只在AFTER_ENTITIES阶段渲染
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        Player player = Minecraft.m_91087_().f_91074_;
        // Nothing is drawn until the client player field is set.
        if (player == null) return;

        // 检查玩家是否主手持有契约物品并蹲下
        boolean isMainHandWithItem = player.m_21205_().m_41720_() instanceof ChimericContractItem;
        boolean isSneakingWithItem = player.m_6047_() && isMainHandWithItem;

        if (!isSneakingWithItem) return;

        // 使用实体ID获取选中的实体
        Integer selectedId = ChimericContractItem.getPlayerSelectedEntityId(player);
        // Without a stored ID there is no target, so nothing is drawn.
        if (selectedId == null) return;

        LivingEntity selectedEntity = null;
        // Only living entities in the box from the player's m_20191_ grown by m_82400_(32.0) are
        // searched. A target outside that box draws nothing even though its ID stays stored.
        for (LivingEntity e : player.m_9236_().m_45976_(
                LivingEntity.class,
                player.m_20191_().m_82400_(32.0))) {
            // selectedId is unboxed for this comparison, and the first match ends the search.
            if (e.m_19879_() == selectedId) {
                selectedEntity = e;
                break;
            }
        }

        if (selectedEntity != null) {
            renderLiberateImage(event.getPoseStack(), selectedEntity, player, event.getPartialTick());
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderLiberateImage(PoseStack poseStack,
                                            LivingEntity entity,
                                            Player player,
                                            float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();

        AABB boundingBox = entity.m_20191_();
        double entityX = entity.m_20185_();
        // The quad centre sits 0.5 above the f_82292_ edge of the entity's box, while X and Z come
        // from the entity itself.
        double entityY = boundingBox.f_82292_ + 0.5;
        double entityZ = entity.m_20189_();

        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();

        // Paired with m_85849_ in the finally block, so the pose stack is restored on every exit,
        // including the early return from the catch.
        poseStack.m_85836_();

        try {
            // 移动到实体位置（相对摄像机）
            poseStack.m_85837_(
                    entityX - cameraPos.f_82479_,
                    entityY - cameraPos.f_82480_,
                    entityZ - cameraPos.f_82481_
            );

            // 面朝玩家
            poseStack.m_252781_(Axis.f_252436_.m_252977_(
                    -mc.f_91063_.m_109153_().m_90590_()
            ));
            // The first two rotations use the camera's two angles, the first one negated, so the
            // flat quad turns toward the camera wherever it stands.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(
                    mc.f_91063_.m_109153_().m_90589_()
            ));

            // 翻转使图像正向
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));

            // 缩放
            float entityHeight = (float)boundingBox.m_82376_();
            // The unit quad's side equals the scale, clamped to the range 1 to 3. A height of 0.6
            // gives 1.0, 1.8 stays 1.8, and 5.0 gives 3.0.
            float scale = Math.min(entityHeight, 3.0F);
            scale = Math.max(scale, 1.0F);

            // 应用缩放
            poseStack.m_85841_(scale, scale, scale);

            // Depth testing stays off until the finally block, so other geometry cannot hide the
            // quad.
            RenderSystem.disableDepthTest();

            // 构建顶点
            VertexConsumer vertexBuilder = buffer.m_6299_(
                    RenderType.m_234338_(LIBERATE_TEXTURE));

            // Every corner gets the same white tint at 0.8 alpha.
            float r = 1.0F, g = 1.0F, b = 1.0F, a = 0.8F;

            // 使用Pose对象
            PoseStack.Pose pose = poseStack.m_85850_();

            // 添加顶点
            vertexBuilder.m_252986_(pose.m_252922_(), -0.5F, -0.5F, 0.0F)
                    .m_85950_(r, g, b, a)
                    .m_7421_(0.0F, 1.0F)
                    .m_7122_(0, 10)
                    .m_85969_(15728880)
                    .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                    .m_5752_();

            // Corners run counter-clockwise from bottom-left. V is 1 at y = -0.5 and 0 at y = 0.5.
            vertexBuilder.m_252986_(pose.m_252922_(), 0.5F, -0.5F, 0.0F)
                    .m_85950_(r, g, b, a)
                    .m_7421_(1.0F, 1.0F)
                    .m_7122_(0, 10)
                    .m_85969_(15728880)
                    .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                    .m_5752_();

            vertexBuilder.m_252986_(pose.m_252922_(), 0.5F, 0.5F, 0.0F)
                    .m_85950_(r, g, b, a)
                    .m_7421_(1.0F, 0.0F)
                    .m_7122_(0, 10)
                    .m_85969_(15728880)
                    .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                    .m_5752_();

            vertexBuilder.m_252986_(pose.m_252922_(), -0.5F, 0.5F, 0.0F)
                    .m_85950_(r, g, b, a)
                    .m_7421_(0.0F, 0.0F)
                    .m_7122_(0, 10)
                    .m_85969_(15728880)
                    .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                    .m_5752_();

            // 提交该渲染类型的批次
            buffer.m_109912_(RenderType.m_234338_(LIBERATE_TEXTURE));

        } catch (Exception e) {
            // 忽略异常，避免崩溃
            return;
        } finally {
            // Runs even after an exception, so depth testing is never left disabled for later
            // rendering.
            RenderSystem.enableDepthTest();
            poseStack.m_85849_();
        }
    }
}
