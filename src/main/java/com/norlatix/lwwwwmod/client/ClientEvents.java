/*
 * When entity renderers get their layers, walks every renderer in the entity-type-to-renderer map
 * read from the client and, for each one that is a GeckoLib GeoEntityRenderer, appends one
 * GeoNeonAffinityLayer built around that renderer. A check for an existing GeoNeonAffinityLayer
 * keeps the layer from being added twice if the event fires again.
 */
package com.norlatix.lwwwwmod.client;

import com.norlatix.lwwwwmod.client.renderer.layer.GeoNeonAffinityLayer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Subscribes on the mod event bus for the client side only, so the handler is registered where the
 * AddLayers event is posted during client renderer setup and not on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {
        /**
         * 动态为所有 GeckoLib 生物注入我们的新亲和力层。
         */
        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            // 获取 Minecraft 客户端游戏实例
            Minecraft minecraft = Minecraft.m_91087_();

            // 从渲染管理器里，获取所有为【实体】类型生物所准备的渲染器列表
            // 列表的键是实体类型(EntityType)，值是为它注册的渲染器(EntityRenderer)
            Map<EntityType<?>, EntityRenderer<?>> entityRenderers = minecraft.m_91290_().f_114362_;

            // 开始遍历这个从含有大量渲染器的Map中取出的值列表
            for (EntityRenderer<?> renderer : entityRenderers.values()) {

                // --- 这是“安检门” ---
                // 我们需要判断，当前这个'renderer'，到底是不是一个 GeckoLib 的渲染器。
                // 因为Minecraft里既有原版的PigRenderer，也有GeckoLib的GeoEntityRenderer。
                // 这里的判断语句：
                if (renderer instanceof GeoEntityRenderer<?>) {

                    // --- 这是“类型转换”（Casting） ---
                    // 我们已经确定了它是一个 GeoEntityRenderer，但在Java的眼里，它的类型还是那个比较“泛”的 EntityRenderer。
                    // 在Java里 我们不能直接用一个泛型不确定的渲染器去调用addRenderLayer
                    // 我们得把它的类型“告诉”Java，把它转换成一个泛型不确定的通用GeoEntityRenderer。
                    GeoEntityRenderer rawRenderer = (GeoEntityRenderer<?>) renderer;

                    // --- 检查是否已经添加过，防止重复 ---
                    // 检查当前渲染器的层级列表中，是否已经存在我们新增的层
                    boolean layerExists = rawRenderer.getRenderLayers().stream()
                            .anyMatch(layer -> layer instanceof GeoNeonAffinityLayer);

                    // The layer is given the renderer itself, so each GeckoLib renderer gets its
                    // own layer instance; the raw type is what lets addRenderLayer accept a layer
                    // whose generic type is not known here.
                    if (!layerExists) {
                        // 如果不存在，再创建一个新的 GeoNeonAffinityLayer 实例，并把它添加到渲染器的图层列表中
                        rawRenderer.addRenderLayer(new GeoNeonAffinityLayer<>(rawRenderer));
                    }
                }
            }
        }
}
