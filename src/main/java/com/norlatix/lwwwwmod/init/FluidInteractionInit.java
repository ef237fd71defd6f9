/*
 * Adds four fluid-interaction rules that pair void water with vanilla water and with lava, each
 * producing a fixed block state. register() hooks commonSetup onto the mod event bus, and
 * commonSetup queues the work with enqueueWork. It therefore runs after registration, when
 * VOID_WATER_FLUID_TYPE.get() can resolve.
 */
package com.norlatix.lwwwwmod.init;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidInteractionRegistry;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class FluidInteractionInit {

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(FluidInteractionInit::commonSetup);
    }

    private static void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            FluidType waterType = Fluids.f_76193_.getFluidType();
            FluidType lavaType = Fluids.f_76195_.getFluidType();
            FluidType voidType = FluidInit.VOID_WATER_FLUID_TYPE.get();

            // Void water is the first argument, so this rule fires from void water that meets
            // water. The reverse case is the separate water rule below, which yields a different
            // block.
            FluidInteractionRegistry.addInteraction(
                voidType,
                new FluidInteractionRegistry.InteractionInformation(
                    waterType,
                    Blocks.f_50136_.m_49966_()
                )
            );

            FluidInteractionRegistry.addInteraction(
                voidType,
                new FluidInteractionRegistry.InteractionInformation(
                    lavaType,
                    Blocks.f_50134_.m_49966_()
                )
            );

            // This is the lava-side counterpart of the void-and-lava rule above; each direction
            // has to be registered on its own.
            FluidInteractionRegistry.addInteraction(
                lavaType,
                new FluidInteractionRegistry.InteractionInformation(
                    voidType,
                    Blocks.f_50723_.m_49966_()
                )
            );

            FluidInteractionRegistry.addInteraction(
                waterType,
                new FluidInteractionRegistry.InteractionInformation(
                    voidType,
                    Blocks.f_50135_.m_49966_()
                )
            );
        });
    }
}
