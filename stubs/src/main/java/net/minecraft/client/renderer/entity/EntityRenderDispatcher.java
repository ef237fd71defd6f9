// Stand-in for Minecraft's EntityRenderDispatcher (not the real library): only the members lwwwwmod uses.
// m_6213_ builds every registered renderer once, as the game does on resource load.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    public Camera f_114358_;
    private final ItemRenderer itemRenderer;
    private final BlockRenderDispatcher blockRenderDispatcher;
    private final Font font;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher, Font font) {
        this.itemRenderer = itemRenderer;
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.font = font;
    }

    public void m_6213_(ResourceManager resourceManager) {
        f_114362_ = new HashMap<>(EntityRenderers.m_174049_(
                new EntityRendererProvider.Context(this, itemRenderer, blockRenderDispatcher, resourceManager, font)));
    }

    /**
     * With no camera this stub gives an identity rotation; the game's dispatcher returns the
     * orientation it stored when last prepared for a camera.
     */
    public Quaternionf m_253208_() {
        return f_114358_ == null ? new Quaternionf() : f_114358_.m_253121_();
    }
}
