// Stand-in for Forge's ForgeRegistries (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
