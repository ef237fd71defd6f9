// Stand-in for Forge's NetworkDirection (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.network;

public enum NetworkDirection {
}
