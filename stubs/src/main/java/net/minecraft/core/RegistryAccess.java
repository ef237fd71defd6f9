// Stand-in for Minecraft's RegistryAccess (not the real library): only the members lwwwwmod uses.
package net.minecraft.core;

public interface RegistryAccess {
}
