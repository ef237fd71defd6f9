// Stand-in for Minecraft's TickTask (not the real library): only the members lwwwwmod uses.
package net.minecraft.server;

public class TickTask {
}
