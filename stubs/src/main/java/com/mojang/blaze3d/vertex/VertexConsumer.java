// Stand-in for Minecraft's VertexConsumer (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
