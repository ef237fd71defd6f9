/*
 * Adds one NeonAffinityLayer to every LivingEntityRenderer as its constructor finishes, so each
 * living-entity renderer built afterwards carries the extra layer. The injected method casts the
 * mixin to the renderer type, builds the layer around that renderer, and appends it to the
 * shadowed f_115291_ list.
 */
package com.norlatix.lwwwwmod.mixin.client;

import com.norlatix.lwwwwmod.client.renderer.layer.NeonAffinityLayer;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LivingEntityRenderer Mixin - 用于添加 Neon System 发光层
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

    /**
     * Shadows the renderer's own f_115291_ list of render layers, so adding to it registers the
     * layer on that renderer instance.
     */
    @Final
    @Shadow
    protected List<RenderLayer<LivingEntity, EntityModel<LivingEntity>>> f_115291_;

    /**
     * Injecting at RETURN runs after the target constructor body, so the final list has already
     * been assigned when add is called. The ctx, model and shadowRadius parameters mirror the
     * constructor's and are not used.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void lwwwwmod$addNeonAffinityLayer(
            EntityRendererProvider.Context ctx,
            EntityModel<?> model,
            float shadowRadius,
            CallbackInfo ci) {
        // 通过原始类型转换获取泛型化的自身引用
        @SuppressWarnings({"unchecked", "rawtypes"})
        LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> self =
                (LivingEntityRenderer) (Object) this;
        // The raw cast through Object is needed because, to the compiler, the mixin class is not a
        // LivingEntityRenderer, while at run time this is the renderer instance.
        RenderLayer<LivingEntity, EntityModel<LivingEntity>> layer = new NeonAffinityLayer<>(self);
        (this.f_115291_).add(layer);
    }
}
