// Stand-in for Minecraft's Axis (not the real library): only the members lwwwwmod uses.
package com.mojang.math;

public class Axis {
}
