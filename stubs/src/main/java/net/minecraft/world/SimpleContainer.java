// Stand-in for Minecraft's SimpleContainer (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public class SimpleContainer implements Container {
}
