// Stand-in for Minecraft's DefaultRandomPos (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
