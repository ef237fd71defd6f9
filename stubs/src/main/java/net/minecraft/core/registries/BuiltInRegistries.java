// Stand-in for Minecraft's BuiltInRegistries (not the real library): only the members lwwwwmod uses.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
