// Stand-in for Forge's ForgeEventFactory (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.event;

public class ForgeEventFactory {
}
