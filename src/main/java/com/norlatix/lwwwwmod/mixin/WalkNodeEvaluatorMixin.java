/*
 * Overrides pathfinding node types for mobs with a NEON_AFFINITY of at least 1.0. After
 * getCachedBlockType returns, the block at the same coordinates is read from the mob's level, and
 * if it is a NeonDeceptionBlock and the mob qualifies, the result becomes OPEN. A null mob, any
 * other block or a lower reading keeps the returned type, and the block is read fresh on every
 * call.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;
import com.norlatix.lwwwwmod.blocks.NeonDeceptionBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WalkNodeEvaluator.class)
public class WalkNodeEvaluatorMixin {

    @Inject(method = "getCachedBlockType", at = @At("RETURN"), cancellable = true)
    private void onGetCachedBlockType(Mob mob, int x, int y, int z, CallbackInfoReturnable<BlockPathTypes> cir) {
        BlockPos pos = new BlockPos(x, y, z);

        if (mob != null && mob.m_9236_().m_8055_(pos).m_60734_() instanceof NeonDeceptionBlock) {
            double affinity = mob.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinity >= 1.0) {
                cir.setReturnValue(BlockPathTypes.OPEN);
            }
        }
    }
}
