// Stand-in for Minecraft's Commands (not the real library): only the members lwwwwmod uses.
package net.minecraft.commands;

public class Commands {
}
