// Stand-in for Minecraft's MinecraftServer (not the real library): only the members lwwwwmod uses.
package net.minecraft.server;

public class MinecraftServer {
}
