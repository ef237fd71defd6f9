// Stand-in for Minecraft's ResourceManager (not the real library): only the members lwwwwmod uses.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
