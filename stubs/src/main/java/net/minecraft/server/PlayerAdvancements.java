// Stand-in for Minecraft's PlayerAdvancements (not the real library): only the members lwwwwmod uses.
package net.minecraft.server;

public class PlayerAdvancements {
}
