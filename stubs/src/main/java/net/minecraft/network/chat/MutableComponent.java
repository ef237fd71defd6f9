// Stand-in for Minecraft's MutableComponent (not the real library): only the members lwwwwmod uses.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
