/*
 * Drives a client-side effect for the red portal block: once per client tick a shared strength
 * value ramps up while the player's eye or body-centre block is an active red portal, and ramps
 * down otherwise. That strength is written into the player's spinning-effect fields while it is
 * above a small threshold. The fields are released again once it falls below that threshold.
 * render reads the same static strength and tiles the active portal sprite across the screen at an
 * alpha scaled by it. All state is static, so ticks and frames share one strength, and a level
 * change or a missing player resets it through clearEffect.
 */
package com.norlatix.lwwwwmod.client.renderer.hud;

import com.norlatix.lwwwwmod.blocks.RedPortalBlock;
import com.norlatix.lwwwwmod.init.BlockInit;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "lwwwwmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CryingPortalOverlay {

    /**
     * Side length in GUI pixels of each stretched copy of the sprite; drawOverlay rounds the tile
     * count up so the grid always covers the screen.
     */
    private static final int TILE_SIZE = 160;
    /** Maximum opacity of the red flash tiling. */
    private static final float PEAK_ALPHA = 0.55f;

    /** How fast the spinning ramps up / resolves per tick. */
    private static final float FADE_IN = 1f / 80f;
    /**
     * FADE_OUT is four times FADE_IN, so a full effect builds over 80 ticks inside the portal but
     * clears in 20 ticks outside it.
     */
    private static final float FADE_OUT = 1f / 20f;

    /** 0..1 - spinning strength. */
    private static float strength = 0f;
    /** Whether we currently hold the player's spinning-effect fields (overridden). */
    private static boolean wroteSpinning = false;
    /** Last level seen, used to clear state cleanly on level change. */
    private static Level lastLevel = null;

    /** Debug switch, currently unused. */
    private static final boolean DEBUG_ALWAYS_SHOW = false;

    private CryingPortalOverlay() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so strength changes once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Comparing references catches any level switch, including to or from null; lastLevel is
        // stored first so the reset happens once per change.
        if (mc.f_91073_ != lastLevel) {
            lastLevel = mc.f_91073_;
            clearEffect(mc);
        }

        LocalPlayer player = mc.f_91074_;
        // With no player or level there is nothing to test, so strength drops straight to 0
        // instead of fading.
        if (player == null || mc.f_91073_ == null) {
            clearEffect(mc);
            return;
        }

        // Portal check
        boolean inPortal = isInsideActivePortal(player, mc.f_91073_);
        if (inPortal) {
            // Clamped to 0..1: after 40 ticks inside, strength is 0.5, and leaving then takes 10
            // ticks to reach 0.
            strength = Math.min(1f, strength + FADE_IN);
        } else {
            strength = Math.max(0f, strength - FADE_OUT);
        }

        // The threshold treats float leftovers from repeated subtraction as zero, so the fields do
        // get released.
        if (strength > 0.001f) {
            applySpinning(player, strength);
        } else {
            releaseSpinning(player);
        }
    }

    /**
     * Both fields are overwritten every tick while active, replacing any other value, and
     * ownership is recorded so releaseSpinning knows to undo it.
     */
    private static void applySpinning(LocalPlayer player, float intensity) {
        player.f_108590_ = intensity;
        player.f_108589_ = intensity;
        wroteSpinning = true;
    }

    private static void releaseSpinning(LocalPlayer player) {
        // Only fields this class wrote are cleared, so values set elsewhere while the effect is
        // idle are left untouched.
        if (!wroteSpinning) return;
        wroteSpinning = false;

        // If the player is standing in a nether portal, leave the vanilla spin values alone
        BlockState feetBlock = player.m_9236_().m_8055_(player.m_20183_());
        if (feetBlock.m_60713_(Blocks.f_50142_)) {
            return;
        }
        player.f_108590_ = 0.0f;
        player.f_108589_ = 0.0f;
    }

    /**
     * Strength resets at once; with no player there are no fields to reset, so only the ownership
     * flag is dropped.
     */
    private static void clearEffect(Minecraft mc) {
        strength = 0f;
        if (mc.f_91074_ != null) {
            releaseSpinning(mc.f_91074_);
        } else {
            wroteSpinning = false;
        }
    }

    // Portal entry detection

    private static boolean isInsideActivePortal(LocalPlayer player, Level level) {
        // Check eye position - the portal block must also be active
        BlockPos eyePos = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        // A hit at eye height is enough; otherwise the block at half the player's height is tried,
        // e.g. y + 1.8 * 0.5 = y + 0.9 for a standing player.
        if (isActivePortal(level, eyePos)) return true;

        // Secondary: check the middle of the body
        BlockPos bodyPos = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_());
        return isActivePortal(level, bodyPos);
    }

    private static boolean isActivePortal(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Both conditions must hold: the block must be the red portal and its ACTIVE property
        // true, so an inactive frame gives no effect.
        return state.m_60713_(BlockInit.RED_PORTAL_BLOCK.get()) && state.m_61143_(RedPortalBlock.ACTIVE);
    }

    // Render

    public static void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        // Uses the tick-updated strength without interpolating by partialTick, so the overlay
        // changes in per-tick steps.
        float intensity = strength;
        if (intensity <= 0.001f) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        drawOverlay(guiGraphics, intensity);
    }

    private static TextureAtlasSprite resolveSprite() {
        // Uses the sprite of the ACTIVE variant of the block's default state, so the overlay shows
        // the lit portal texture.
        BlockState activeState = BlockInit.RED_PORTAL_BLOCK.get().m_49966_().m_61124_(RedPortalBlock.ACTIVE, true);
        return Minecraft.m_91087_()
                .m_91289_()
                .m_110907_()
                .m_110882_(activeState);
    }

    private static void drawOverlay(GuiGraphics guiGraphics, float intensity) {
        int w = guiGraphics.m_280182_();
        int h = guiGraphics.m_280206_();
        // Skips empty screens here and, below, sprites whose UV box is empty or inverted.
        if (w <= 0 || h <= 0) return;

        TextureAtlasSprite sprite = resolveSprite();
        if (sprite == null) return;

        float minU = sprite.m_118409_();
        float maxU = sprite.m_118410_();
        float minV = sprite.m_118411_();
        float maxV = sprite.m_118412_();
        if (maxU <= minU || maxV <= minV) return;

        guiGraphics.m_280262_();
        // Opacity scales linearly: strength 0.5 gives alpha 0.275, full strength gives 0.55.
        float alpha = intensity * PEAK_ALPHA;

        // Blending must be on for the vertex alpha to tint the screen instead of covering it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        RenderSystem.setShader(GameRenderer::m_172820_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // Ceiling division: a 427-pixel-wide screen gives (427 + 159) / 160 = 3 columns, the last
        // overhanging the edge.
        int tilesX = (w + TILE_SIZE - 1) / TILE_SIZE;
        int tilesY = (h + TILE_SIZE - 1) / TILE_SIZE;

        for (int tx = 0; tx < tilesX; tx++) {
            for (int ty = 0; ty < tilesY; ty++) {
                // Each tile maps the whole sprite, not a crop, so the texture repeats every 160
                // pixels.
                float x0 = tx * TILE_SIZE;
                float y0 = ty * TILE_SIZE;
                float x1 = x0 + TILE_SIZE;
                float y1 = y0 + TILE_SIZE;

                // Corners go bottom-left, bottom-right, top-right, top-left, one quad per tile;
                // white vertex colour keeps the sprite's colours and carries only the alpha.
                buffer.m_5483_(x0, y1, 0).m_7421_(minU, maxV).m_85950_(1f, 1f, 1f, alpha).m_5752_();
                buffer.m_5483_(x1, y1, 0).m_7421_(maxU, maxV).m_85950_(1f, 1f, 1f, alpha).m_5752_();
                buffer.m_5483_(x1, y0, 0).m_7421_(maxU, minV).m_85950_(1f, 1f, 1f, alpha).m_5752_();
                buffer.m_5483_(x0, y0, 0).m_7421_(minU, minV).m_85950_(1f, 1f, 1f, alpha).m_5752_();
            }
        }

        // All tiles are uploaded in one batch, and blending is switched off afterwards so later
        // HUD drawing is unaffected.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }
}
