// Stand-in for Minecraft's MouseHandler (not the real library): only the members lwwwwmod uses.
package net.minecraft.client;

public class MouseHandler {
    public double xpos;
    public double ypos;

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }
}
