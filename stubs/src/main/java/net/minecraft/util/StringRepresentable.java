// Stand-in for Minecraft's StringRepresentable (not the real library): only the members lwwwwmod uses.
package net.minecraft.util;

public interface StringRepresentable {
}
