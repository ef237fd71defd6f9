/*
 * Fluid type for void water whose only added behaviour is on the client. initializeClient gives
 * Forge an extension that answers the still and flowing texture lookups with two fixed locations
 * in the lwwwwmod namespace.
 */
package com.norlatix.lwwwwmod.fluid;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;

/**
 * Fluid type of void water. On the client it names the still and flowing textures.
 */
public class VoidWaterFluidType extends FluidType {
    /**
     * Both locations are built once, when the class loads, and every call of the client extension
     * returns these same objects.
     */
    private static final ResourceLocation STILL_TEXTURE = new ResourceLocation("lwwwwmod", "block/void_water_still");
    private static final ResourceLocation FLOWING_TEXTURE = new ResourceLocation("lwwwwmod", "block/void_water_flow");

    public VoidWaterFluidType(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        // The anonymous extension holds no state, so there is nothing to reset or rebuild between
        // calls.
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return STILL_TEXTURE;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return FLOWING_TEXTURE;
            }
        });
    }
}
