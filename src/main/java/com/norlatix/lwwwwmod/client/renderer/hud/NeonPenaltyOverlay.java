package com.norlatix.lwwwwmod.client.renderer.hud;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * All state is static and shared, so there is one penalty display per client.
 */
public class NeonPenaltyOverlay {
    private static boolean hasPenalty = false;
    private static long lastRenderTime = 0;
    private static final Component PENALTY_TEXT = Component.m_237115_("message.lwwwwmod.neon_penalty.active");

    private static final List<FloatingMessage> floatingMessages = new ArrayList<>();
    private static final Random random = new Random();
    private static long lastMessageTime = 0;
    private static final int MESSAGE_INTERVAL = 3000; // Add a new message every 3 seconds
    private static final int MESSAGE_LIFETIME = 8000; // Base message lifetime in milliseconds
    private static final String[] MESSAGE_KEYS = {
        "message.lwwwwmod.neon_penalty.extra1",
        "message.lwwwwmod.neon_penalty.extra2",
        "message.lwwwwmod.neon_penalty.extra3",
        "message.lwwwwmod.neon_penalty.extra4",
        "message.lwwwwmod.neon_penalty.extra5",
        "message.lwwwwmod.neon_penalty.extra6",
        "message.lwwwwmod.neon_penalty.extra7",
        "message.lwwwwmod.neon_penalty.extra8",
        "message.lwwwwmod.neon_penalty.extra9",
        "message.lwwwwmod.neon_penalty.extra10"
    };

    /**
     * Setting the flag resets lastRenderTime. That value seeds the glitch effects below, so each
     * toggle starts a new glitch pattern.
     */
    public static void setHasPenalty(boolean has) {
        hasPenalty = has;
        lastRenderTime = System.currentTimeMillis();
        floatingMessages.clear();
        // Set to 0 to trigger an immediate message
        lastMessageTime = 0; 
    }
    public static boolean hasPenalty() {
        return hasPenalty;
    }

    /**
     * x and y are fractions of the screen size and are converted to pixels at draw time.
     */
    private static class FloatingMessage {
        Component text;
        float x, y;
        long spawnTime;
        int lifetime;
        float targetX, targetY;

        FloatingMessage(Component text, float x, float y, int lifetime) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.targetX = x;
            this.targetY = y;
            this.spawnTime = System.currentTimeMillis();
            this.lifetime = lifetime;
        }

        /**
         * With lifetime 8000, alpha rises from 0 to 1 over 0–500 ms, holds until 7000 ms, then
         * falls to 0 at 8000 ms.
         */
        public float getAlpha() {
            long age = System.currentTimeMillis() - spawnTime;
            if (age < 500) { // Fade in over 0.5s
                return age / 500f;
            }
            if (age > lifetime - 1000) { // Fade out over 1s before death
                return Math.max(0f, (lifetime - age) / 1000f);
            }
            return 1.0f;
        }
        
        public boolean isExpired() {
            return System.currentTimeMillis() - spawnTime > lifetime;
        }

