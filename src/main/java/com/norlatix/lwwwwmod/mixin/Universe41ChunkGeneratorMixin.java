/*
 * Hooks four points of ChunkGenerator during chunk generation. The three head hooks ask
 * Universe41Void.shouldSkipChunk about the same generator and chunk. When it answers true, they
 * cancel structure start creation, structure reference creation and biome decoration for that
 * chunk. A fourth hook, at the end of decoration, trims the cliff in each chunk of a generator for
 * which isUniverse41 holds.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.world.gen.Universe41Void;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkGenerator.class)
public class Universe41ChunkGeneratorMixin {

    /**
     * Cancelling at the head skips the whole createStructures body for that chunk.
     */
    @Inject(method = "createStructures", at = @At("HEAD"), cancellable = true, remap = true)
    private void lwwwwmod$skipVoidStructureStarts(RegistryAccess registryAccess,
                                                  ChunkGeneratorStructureState structureState,
                                                  StructureManager structureManager,
                                                  ChunkAccess chunk,
                                                  StructureTemplateManager templateManager,
                                                  CallbackInfo ci) {
        // The cast through Object is how a mixin reaches its target instance, because the compiler
        // sees this as Universe41ChunkGeneratorMixin, not as ChunkGenerator.
        if (Universe41Void.shouldSkipChunk((ChunkGenerator) (Object) this, chunk)) {
            ci.cancel();
        }
    }

    /**
     * Same check for createReferences, so a skipped chunk also gets no structure references.
     */
    @Inject(method = "createReferences", at = @At("HEAD"), cancellable = true, remap = true)
    private void lwwwwmod$skipVoidStructureReferences(WorldGenLevel level,
                                                      StructureManager structureManager,
                                                      ChunkAccess chunk,
                                                      CallbackInfo ci) {
        if (Universe41Void.shouldSkipChunk((ChunkGenerator) (Object) this, chunk)) {
            ci.cancel();
        }
    }

    /**
     * Skipping applyBiomeDecoration at the head drops both the structure-piece and the feature
     * placement for the chunk, since both run inside that method.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("HEAD"), cancellable = true, remap = true)
    private void lwwwwmod$skipVoidFeatures(WorldGenLevel level,
                                           ChunkAccess chunk,
                                           StructureManager structureManager,
                                           CallbackInfo ci) {
        if (Universe41Void.shouldSkipChunk((ChunkGenerator) (Object) this, chunk)) {
            ci.cancel();
        }
    }

    /**
     * Runs at the return of applyBiomeDecoration, after placement, and is gated by isUniverse41
     * rather than shouldSkipChunk.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("RETURN"), remap = true)
    private void lwwwwmod$trimVoidCliff(WorldGenLevel level,
                                        ChunkAccess chunk,
                                        StructureManager structureManager,
                                        CallbackInfo ci) {
        if (Universe41Void.isUniverse41((ChunkGenerator) (Object) this)) {
            Universe41Void.trimCliff(chunk);
        }
    }
}
