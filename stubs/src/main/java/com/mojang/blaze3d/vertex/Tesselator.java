// Stand-in for Minecraft's Tesselator (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
