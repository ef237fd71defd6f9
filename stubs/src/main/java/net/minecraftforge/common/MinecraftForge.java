// Stand-in for Forge's MinecraftForge (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

public class MinecraftForge {
}
