// Stand-in for Forge's SimpleChannel (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
