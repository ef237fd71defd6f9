// Stand-in for Minecraft's RenderType (not the real library): only the members lwwwwmod uses.
// Each factory hands back one shared type per name and texture; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final ResourceLocation texture;

    RenderType(String name, ResourceLocation texture) {
        // Setup and clear actions do nothing here, whereas the game's render types change render
        // state before and after drawing.
        super(name, () -> { }, () -> { });
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(texture == null ? name : name + ":" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Format, mode, buffer size and both flags are ignored here, and only the texture is kept.
        return new RenderType(name, state.texture == null ? null : state.texture.texture);
    }

    public static RenderType m_110451_() { return of("solid", null); }
    public static RenderType m_110463_() { return of("cutout", null); }
    public static RenderType m_110466_() { return of("translucent", null); }
    public static RenderType m_110502_() { return of("lightning", null); }
    public static RenderType m_286086_() { return of("text_background_see_through", null); }
    public static RenderType m_110452_(ResourceLocation t) { return of("entity_cutout", t); }
    public static RenderType m_110458_(ResourceLocation t) { return of("entity_cutout_no_cull", t); }
    public static RenderType m_110470_(ResourceLocation t) { return of("entity_translucent_cull", t); }
    public static RenderType m_110473_(ResourceLocation t) { return of("entity_translucent", t); }
    public static RenderType m_110488_(ResourceLocation t) { return of("eyes", t); }
    public static RenderType m_234338_(ResourceLocation t) { return of("entity_translucent_emissive", t); }

    public static RenderType m_110436_(ResourceLocation t, float u, float v) {
        return new RenderType("energy_swirl", t);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }

    public static final class CompositeState {
        final TextureStateShard texture;

        CompositeState(TextureStateShard texture) {
            this.texture = texture;
        }

        public static Builder m_110628_() {
            return new Builder();
        }

        public static final class Builder {
            private TextureStateShard texture;

            /**
             * Shader, transparency, lightmap and overlay shards are dropped, and m_110691_ ignores
             * the outline flag, whereas the game's builder keeps every shard.
             */
            public Builder m_173292_(ShaderStateShard s) { return this; }
            public Builder m_173290_(TextureStateShard s) { texture = s; return this; }
            public Builder m_110685_(TransparencyStateShard s) { return this; }
            public Builder m_110671_(LightmapStateShard s) { return this; }
            public Builder m_110677_(OverlayStateShard s) { return this; }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(texture);
            }
        }
    }
}
