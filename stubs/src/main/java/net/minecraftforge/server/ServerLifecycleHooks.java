// Stand-in for Forge's ServerLifecycleHooks (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
