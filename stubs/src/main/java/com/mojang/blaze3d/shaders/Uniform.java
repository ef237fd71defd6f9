// Stand-in for Minecraft's Uniform (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private float value;

    public void m_5985_(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }
}
