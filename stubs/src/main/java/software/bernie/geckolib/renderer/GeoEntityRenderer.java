// Stand-in for GeckoLib's GeoEntityRenderer (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        defaultRender(poseStack, entity, m_5478_(entity), bufferSource, partialTick, packedLight, getPackedOverlay(entity, 0));
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void updateAnimations(T animatable, float partialTick) {
        // Head yaw and pitch are read as they are now, with no interpolation by partialTick,
        // whereas GeckoLib blends them between the previous and current tick.
        float netHeadYaw = animatable instanceof LivingEntity living ? wrapDegrees(living.m_6080_() - living.f_20883_) : 0;
        Vec3 motion = animatable.m_20184_();
        // Moving here means horizontal velocity squared above 1.0E-6; GeckoLib instead calls an
        // entity moving when its limb swing amount is outside -0.15 to 0.15.
        boolean moving = motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ > 1.0E-6;
        AnimationState<T> state = new AnimationState<>(animatable, partialTick, moving);
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(netHeadYaw, animatable.m_146909_()));
        model.handleAnimations(animatable, animatable.m_19879_(), state);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        if (!isReRender) {
            float yaw = animatable instanceof LivingEntity living ? living.f_20883_ : animatable.m_146908_();
            applyRotations(animatable, poseStack, animatable.f_19797_ + partialTick, yaw, partialTick);
        }
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /**
     * Only body yaw and the death tilt are applied; GeckoLib, like vanilla living-entity
     * rendering, also handles sleeping, spin attacks and upside-down names.
     */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180f - rotationYaw)));
        if (animatable instanceof LivingEntity living && living.f_20919_ > 0) {
            float death = Math.min(1f, (float) Math.sqrt((living.f_20919_ + partialTick - 1f) / 20f * 1.6f));
            poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(death * getDeathMaxRotation(animatable))));
        }
    }

    protected float getDeathMaxRotation(T animatable) {
        return 90f;
    }

    public static int getPackedOverlay(Entity entity, float u) {
        boolean hurt = entity instanceof LivingEntity living && (living.f_20916_ > 0 || living.f_20919_ > 0);
        return (int) (u * 15f) | (hurt ? 3 : 10) << 16;
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360f;
        return wrapped >= 180f ? wrapped - 360f : wrapped < -180f ? wrapped + 360f : wrapped;
    }
}
