// Stand-in for Minecraft's Brain (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.entity.ai;

public class Brain<T> {
}
