/*
 * Speeds up furnace cooking for 1000 ticks after a TWISTED_CLOTH stack is seen as fuel, by hooking
 * three points of serverTick. The head hook counts each furnace's boost timer down. The hook after
 * getBurnDuration arms the timer when m_8020_(1) holds TWISTED_CLOTH. The hook after every write
 * to the cooking-progress field adds one more step while the timer is above zero, which roughly
 * doubles the cooking rate. Each extra step may also spawn flame and smoke particles around the
 * block through the server level.
 */
package com.norlatix.lwwwwmod.mixin;

import com.norlatix.lwwwwmod.init.ItemInit;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AbstractFurnaceBlockEntityMixin {
    @Shadow int f_58316_;    // litTime
    @Shadow int f_58318_;    // cookingProgress
    @Shadow int f_58319_;    // cookingTotalTime

    /**
     * Remaining boost ticks for this furnace instance; 0 means no boost, and the head hook keeps
     * it from going below 0.
     */
    @Unique
    private int lwmod$speedBoostTicks = 0;

    /**
     * One generator shared by every furnace, because the particle helper is static and has no
     * instance to hold one.
     */
    @Unique
    private static final Random lwmod$RANDOM = new Random();

    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void onServerTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        // The cast through Object is needed because the compiler does not know that the furnace
        // carries the mixin's members; at runtime the mixin is merged into the furnace class, so
        // the cast succeeds.
        AbstractFurnaceBlockEntityMixin mixin=(AbstractFurnaceBlockEntityMixin)(Object)furnace;
        if (mixin.lwmod$speedBoostTicks > 0) {
            mixin.lwmod$speedBoostTicks--;
        }
    }

    /**
     * Fires right after each getBurnDuration call inside serverTick.
     */
    @Inject(method = "serverTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;getBurnDuration(Lnet/minecraft/world/item/ItemStack;)I", shift = At.Shift.AFTER))
    private static void onBurnFuel(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        ItemStack fuel = furnace.m_8020_(1);
        if (fuel.m_41720_() == ItemInit.TWISTED_CLOTH.get()) {
            AbstractFurnaceBlockEntityMixin mixin=(AbstractFurnaceBlockEntityMixin)(Object)furnace;
            // Re-arming sets the timer back to a full 1000 instead of adding to it, so feeding
            // more cloth never stacks the boost.
            mixin.lwmod$speedBoostTicks = 1000;
        }
    }

    /**
     * Opcode 181 is the JVM PUTFIELD instruction, so this runs after every store to the progress
     * field, including stores that reset it.
     */
    @Inject(method = "serverTick", at = @At(value = "FIELD", target = "Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;cookingProgress:I", opcode = 181, shift = At.Shift.AFTER))
    private static void accelerateCooking(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        AbstractFurnaceBlockEntityMixin mixin=(AbstractFurnaceBlockEntityMixin)(Object)furnace;
        if (mixin.lwmod$speedBoostTicks > 0) {
            // The strict bounds skip reset writes (progress 0) and a value already at the total.
            // For example, with a total of 200, progress 150 becomes 151, but progress 200 is left
            // alone so it never overshoots.
            if (mixin.f_58318_ > 0 && mixin.f_58318_ < mixin.f_58319_) {
                mixin.f_58318_++;
                lwmod$spawnParticles(level, pos);
            }
        }
    }

    @Unique
    private static void lwmod$spawnParticles(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            // Returns on four out of five calls, so particles appear on about 20% of boosted
            // steps.
            if (lwmod$RANDOM.nextInt(5) != 0) return; 
            
            // Random position on the sides of the furnace
            // Base position 0.5. Random range [-0.6, 0.6] roughly to cover the cube surface
            double offsetX = (lwmod$RANDOM.nextDouble() - 0.5) * 1.2;
            // Y should be between 0.5 and 1.5 to be visible on "upper sides"
            double offsetY = 0.5 + lwmod$RANDOM.nextDouble() * 1.0; 
            double offsetZ = (lwmod$RANDOM.nextDouble() - 0.5) * 1.2;
            
            // Adding 0.5 centres on the block. For example, block X 10 with offsetX 0.3 gives
            // 10.8.
            double x = pos.m_123341_() + 0.5 + offsetX;
            double y = pos.m_123342_() + offsetY;
            double z = pos.m_123343_() + 0.5 + offsetZ;
            
            // Flame drifting slightly outward and upward
            serverLevel.m_8767_(ParticleTypes.f_123745_, x, y, z, 1, offsetX * 0.1, 0.05, offsetZ * 0.1, 0.01);
            
            // Add some smoke
            serverLevel.m_8767_(ParticleTypes.f_123746_, x, y, z, 1, (lwmod$RANDOM.nextDouble() - 0.5) * 0.2, lwmod$RANDOM.nextDouble() * 0.1, (lwmod$RANDOM.nextDouble() - 0.5) * 0.2, 0);
        }
    }
}
