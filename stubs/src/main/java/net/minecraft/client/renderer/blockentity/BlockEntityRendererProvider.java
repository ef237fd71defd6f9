// Stand-in for Minecraft's BlockEntityRendererProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * This stub's context holds only the block and item renderers; the game's context also gives
     * the block-entity and entity dispatchers, the model set and the font.
     */
    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ItemRenderer itemRenderer;

        public Context(BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer) {
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemRenderer = itemRenderer;
        }

        public BlockRenderDispatcher m_173584_() {
            return blockRenderDispatcher;
        }

        public ItemRenderer m_234447_() {
            return itemRenderer;
        }
    }
}
