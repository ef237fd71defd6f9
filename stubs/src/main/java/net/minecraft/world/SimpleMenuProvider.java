// Stand-in for Minecraft's SimpleMenuProvider (not the real library): only the members lwwwwmod uses.
package net.minecraft.world;

public class SimpleMenuProvider implements MenuProvider {
}
