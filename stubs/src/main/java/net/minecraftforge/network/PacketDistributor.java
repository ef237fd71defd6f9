// Stand-in for Forge's PacketDistributor (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.network;

public class PacketDistributor {
}
