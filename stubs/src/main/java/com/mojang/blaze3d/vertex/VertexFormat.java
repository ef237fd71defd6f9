// Stand-in for Minecraft's VertexFormat (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}
