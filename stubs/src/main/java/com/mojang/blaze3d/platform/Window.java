// Stand-in for Minecraft's Window (not the real library): only the members lwwwwmod uses.
// No real window: a size the host can set, a GUI scale, and a null handle.
package com.mojang.blaze3d.platform;

public class Window {
    public int width = 854;
    public int height = 480;
    public double guiScale = 2;

    public long m_85439_() {
        return 0L;
    }

    public int m_85443_() {
        return width;
    }

    public int m_85444_() {
        return height;
    }

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
