// Stand-in for Forge's Dist (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
