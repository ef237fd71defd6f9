// Stand-in for Minecraft's ItemTags (not the real library): only the members lwwwwmod uses.
package net.minecraft.tags;

public class ItemTags {
}
