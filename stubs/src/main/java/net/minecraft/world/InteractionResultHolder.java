// Stand-in for Minecraft's InteractionResultHolder (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
