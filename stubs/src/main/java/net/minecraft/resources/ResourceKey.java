// Stand-in for Minecraft's ResourceKey (not the real library): only the members lwwwwmod uses.
package net.minecraft.resources;

public class ResourceKey<T> {
}
