// Stand-in for Forge's NetworkEvent (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.network;

public class NetworkEvent {
}
