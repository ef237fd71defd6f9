/*
 * Cancels single feature placements during world generation when
 * Universe41Void.shouldSkipDecoration says the generator and position must be left bare. The hook
 * reports such a feature as not placed.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.world.gen.Universe41Void;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ConfiguredFeature.class)
public class Universe41ConfiguredFeatureMixin {

    @Inject(method = "place", at = @At("HEAD"), cancellable = true, remap = true)
    private void lwwwwmod$skipDecorationNearCliff(WorldGenLevel level,
                                                  ChunkGenerator generator,
                                                  RandomSource random,
                                                  BlockPos pos,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // Only placement into a WorldGenRegion is filtered; any other WorldGenLevel passes through
        // untouched.
        if (!(level instanceof WorldGenRegion)) {
            return;
        }
        if (Universe41Void.shouldSkipDecoration(generator, pos)) {
            // Returning false makes place report nothing placed, and the original body never
            // writes blocks.
            cir.setReturnValue(false);
        }
    }
}
