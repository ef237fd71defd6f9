// Stand-in for Minecraft's BakedModel (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite m_6160_();
}
