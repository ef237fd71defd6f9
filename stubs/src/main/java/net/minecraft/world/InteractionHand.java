// Stand-in for Minecraft's InteractionHand (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public enum InteractionHand {
}
