// Stand-in for Minecraft's TagKey (not the real library): only the members lwwwwmod uses.
package net.minecraft.tags;

public class TagKey<T> {
}
