// Stand-in for Forge's ITeleporter (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.util;

public interface ITeleporter {
}
