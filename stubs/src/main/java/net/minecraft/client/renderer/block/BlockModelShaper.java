// Stand-in for Minecraft's BlockModelShaper (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final Map<BlockState, BakedModel> models = new ConcurrentHashMap<>();
    private final TextureAtlasSprite missing = new TextureAtlasSprite(MissingTextureAtlasSprite.m_118071_(), 0, 1, 0, 1);

    public BakedModel m_110893_(BlockState state) {
        // Every state gets a model with the missing-texture sprite, not the game's baked model.
        return models.computeIfAbsent(state, s -> () -> missing);
    }

    public TextureAtlasSprite m_110882_(BlockState state) {
        return m_110893_(state).m_6160_();
    }
}
