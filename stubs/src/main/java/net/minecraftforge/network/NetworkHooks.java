// Stand-in for Forge's NetworkHooks (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.network;

public class NetworkHooks {
}
