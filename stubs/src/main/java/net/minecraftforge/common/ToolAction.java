// Stand-in for Forge's ToolAction (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

public class ToolAction {
}
