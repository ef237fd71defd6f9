/*
 * Sets up the void water fluid: one deferred register holds its FluidType and another holds a
 * source and a flowing fluid. A single ForgeFlowingFluid.Properties ties the type, both fluids, a
 * bucket from ItemInit and a block from BlockInit together. Register suppliers run only when the
 * registers fire, after class initialization, so the fluids built there can read the properties
 * object declared further down.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.fluid.FlowingVoidWaterFluid;
import com.norlatix.lwwwwmod.fluid.VoidWaterFluid;
import com.norlatix.lwwwwmod.fluid.VoidWaterFluidType;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The fluid type sets canConvertToSource(false), so two void water sources next to each other do
 * not refill the space between them the way vanilla water does.
 */
public class FluidInit {

    /** 流体注册表 */
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "lwwwwmod");

    /** 流体类型注册表 */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "lwwwwmod");

    /** 注册虚空水流体类型 */
    public static final RegistryObject<FluidType> VOID_WATER_FLUID_TYPE = FLUID_TYPES.register("void_water", () -> new VoidWaterFluidType (
        FluidType.Properties.create()
            .descriptionId("block.lwwwwmod.void_water")
            .density(1000)
            .viscosity(800)
            .temperature(0)
            .lightLevel(3)
            .fallDistanceModifier(0.1f)
            .canExtinguish(true)
            .canConvertToSource(false)
            .supportsBoating(true)
            .canPushEntity(true)
            .canSwim(true)
            .canDrown(true)
            .canHydrate(false)
            .motionScale(0.014)
            .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11781_)
            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11778_)
    ));

    /** 注册流体 */
    public static final RegistryObject<ForgeFlowingFluid.Source> SOURCE_VOID_WATER = FLUIDS.register("void_water", () -> new VoidWaterFluid(FluidInit.VOID_WATER_PROPERTIES));
    /**
     * VOID_WATER_PROPERTIES is referenced by qualified name because a simple-name forward
     * reference is illegal in a static initializer. The supplier only runs once that field is
     * assigned. Those properties use tick rate 5, a level drop of 1 per block and a slope search
     * of 4.
     */
    public static final RegistryObject<ForgeFlowingFluid.Flowing> FLOWING_VOID_WATER = FLUIDS.register("flowing_void_water", () -> new FlowingVoidWaterFluid(FluidInit.VOID_WATER_PROPERTIES));

    /** 流体属性 */
    public static final ForgeFlowingFluid.Properties VOID_WATER_PROPERTIES = new ForgeFlowingFluid.Properties (
        VOID_WATER_FLUID_TYPE, SOURCE_VOID_WATER, FLOWING_VOID_WATER)
        .bucket(ItemInit.VOID_WATER_BUCKET)
        .block(BlockInit.VOID_WATER_BLOCK)
        .tickRate(5)
        .levelDecreasePerBlock(1 )
        .slopeFindDistance(4)
        .explosionResistance(100f);
}
