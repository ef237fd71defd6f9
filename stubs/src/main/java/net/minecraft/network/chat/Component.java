// Stand-in for Minecraft's Component (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.chat;

public interface Component {
}
