// Stand-in for Minecraft's RenderStateShard (not the real library): only the members lwwwwmod uses.
// A named pair of setup and clear actions; no GL state exists, so the built-in shards do nothing.
package net.minecraft.client.renderer;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    /**
     * Every shard here does nothing on setup or clear, whereas the game's set GL state such as
     * blending, the lightmap and the overlay.
     */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);

    protected final String name;
    private final Runnable setup;
    private final Runnable clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void m_110185_() {
        setup.run();
    }

    public void m_110188_() {
        clear.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * Ignores the supplier, so no shader is set.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> { }, () -> { });
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> { }, () -> { });
            this.texture = texture;
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        LightmapStateShard(boolean on) {
            super("lightmap", () -> { }, () -> { });
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        OverlayStateShard(boolean on) {
            super("overlay", () -> { }, () -> { });
        }
    }
}
