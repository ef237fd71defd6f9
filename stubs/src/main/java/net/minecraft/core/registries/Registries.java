// Stand-in for Minecraft's Registries (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.registries;

public class Registries {
}
