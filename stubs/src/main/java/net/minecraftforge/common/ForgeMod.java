// Stand-in for Forge's ForgeMod (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

public class ForgeMod {
}
