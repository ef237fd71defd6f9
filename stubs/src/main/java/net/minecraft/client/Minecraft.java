// Stand-in for Minecraft's Minecraft (not the real library): only the members lwwwwmod uses.
// The client side of the host: player, level, options, screen, renderers, block colours and additional models. Fields are
// public so the host can set them. Work handed to execute (client-bound packet work) runs at the start of the next client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import org.apache.logging.log4j.LogManager;

/**
 * The client singleton with plain state fields the host assigns; execute always queues work, even
 * on the client thread, until runTasks drains it in order, logging any RuntimeException so later
 * tasks still run.
 */
public class Minecraft implements Executor {
    private static Minecraft instance;

    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Gui f_91065_ = new ForgeGui(this);
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler();
    public MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public ClientPacketListener connection;
    public ResourceManager resourceManager;
    public boolean paused;
    public final BlockColors blockColors = new BlockColors();
    public final Set<ResourceLocation> additionalModels = new LinkedHashSet<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public float partialTick;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, blockRenderer, f_91062_);

    /**
     * Builds the instance on first call in this stub, whereas the game's accessor only returns the
     * instance its startup constructed.
     */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host hook: runs the work handed to execute so far, as the game does before each client tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LogManager.getLogger().error("Error running client work", e);
            }
        }
    }

    /**
     * A null screen just clears the current one here, whereas the game may open the title or death
     * screen in its place.
     */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() {
        return window;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public boolean m_91104_() {
        return paused;
    }

    public float m_91296_() {
        return partialTick;
    }
}
