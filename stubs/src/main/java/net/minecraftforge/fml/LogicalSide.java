// Stand-in for Forge's LogicalSide (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
