// Stand-in for Minecraft's PreparableReloadListener (not the real library): a listener run when data is (re)loaded.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs the whole reload (prepare, then apply) on the calling thread. */
    void reload(ResourceManager resourceManager);
}
