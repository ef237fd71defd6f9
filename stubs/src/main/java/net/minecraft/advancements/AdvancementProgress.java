// Stand-in for Minecraft's AdvancementProgress (not the real library): only the members lwwwwmod uses.
package net.minecraft.advancements;

public class AdvancementProgress {
}
