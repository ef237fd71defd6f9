// Stand-in for Minecraft's Connection (not the real library): only the members lwwwwmod uses.
package net.minecraft.network;

public class Connection {
}
