// Stand-in for Minecraft's Advancement (not the real library): only the members lwwwwmod uses.
package net.minecraft.advancements;

public class Advancement {
}
