// Stand-in for Minecraft's CommandSourceStack (not the real library): only the members lwwwwmod uses.
package net.minecraft.commands;

public class CommandSourceStack {
}
