/*
 * Stops a structure start from placing its pieces into a chunk in two cases. The first is when
 * Universe41Void marks the chunk position to be skipped. The second is when the generator is
 * Universe41 and structureTouchesCliff holds for the value the start returns from m_73601_.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.world.gen.Universe41Void;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureStart.class)
public class Universe41StructureStartMixin {

    @Inject(method = "placeInChunk", at = @At("HEAD"), cancellable = true, remap = true)
    private void lwwwwmod$skipVoidStructurePieces(WorldGenLevel level,
                                                  StructureManager structureManager,
                                                  ChunkGenerator generator,
                                                  RandomSource random,
                                                  BoundingBox chunkBox,
                                                  ChunkPos chunkPos,
                                                  CallbackInfo ci) {
        // The chunk check runs first and returns at once, so the cliff test is never reached for a
        // skipped chunk.
        if (Universe41Void.shouldSkipChunk(generator, chunkPos)) {
            ci.cancel();
            return;
        }
        // The cliff test's argument comes from the start itself, not from chunkBox or chunkPos, so
        // its result is the same for every chunk this start is placed into.
        if (Universe41Void.isUniverse41(generator)
                && Universe41Void.structureTouchesCliff(((StructureStart) (Object) this).m_73601_())) {
            ci.cancel();
        }
    }
}
