// Stand-in for Minecraft's RenderSystem (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