        public void update(float deltaTime) {
            // The chance is per update call, which is once per rendered frame; at 60 fps that is
            // about one retarget every 1.7 s.
            if (random.nextFloat() < 0.01f) { // 1% chance to change target pos each frame
                // Nudge the target slightly, clamped to 5%-95% of the screen
                this.targetX = Math.max(0.05f, Math.min(0.95f, this.x + (random.nextFloat() - 0.5f) * 0.02f)); // Move only 2% of screen width
                this.targetY = Math.max(0.05f, Math.min(0.95f, this.y + (random.nextFloat() - 0.5f) * 0.02f)); // Move only 2% of screen height
            }
            // The step is 5% of the remaining distance per call, so the glide speed depends on
            // frame rate.
            this.x += (this.targetX - this.x) * 0.05f; // Smooth move towards target (slower)
            this.y += (this.targetY - this.y) * 0.05f; // Smooth move towards target (slower)
        }
    }

    public static void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        if (!hasPenalty) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // Floating messages are drawn first, so the main text, screen glitch and vignette all draw
        // over them.
        updateFloatingMessages(currentTime, screenWidth, screenHeight, gui, guiGraphics);


        // Center the penalty text horizontally, 55 pixels above the bottom.
        int textWidth = gui.m_93082_().m_92852_(PENALTY_TEXT);
        int x = (screenWidth - textWidth) / 2;
        int y = screenHeight - 55;

        // Render the main glitched text
        GlitchedFontRenderer.renderGlitchedText(
            guiGraphics,
            PENALTY_TEXT,
            x,
            y,
            0x33FF5555, // Dark red default
            lastRenderTime
        );
        
        // Render the screen-wide glitch
        GlitchedFontRenderer.renderScreenGlitch(guiGraphics, screenWidth, screenHeight, lastRenderTime);

        // Render the pulsating vignette/edge effect
        renderPulsingVignette(guiGraphics, screenWidth, screenHeight, currentTime);
    }
    
    /**
     * Messages are updated, drawn and expired in the same pass.
     */
    private static void updateFloatingMessages(long currentTime, int screenWidth, int screenHeight, ForgeGui gui, GuiGraphics guiGraphics) {
        // Add new messages periodically
        if (currentTime - lastMessageTime > MESSAGE_INTERVAL && floatingMessages.size() < 5) {
            addRandomMessage(screenWidth, screenHeight);
            lastMessageTime = currentTime;
        }
        
        // Update and render existing messages
        float deltaTime = 0.05f; // Simplified deltaTime
        Iterator<FloatingMessage> iterator = floatingMessages.iterator();
        while (iterator.hasNext()) {
            FloatingMessage msg = iterator.next();
            msg.update(deltaTime);

            // Fractions are scaled every frame, so messages follow window resizes.
            int screenX = (int) (msg.x * screenWidth);
            int screenY = (int) (msg.y * screenHeight);
            
            // Set color with alpha for fade effect
            float alpha = msg.getAlpha();
            int color = 0xFFFFFFFF;
            // For example, alpha 0.5 gives 127, which is 0x7F in the top byte.
            int alphaInt = (int) (alpha * 255) << 24;
            color = (color & 0x00FFFFFF) | alphaInt;

            // The font draws a colour whose alpha is below 4 fully opaque, so a faded-out message is skipped.
            if ((alphaInt & 0xFC000000) != 0) {
                GlitchedFontRenderer.renderGlitchedText(
                    guiGraphics,
                    msg.text,
                    screenX - gui.m_93082_().m_92852_(msg.text) / 2, // Center the message on its floating point
                    screenY,
                    color,
                    msg.spawnTime // Use spawn time as seed for consistent glitching
                );
            }

            // Expiry is checked after drawing, so a message gets one final frame before removal.
            if (msg.isExpired()) {
                iterator.remove();
            }
        }
    }
    
    private static void addRandomMessage(int screenWidth, int screenHeight) {
        // Select a random message key
        int messageIndex = random.nextInt(MESSAGE_KEYS.length);
        Component message = Component.m_237115_(MESSAGE_KEYS[messageIndex]);

        float x, y;
        // This resamples while the point falls in the 0.35–0.65 square. That square covers 0.09 of
        // the 0.8 × 0.7 = 0.56 spawn area, so about 16% of draws are retried.
        do {
            x = 0.1f + random.nextFloat() * 0.8f; // Spawn within central 80%
            y = 0.1f + random.nextFloat() * 0.7f;
        } while (Math.abs(x - 0.5f) < 0.15f && Math.abs(y - 0.5f) < 0.15f); // Avoid the dead-center 30%

        // Lifetime ranges from 8000 to 11999 ms.
        floatingMessages.add(new FloatingMessage(message, x, y, MESSAGE_LIFETIME + random.nextInt(4000)));
    }
    
    private static void renderPulsingVignette(GuiGraphics guiGraphics, int width, int height, long currentTime) {
        // Calculate intensity based on a sine wave for a smooth pulse
        double pulse = (Math.sin(currentTime / 1000.0 * 2.0) * 0.25 + 0.55); // Pulse between 0.3 and 0.8 intensity
        float intensity = (float) pulse;
        
        // Max size of the effect from the edges (15% of the screen dimension)
        float edgeThickness = 0.15f * intensity;
        int topHeight = (int) (height * edgeThickness);
        int bottomHeight = (int) (height * edgeThickness);
        int leftWidth = (int) (width * edgeThickness);
        int rightWidth = (int) (width * edgeThickness);
        
        // Define the dark edge color and the transparent center color
        int edgeColor = 0xFF000000; // Fully opaque black for the edges
        int centerColor = 0x00000000; // Fully transparent for the center
        
        // Top gradient
        if (topHeight > 0) {
            // With positive true, progress is 0 at the outer edge, so the edge is opaque and fades
            // inward. The bottom and right bands pass false to flip this.
            renderGradientRect(guiGraphics, 0, 0, width, topHeight, edgeColor, centerColor, true, true);
        }
        
        // Bottom gradient
        if (bottomHeight > 0) {
            renderGradientRect(guiGraphics, 0, height - bottomHeight, width, bottomHeight, edgeColor, centerColor, true, false);
        }
        
        // Left gradient
        if (leftWidth > 0) {
            // The side bands span the full height, so the corners are covered by two bands and
            // come out darker.
            renderGradientRect(guiGraphics, 0, 0, leftWidth, height, edgeColor, centerColor, false, true);
        }
        
        // Right gradient
        if (rightWidth > 0) {
            renderGradientRect(guiGraphics, width - rightWidth, 0, rightWidth, height, edgeColor, centerColor, false, false);
        }
    }
    
    /**
     * Renders a gradient rectangle with customizable colors and direction
     * @param guiGraphics The GuiGraphics instance
     * @param x X position
     * @param y Y position
     * @param width Width of rectangle
     * @param height Height of rectangle
     * @param colorStart Starting color (edge color)
     * @param colorEnd Ending color (center color)
     * @param vertical true for vertical gradient, false for horizontal
     * @param positive true for gradient that goes from start to end, false for end to start
     */
    private static void renderGradientRect(GuiGraphics guiGraphics, int x, int y, int width, int height, 
                                         int colorStart, int colorEnd, boolean vertical, boolean positive) {
        // Make sure width and height are positive
        if (width <= 0 || height <= 0) {
            return;
        }
        
        // Blend colors for gradient effect
        if (vertical) {
            // Vertical gradient (top to bottom)
            for (int i = 0; i < height; i++) {
                // Calculate color blend
                float progress = positive ? (float) i / height : 1.0f - (float) i / height;
                // Each channel is blended linearly, and progress 0 gives colorStart. Halfway from
                // opaque black to transparent gives alpha 127.
                int alpha = (int) ((colorStart >> 24 & 0xFF) * (1 - progress) + (colorEnd >> 24 & 0xFF) * progress);
                int red = (int) ((colorStart >> 16 & 0xFF) * (1 - progress) + (colorEnd >> 16 & 0xFF) * progress);
                int green = (int) ((colorStart >> 8 & 0xFF) * (1 - progress) + (colorEnd >> 8 & 0xFF) * progress);
                int blue = (int) ((colorStart & 0xFF) * (1 - progress) + (colorEnd & 0xFF) * progress);
                
                int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
                // Each step draws a one-pixel row, so the fill count grows with band size.
                guiGraphics.m_280509_(x, y + i, x + width, y + i + 1, color);
            }
        } else {
            // Horizontal gradient (left to right)
            for (int i = 0; i < width; i++) {
                // Calculate color blend
                float progress = positive ? (float) i / width : 1.0f - (float) i / width;
                int alpha = (int) ((colorStart >> 24 & 0xFF) * (1 - progress) + (colorEnd >> 24 & 0xFF) * progress);
                int red = (int) ((colorStart >> 16 & 0xFF) * (1 - progress) + (colorEnd >> 16 & 0xFF) * progress);
                int green = (int) ((colorStart >> 8 & 0xFF) * (1 - progress) + (colorEnd >> 8 & 0xFF) * progress);
                int blue = (int) ((colorStart & 0xFF) * (1 - progress) + (colorEnd & 0xFF) * progress);
                
                int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
                guiGraphics.m_280509_(x + i, y, x + i + 1, y + height, color);
            }
        }
    }
}
