// Stand-in for Minecraft's RegistrySetBuilder (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public class RegistrySetBuilder {
}
