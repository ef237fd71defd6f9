// Stand-in for Forge's ForgeConfigSpec (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

public class ForgeConfigSpec {
}
