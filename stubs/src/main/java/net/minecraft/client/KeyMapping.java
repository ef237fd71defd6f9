// Stand-in for Minecraft's KeyMapping (not the real library): only the members lwwwwmod uses.
package net.minecraft.client;

public class KeyMapping {
}
