// Stand-in for Minecraft's BossEvent (not the game's code): only the members lwwwwmod uses.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component f_18840_;
    protected BossBarColor f_18842_;
    protected BossBarOverlay f_18843_;
    protected float f_146638_ = 1.0F;
    protected boolean f_18844_;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id; this.f_18840_ = name; this.f_18842_ = color; this.f_18843_ = overlay;
    }

    public void m_6456_(Component name) { f_18840_ = name; }
    public void m_142711_(float progress) { f_146638_ = progress; }

    public BossEvent m_7003_(boolean darken) {
        f_18844_ = darken;
        return this;
    }

    /**
     * Only these constants exist here, while Minecraft's enums have more, such as BLUE and
     * NOTCHED_6.
     */
    public enum BossBarColor { RED, PURPLE }
    public enum BossBarOverlay { PROGRESS }
}
