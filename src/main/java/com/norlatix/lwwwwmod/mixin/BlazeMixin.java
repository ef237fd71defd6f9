/*
 * Changes the result of the blaze water-sensitivity check at its return. Any blaze whose neon
 * affinity attribute is present and at least 1.0 reports that it is not sensitive to water.
 * Otherwise the original result is kept.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.attributes.NeonAffinityAttribute;

import net.minecraft.world.entity.monster.Blaze;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Blaze.class)
public abstract class BlazeMixin {

    @Inject(method = "isSensitiveToWater", at = @At("RETURN"), cancellable = true)
    private void lwmod$neonBlazeWaterImmunity(CallbackInfoReturnable<Boolean> cir) {
        Blaze self = (Blaze) (Object) this;

        // The value is read only when the attribute map contains the attribute.
        if (self.m_21204_().m_22171_(NeonAffinityAttribute.NEON_AFFINITY.get())) {
            double affinity = self.m_21133_(NeonAffinityAttribute.NEON_AFFINITY.get());
            if (affinity >= 1.0D) {
                cir.setReturnValue(false);
            }
        }
    }
}
