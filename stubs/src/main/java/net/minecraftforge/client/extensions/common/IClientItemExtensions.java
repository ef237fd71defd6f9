// Stand-in for Forge's IClientItemExtensions (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
