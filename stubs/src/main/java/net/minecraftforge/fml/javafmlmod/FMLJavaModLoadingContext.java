// Stand-in for Forge's FMLJavaModLoadingContext (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
