/*
 * Shows one of a block entity's stored items spinning inside the block, and changes which item is
 * shown every 40 game ticks. The index comes from a hash of the 40-tick time slice and a long
 * taken from the block position, so blocks at different positions can show different items during
 * the same slice, while each block keeps its item for the whole slice. Nothing is drawn when the
 * list is empty, when m_58904_ returns null, or when the chosen stack is empty.
 */
package com.norlatix.lwwwwmod.client.renderer.block;

import com.norlatix.lwwwwmod.blockentity.EscapedMemoryBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EscapedMemoryBlockRenderer implements BlockEntityRenderer<EscapedMemoryBlockEntity> {

    private static final int SWITCH_INTERVAL_TICKS = 40;
    /**
     * At 0.8 degrees per tick, one full turn takes 450 ticks.
     */
    private static final float DEGREES_PER_TICK = 0.8F;

    private final ItemRenderer itemRenderer;

    public EscapedMemoryBlockRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    @Override
    public void m_6922_(EscapedMemoryBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        List<ItemStack> items = blockEntity.getStoredItems();
        if (items.isEmpty()) {
            return;
        }

        if (blockEntity.m_58904_() == null) {
            return;
        }

        long gameTime = blockEntity.m_58904_().m_46467_();
        // Integer division gives the slice: game times 0 to 39 are slice 0 and 40 to 79 are slice
        // 1, so the chosen item can change only at multiples of 40.
        int displayed = pickDisplayIndex(gameTime / SWITCH_INTERVAL_TICKS, blockEntity.m_58899_().m_121878_(), items.size());
        ItemStack stack = items.get(displayed);
        if (stack.m_41619_()) {
            return;
        }

        // Adding partialTick keeps the spin smooth between ticks. At game time 100 and partialTick
        // 0.5 the angle is 100.5 × 0.8 = 80.4 degrees. The angle is not wrapped and keeps growing
        // with game time.
        float angle = ((float) gameTime + partialTick) * DEGREES_PER_TICK;

        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.5D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
        poseStack.m_85841_(0.6F, 0.6F, 0.6F);
        // The mask keeps the low 31 bits of the position long, so the int seed passed here is
        // never negative.
        this.itemRenderer.m_269128_(stack, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, bufferSource, blockEntity.m_58904_(), (int)(blockEntity.m_58899_().m_121878_() & 2147483647L));
        poseStack.m_85849_();
    }

    // 将时间片与方块位置混合散列，为每个方块在每个时间片选出要显示的物品
    private static int pickDisplayIndex(long timeSlice, long blockSeed, int count) {
        if (count <= 1) return 0;
        // The slice and the position seed are combined, and each xor-shift and multiply after this
        // spreads the bits further. The unsigned shifts pull high bits down before the next step.
        long mixed = timeSlice * -7046029254386353131L + blockSeed * -4658895280553007687L;
        mixed ^= (mixed >>> 31);
        mixed *= -7723592293110705685L;
        mixed ^= (mixed >>> 29);
        // floorMod keeps the index within 0 to count - 1 even when mixed is negative; for example,
        // floorMod(-7, 3) is 2.
        int index = (int) Math.floorMod(mixed, (long) count);
        return Mth.m_14045_(index, 0, count - 1);
    }
}
