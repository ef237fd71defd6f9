// Stand-in for Minecraft's DefaultVertexFormat (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat();
    public static final VertexFormat f_85819_ = new VertexFormat();
}
