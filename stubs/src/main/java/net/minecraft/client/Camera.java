// Stand-in for Minecraft's Camera (not the real library): only the members lwwwwmod uses.
package net.minecraft.client;

public class Camera {
}
