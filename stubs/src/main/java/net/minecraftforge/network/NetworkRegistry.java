// Stand-in for Forge's NetworkRegistry (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.network;

public class NetworkRegistry {
}
