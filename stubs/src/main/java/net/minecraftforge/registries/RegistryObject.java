// Stand-in for Forge's RegistryObject (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
