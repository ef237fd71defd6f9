// Stand-in for Minecraft's EntityArgument (not the real library): only the members lwwwwmod uses.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
