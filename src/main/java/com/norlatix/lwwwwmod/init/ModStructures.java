/*
 * Declares a deferred register for structure types under the mod id with two entries, neon_portal
 * and twisted_field, both decoding through NeonPortalStructure.CODEC.
 */
package com.norlatix.lwwwwmod.init;

import com.norlatix.lwwwwmod.world.structures.NeonPortalStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModStructures {

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "lwwwwmod");

    /**
     * The outer lambda is the supplier the register calls; the inner lambda is the StructureType
     * itself, whose only method returns the codec.
     */
    public static final RegistryObject<StructureType<NeonPortalStructure>> NEON_PORTAL =
            STRUCTURE_TYPES.register("neon_portal", () -> () -> NeonPortalStructure.CODEC);

    public static final RegistryObject<StructureType<NeonPortalStructure>> TWISTED_FIELD =
            STRUCTURE_TYPES.register("twisted_field", () -> () -> NeonPortalStructure.CODEC);


}
