// Stand-in for Minecraft's SimpleJsonResourceReloadListener (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener {
}
