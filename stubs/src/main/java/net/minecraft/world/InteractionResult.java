// Stand-in for Minecraft's InteractionResult (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public enum InteractionResult {
}
