// Stand-in for Minecraft's ClipContext (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level;

public class ClipContext {
}
