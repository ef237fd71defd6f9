// Stand-in for Minecraft's PoseStack (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
