/*
 * Exposes ModelPart's cubes list and children map for reading and for replacing, so callers can
 * swap a part's geometry or its sub-parts.
 */
package com.norlatix.lwwwwmod.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for ModelPart to access cubes and children fields
 */
@Mixin(ModelPart.class)
public interface ModelPartAccessor {
    @Accessor("cubes")
    List<ModelPart.Cube> getCubes();
    
    @Mutable
    @Accessor("cubes")
    void setCubes(List<ModelPart.Cube> cubes);
    
    @Accessor("children")
    Map<String, ModelPart> getChildren();
    
    @Mutable
    @Accessor("children")
    void setChildren(Map<String, ModelPart> children);
}
