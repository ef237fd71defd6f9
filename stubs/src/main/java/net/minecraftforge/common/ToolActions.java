// Stand-in for Forge's ToolActions (not the real library): only the members lwwwwmod uses.
package net.minecraftforge.common;

public class ToolActions {
}
