// Stand-in for Minecraft's BlockEntityRenderer (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
}
