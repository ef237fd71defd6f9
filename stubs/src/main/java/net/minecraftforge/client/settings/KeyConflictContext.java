// Stand-in for Forge's KeyConflictContext (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL, GUI, IN_GAME
}
