// Stand-in for Forge's ModLoadingContext (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml;

public class ModLoadingContext {
}
