// Stand-in for Minecraft's Minecraft (not the real library): only the members lwwwwmod uses.
package net.minecraft.client;

public class Minecraft {
}
