/*
 * Drives a looping GeckoLib idle animation for the vending machine block and widens its render
 * bounds to cover the whole multi-cell machine. The render box is rebuilt on each call from the
 * block's facing and the cells the block class reports, so the model is not culled while any part
 * of it is on screen.
 */
package com.norlatix.lwwwwmod.blockentity;

import com.norlatix.lwwwwmod.blocks.NeonVendingMachineBlock;
import com.norlatix.lwwwwmod.init.BlockEntityInit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NeonVendingMachineBlockEntity extends BlockEntity implements GeoBlockEntity {
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle");

    private static final double MODEL_OVERHANG = 0.25D;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NeonVendingMachineBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.NEON_VENDING_MACHINE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockState state = this.m_58900_();
        // Without a facing there is no way to know which cells belong to the machine, so the
        // default single-block box is used.
        if (!state.m_61138_(NeonVendingMachineBlock.FACING)) {
            return super.getRenderBoundingBox();
        }

        Direction facing = state.m_61143_(NeonVendingMachineBlock.FACING);
        AABB box = null;

        // Render box spans every cell of the multi-block machine
        for (BlockPos cell : NeonVendingMachineBlock.machineCells(this.m_58899_(), facing)) {
            AABB cellBox = new AABB(cell);
            // The first cell seeds the box and each later cell is merged in, giving the smallest
            // box around all cells; cells at x=0 and x=1 give a box from x=0 to x=2.
            box = box == null ? cellBox : box.m_82367_(cellBox);
        }

        // An empty cell list keeps the default box; otherwise the box grows by 0.25 on every side
        // for model parts that stick out past the cells.
        return box == null ? super.getRenderBoundingBox() : box.m_82400_(MODEL_OVERHANG);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle_controller", 0, state -> state.setAndContinue(IDLE_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
