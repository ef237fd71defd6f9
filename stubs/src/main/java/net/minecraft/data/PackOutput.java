// Stand-in for Minecraft's PackOutput (not the real library): only the members lwwwwmod uses.
package net.minecraft.data;

public class PackOutput {
}
