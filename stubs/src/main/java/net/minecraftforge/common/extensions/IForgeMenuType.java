// Stand-in for Forge's IForgeMenuType (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common.extensions;

public interface IForgeMenuType {
}
