// Stand-in for Forge's DistExecutor (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml;

public class DistExecutor {
}
