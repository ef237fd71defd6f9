// Stand-in for Forge's FMLEnvironment (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
