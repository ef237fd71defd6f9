// Stand-in for Minecraft's FriendlyByteBuf (not the real library): only the members lwwwwmod uses.
package net.minecraft.network;

public class FriendlyByteBuf {
}
