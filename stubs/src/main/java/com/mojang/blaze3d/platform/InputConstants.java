// Stand-in for Minecraft's InputConstants (not the real library): only the members lwwwwmod uses.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
