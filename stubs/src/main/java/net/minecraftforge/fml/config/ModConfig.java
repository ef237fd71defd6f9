// Stand-in for Forge's ModConfig (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml.config;

public class ModConfig {
}
